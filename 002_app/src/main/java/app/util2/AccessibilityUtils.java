/*
 * Static helpers that change how accessibility services such as screen readers see a view, plus
 * two queries of the system accessibility state. Most helpers install an
 * AccessibilityDelegateCompat. Its onInitializeAccessibilityNodeInfo first lets the default code
 * fill the node, then adjusts the heading flag, actions, checkable state or focusability. A view
 * keeps one delegate, so these helpers replace each other rather than combine: markHeading
 * followed by markTarget on the same view leaves only the focus action. resetHeading and
 * resetRoles take back what markHeading and markHeadingSelected add. setDefaultFocus and
 * applyAccessibility change view flags directly, so they work alongside any installed delegate.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import app.log.Logger2;


/**
 * <扩张了talkback功能>
 */
public class AccessibilityUtils {

    /**
     * 设置标题
     *
     * @param view view
     */
    public static void markHeading(View view) {
        if (view == null) {
            return;
        }
        // The delegate acts only when a service asks for node info, so the change shows up the
        // next time the node is built, not at this call.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                // Calling super first keeps the text, bounds and state the view itself reports;
                // the lines after it only adjust that filled node.
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Heading plus a click action: the node is announced as a heading and still offers
                // activation.
                info.setHeading(true);
                info.addAction(AccessibilityActionCompat.ACTION_CLICK);
            }
        });
    }

    /**
     * markWindowTitle
     *
     * @param view view
     */
    public static void markWindowTitle(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Only adds the show-on-screen action; the heading flag keeps whatever the default
                // node info gives it.
                info.addAction(AccessibilityActionCompat.ACTION_SHOW_ON_SCREEN);
            }
        });
    }

    /**
     * 标识焦点状态
     *
     * @param view view
     */
    public static void markTarget(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Adds the action that lets a service move accessibility focus onto this node.
                info.addAction(AccessibilityActionCompat.ACTION_ACCESSIBILITY_FOCUS);
            }
        });
    }

    /**
     * 设置控件不可获焦
     *
     * @param view 需要设置不可获焦的控件
     */
    public static void markNotFocusable(final View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Both flags change only on the node handed to services; the View's own focusable
                // flag stays as it was, so keyboard and touch focus are unaffected.
                info.setHeading(true);
                //设置不可获取焦点
                info.setFocusable(false);
            }
        });
    }

    /**
     * markImportant
     *
     * @param view view
     */
    public static void markImportant(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Marks the node as important so services include it in the tree they present.
                info.setImportantForAccessibility(true);
            }
        });
    }

    /**
     * isScreenReaderActive
     *
     * @param context context
     * @return boolean
     */
    public static boolean isScreenReaderActive(Context context) {
        if (context == null) {
            return false;
        }
        Object accessibilityService = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // instanceof is also false for a null service, so a context without this service reports
        // false.
        if (!(accessibilityService instanceof AccessibilityManager)) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) accessibilityService;
        Logger2.info("AccessibilityUtils", "ScreenReader was start");
        // Touch exploration is the mode a screen reader switches on; isAccessibilityEnabled below
        // uses isEnabled instead, which is true for any running accessibility service.
        return manager.isTouchExplorationEnabled();
    }

    /**
     * resetRoles
     *
     * @param view view
     */
    public static void resetRoles(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(false);
                // Matches markHeadingSelected except that setHeading gets false and ACTION_CLICK
                // goes through removeAction instead of addAction.
                info.removeAction(AccessibilityActionCompat.ACTION_CLICK);
                // Clearing checkable and dropping ACTION_SELECT undoes the other two changes
                // markHeadingSelected makes.
                info.setCheckable(false);
                info.removeAction(AccessibilityActionCompat.ACTION_SELECT);
            }
        });
    }

    /**
     * resetHeading
     *
     * @param view view
     */
    public static void resetHeading(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Same as markHeading, with setHeading false and ACTION_CLICK passed to
                // removeAction instead of addAction.
                info.setHeading(false);
                info.removeAction(AccessibilityActionCompat.ACTION_CLICK);
            }
        });
    }

    /**
     * markHeadingSelected
     *
     * @param view view
     */
    public static void markHeadingSelected(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                if (host == null || info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Same heading and click action as markHeading; clearing checkable and removing
                // ACTION_SELECT means the node offers no checked state and no select action.
                info.setHeading(true);
                info.addAction(AccessibilityActionCompat.ACTION_CLICK);
                info.setCheckable(false);
                info.removeAction(AccessibilityActionCompat.ACTION_SELECT);
            }
        });
    }

    /**
     * 设置控件的文本
     *
     * @param view        view
     * @param description description
     */
    public static void setContentDescription(View view, String description) {
        // A null or empty description installs nothing, so any earlier delegate and its
        // description stay in effect.
        if (view == null || TextUtils.isEmpty(description)) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The text is put on the node each time it is built; View.getContentDescription
                // stays unchanged.
                info.setContentDescription(description);
            }
        });
    }

    /**
     * Accessibility services are on, such as a screen reader or switch access.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // getSystemService(Class) can return null; a null context or a null manager both give
        // false.
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled();
    }

    /**
     * Makes the view the one a screen reader lands on first.
     */
    public static void setDefaultFocus(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        // Without focusable-in-touch-mode, requestFocus is refused while the device is in touch
        // mode, which is the usual state on a phone.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Makes a list row read as one item: important for accessibility, with its children read
     * together.
     */
    public static void applyAccessibility(View view) {
        if (view == null) {
            return;
        }
        // YES makes services include the node even when it has no text of its own.
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setFocusable(true);
    }
}
