package com.brarodor.android.clone.ui.view;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;

/**
 * Title bar of the older clone screens: a left icon (id left_icon), the title or a custom title
 * view, and a right icon (id right_icon), built into the bar view of the screen's layout. Icons
 * report their taps to the listener given with them, which tells them apart by view id. When the
 * screen draws under a translucent status bar, the bar is pushed down by the status bar height.
 */
public class ActionBarHelper {
    private final Activity activity;

    private final View barView;

    private final ImageView leftIcon;

    private final ImageView rightIcon;

    private final TextView titleView;

    private final FrameLayout titleContainer;

    public ActionBarHelper(View barView, Activity activity, boolean translucentStatus) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
        leftIcon = new ImageView(activity);
        leftIcon.setId(R.id.left_icon);
        leftIcon.setVisibility(View.GONE);
        content.addView(leftIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleContainer = new FrameLayout(activity);
        titleView = new TextView(activity);
        titleView.setTextSize(20f);
        titleContainer.addView(titleView);
        content.addView(titleContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rightIcon = new ImageView(activity);
        rightIcon.setId(R.id.right_icon);
        rightIcon.setVisibility(View.GONE);
        content.addView(rightIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        if (translucentStatus) {
            content.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        if (barView instanceof ViewGroup) {
            ((ViewGroup) barView).addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.barView = barView;
        } else {
            // A bar slot that cannot hold children: the bar goes into the window's action bar.
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(content);
            }
            this.barView = barView != null ? barView : content;
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setTitle(CharSequence title) {
        titleContainer.removeAllViews();
        titleContainer.addView(titleView);
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    public void setTitleColor(int colorRes) {
        titleView.setTextColor(activity.getResources().getColor(colorRes));
    }

    /**
     * Puts the given view in place of the title text.
     */
    public void setCustomView(View view) {
        titleContainer.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            titleContainer.addView(view);
        }
    }

    public void setBackgroundResource(int resId) {
        barView.setBackgroundResource(resId);
    }

    public void setLeftIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        setIcon(leftIcon, visible, icon, listener);
    }

    public void setRightIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        setIcon(rightIcon, visible, icon, listener);
    }

    private static void setIcon(ImageView view, boolean visible, Drawable icon, View.OnClickListener listener) {
        if (icon != null) {
            view.setImageDrawable(icon);
        }
        view.setOnClickListener(listener);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
