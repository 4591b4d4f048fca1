package app;

import appcontext.AppContext;

/**
 * The application context under another name: see AppContext.
 */
public final class ContextProvider extends AppContext {
    private ContextProvider() {
    }
}
