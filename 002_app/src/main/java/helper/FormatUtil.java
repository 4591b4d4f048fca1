/*
 * Adds no members; its private constructor blocks instances of this name.
 */
package helper;

import app.backup2.FormatUtils;

/**
 * Another name for FormatUtils.
 */
public final class FormatUtil extends FormatUtils {
    private FormatUtil() {
    }
}
