package q;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Sets a view's accessibility delegate.
 */
public final class r_2 {
    private r_2() {
    }

    public static void L(View view, a_2 delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }
}
