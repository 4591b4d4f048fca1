/*
 * Builds a horizontal bar in code: a fixed-size icon slot at each end, with a weighted container
 * between them that takes the remaining width. That container holds either the title text or a
 * caller's view. Both icons start hidden and only appear once setStartIcon or setEndIcon is
 * called. The bar is placed either as the action bar's custom view or inside a view group of the
 * layout. Callers then change title, colours and icons through this object, which keeps references
 * to every part.
 */
package com.huawei.android.backup.base.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ResourceIds;

/**
 * Title bar of a screen, set as the custom view of its action bar (or built into a bar view of the
 * screen's layout): a start icon (id left_icon), the title text or a custom title view, and an end
 * icon (id right_icon). The icons report their taps to the listener given with them, which tells
 * them apart by view id.
 */
public class ActionBarHelper {
    private final Context context;
    private final LinearLayout barView;
    private final ImageView startIcon;
    private final FrameLayout titleContainer;
    private final TextView titleView;
    private final ImageView endIcon;

    public ActionBarHelper(ActionBar actionBar, Context context) {
        this.context = context;
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 48 density-independent pixels to pixels, e.g. 144 px at a density of 3.0. Both
        // icons use this square size.
        int iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        startIcon = createIcon(context, ResourceIds.left_icon);
        barView.addView(startIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleContainer = new FrameLayout(context);
        titleView = new TextView(context);
        // Single line with an end ellipsis, so a long title is cut short rather than pushing the
        // end icon off.
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Material_Widget_ActionBar_Title);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleContainer.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // Width 0 with weight 1 gives the container all the space left after the two icons.
        barView.addView(titleContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        endIcon = createIcon(context, ResourceIds.right_icon);
        barView.addView(endIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        // Without an action bar the bar view is built but not attached here; the second
        // constructor attaches it to its own slot.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(barView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds the bar into the given view of the screen's layout; a view that holds no children leaves
     * the bar to the window's action bar. Under a translucent status bar the bar is pushed down by the
     * status bar height.
     */
    public ActionBarHelper(View barSlot, Activity activity, boolean translucentStatus) {
        // Any ViewGroup slot takes the bar, and then no action bar is passed. Any other view, or
        // null, hands the bar to the window's action bar.
        this(barSlot instanceof ViewGroup ? null : activity.getActionBar(), activity);
        if (translucentStatus) {
            // The system's status bar height dimension is looked up by name. When it is not found,
            // no top padding is added.
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            barView.setPadding(0, id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        if (barSlot instanceof ViewGroup) {
            ((ViewGroup) barSlot).addView(barView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static ImageView createIcon(Context context, int id) {
        ImageView icon = new ImageView(context);
        icon.setId(id);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        // Hidden until setIcon makes it visible.
        icon.setVisibility(View.GONE);
        return icon;
    }

    private static void setIcon(ImageView icon, boolean visible, Drawable drawable, View.OnClickListener listener) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Visibility and listener are always applied, but the image is only replaced when a
        // drawable is given.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        }
        icon.setOnClickListener(listener);
        // A null listener also turns clickability off, so the icon takes no taps.
        icon.setClickable(listener != null);
    }

    /**
     * Shows the title text, replacing a custom title view set before.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title == null ? "" : title);
        // After setCustomView removed it, the title view has no parent. It is then added back with
        // the container's default layout params.
        if (titleView.getParent() == null) {
            titleContainer.removeAllViews();
            titleContainer.addView(titleView);
        }
    }

    public void setTitle(int titleRes) {
        setTitle(context.getString(titleRes));
    }

    public void setTitleColor(int colorRes) {
        titleView.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setBackgroundResource(int resId) {
        barView.setBackgroundResource(resId);
    }

    /**
     * Shows or hides the start (back) icon. A null drawable keeps the icon shown before.
     */
    public void setStartIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        setIcon(startIcon, visible, icon, listener);
    }

    public void setEndIcon(boolean visible, Drawable icon, View.OnClickListener listener) {
        setIcon(endIcon, visible, icon, listener);
    }

    /**
     * Puts the given view in place of the title text, between the two icons.
     */
    public void setCustomView(View view) {
        titleContainer.removeAllViews();
        if (view != null) {
            // A view still attached elsewhere is detached first, since a view can have only one
            // parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            titleContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
