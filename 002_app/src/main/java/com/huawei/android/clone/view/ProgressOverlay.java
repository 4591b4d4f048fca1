/*
 * Finds the first text view and the first progress bar inside a container and drives them as a
 * title and a busy indicator. A part the container lacks is skipped quietly, so the setters never
 * fail on a missing view.
 */
package com.huawei.android.clone.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Title strip of the connect screens: it shows the screen's title in the strip's first text view
 * and, while the screen is working, the strip's progress indicator.
 */
public class ProgressOverlay {
    private final Activity activity;

    private final TextView titleView;

    private final ProgressBar progressBar;

    public ProgressOverlay(View container, Activity activity, boolean showProgress) {
        this.activity = activity;
        // The search is depth-first in child order, so the first TextView reached becomes the
        // title even when several exist.
        this.titleView = find(container, TextView.class);
        this.progressBar = find(container, ProgressBar.class);
        setProgressVisible(showProgress);
    }

    /**
     * The view itself is checked before its children. A child's whole subtree is searched before
     * the next child is looked at.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no view of the type exists below this point, and the setters then do nothing.
        return null;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int titleRes) {
        // The resource is resolved with the activity, so the title follows its locale.
        setTitle(activity.getString(titleRes));
    }

    public void setTitleColor(int colorRes) {
        if (titleView != null) {
            // The color is resolved against the activity's theme, which makes theme attributes
            // inside a color resource take effect.
            titleView.setTextColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        }
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            // GONE takes the bar out of the layout, so the title can use its space.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
