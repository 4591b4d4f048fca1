/*
 * Adds nothing to ButtonStyle: all three states keep an empty Style until something sets one.
 */
package app.agd.util;

import android.content.Context;

/**
 * The common download button: it sets no drawable or colour, so the progress button keeps its
 * own look.
 */
public class DefaultButtonStyle extends ButtonStyle {
    public DefaultButtonStyle(Context context) {
        super(context);
    }
}
