/*
 * Adds nothing to AppContext, and its private constructor prevents any instances.
 */
package base;

import appcontext.AppContext;

/**
 * The application context under another name: see AppContext.
 */
public final class ContextHolder extends AppContext {
    private ContextHolder() {
    }
}
