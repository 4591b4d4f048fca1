package r;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

/**
 * The accessibility node info of a view, under the short names the accessibility helpers use:
 * L heading, M focusable, O checkable, S important for accessibility, K content description,
 * b adds an action, H removes one.
 */
public final class c0_2 {
    private final AccessibilityNodeInfoCompat info;

    public c0_2(AccessibilityNodeInfoCompat info) {
        this.info = info;
    }

    public AccessibilityNodeInfoCompat unwrap() {
        return info;
    }

    public void L(boolean isHeading) {
        info.setHeading(isHeading);
    }

    public void M(boolean isFocusable) {
        info.setFocusable(isFocusable);
    }

    public void O(boolean isCheckable) {
        info.setCheckable(isCheckable);
    }

    public void S(boolean isImportant) {
        info.setImportantForAccessibility(isImportant);
    }

    public void K(String description) {
        info.setContentDescription(description);
    }

    public void b(AccessibilityActionCompat action) {
        info.addAction(action);
    }

    public void H(AccessibilityActionCompat action) {
        info.removeAction(action);
    }

    /**
     * The actions the helpers add or remove: h click, i select, v accessibility focus, w show on
     * screen.
     */
    public static final class a_2 {
        public static final AccessibilityActionCompat h = AccessibilityActionCompat.ACTION_CLICK;

        public static final AccessibilityActionCompat i = AccessibilityActionCompat.ACTION_SELECT;

        public static final AccessibilityActionCompat v = AccessibilityActionCompat.ACTION_ACCESSIBILITY_FOCUS;

        public static final AccessibilityActionCompat w = AccessibilityActionCompat.ACTION_SHOW_ON_SCREEN;

        private a_2() {
        }
    }
}
