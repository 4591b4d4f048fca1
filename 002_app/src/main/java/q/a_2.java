package q;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import r.c0_2;

/**
 * An accessibility delegate whose node-info step is g: subclasses override g to change what a
 * view tells the screen reader, after calling super.g for the view's own info.
 */
public class a_2 extends AccessibilityDelegateCompat {
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        g(host, new c0_2(info));
    }

    /**
     * Fills the node info of the view.
     *
     * @param host the view
     * @param info its node info
     */
    public void g(View host, c0_2 info) {
        super.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }
}
