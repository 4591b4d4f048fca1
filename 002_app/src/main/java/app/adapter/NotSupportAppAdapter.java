/*
 * Shows a list of three row kinds, chosen by each AppInfo2's getItemType: 0 is a title, 1 is an
 * app with icon, name and divider, and 2 is a "more" row. getView inflates the layout for the type
 * when there is no convertView and stores a typed holder in the view's tag; on reuse it recovers
 * that holder from the tag. It then picks a rounded background from getPositionType and binds the
 * row's content. The position field is written in getView just before binding, and
 * updateDividerVisibility reads it, so that order must hold. Clicks on the "more" row reach
 * AppActionListener through AppActionClickListener, which drops rapid repeat clicks.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.clone.IconLoader;
import app.log.Logger2;
import app.model.AppInfo2;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ViewUtils;
import app.util2.ClickUtils;

import java.util.List;

/**
 * Adapter of not support app.
 */
public class NotSupportAppAdapter extends BaseAdapter {
    /**
     * Tag for the debug logs written when an item type or position type is not handled.
     */
    private static final String TAG = "NotSupportAppAdapter";

    public Context context;

    /**
     * getCount calls size() on this list directly, so it must be non-null from construction on.
     */
    public List<AppInfo2> items;

    // listener of more item click
    public final AppActionListener listener;

    // current item position
    public int position;

    /**
     * listener
     */
    public interface AppActionListener {
        /**
         * call when click more item
         */
        void onAppActionRequested();
    }

    /**
     * The static getter and setter take the holder as their first argument, and the setter returns
     * the view it stored.
     */
    public static class TitleViewHolder {
        public TextView titleText;

        public static TextView getTitleText(TitleViewHolder titleViewHolder) {
            return titleViewHolder.titleText;
        }

        public static TextView setTitleText(TitleViewHolder titleViewHolder,
                TextView titleText) {
            titleViewHolder.titleText = titleText;
            return titleText;
        }
    }

    /**
     * Holds the icon, the label and the divider of a type-1 row; its accessors follow the same
     * static pattern as TitleViewHolder.
     */
    public static class AppViewHolder {
        public ImageView logo;
        public TextView nameText;
        public ImageView divider;

        public static ImageView getLogo(AppViewHolder appViewHolder) {
            return appViewHolder.logo;
        }

        public static ImageView setLogo(AppViewHolder appViewHolder, ImageView logo) {
            appViewHolder.logo = logo;
            return logo;
        }

        public static TextView getName(AppViewHolder appViewHolder) {
            return appViewHolder.nameText;
        }

        public static TextView setName(AppViewHolder appViewHolder, TextView nameText) {
            appViewHolder.nameText = nameText;
            return nameText;
        }

        public static ImageView getDivider(AppViewHolder appViewHolder) {
            return appViewHolder.divider;
        }

        public static ImageView setDivider(AppViewHolder appViewHolder, ImageView divider) {
            appViewHolder.divider = divider;
            return divider;
        }
    }

    /**
     * Holds the clickable layout of a type-2 row, which receives the action listener on every
     * bind.
     */
    public static class MoreViewHolder {
        public RelativeLayout moreLayout;

        public static RelativeLayout getMoreLayout(MoreViewHolder moreViewHolder) {
            return moreViewHolder.moreLayout;
        }

        public static RelativeLayout setMoreLayout(MoreViewHolder moreViewHolder,
                RelativeLayout moreLayout) {
            moreViewHolder.moreLayout = moreLayout;
            return moreLayout;
        }
    }

    /**
     * Constructor
     *
     * @param context activity context
     * @param info info
     * @param listener more item click listener
     */
    public NotSupportAppAdapter(Context context, List<AppInfo2> info,
            AppActionListener listener) {
        this.context = context;
        this.items = info;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Out-of-range positions return Boolean false rather than null, so callers must check the type
     * before casting to AppInfo2.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return false;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Out-of-range positions are reported as type 1, the app row. The list relies on these values
     * to pick which recycled view to pass back.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).getItemType();
        } else {
            return 1;
        }
    }

    /**
     * Matches the three item types 0, 1 and 2. An item type outside 0 to 2 falls outside the range
     * the list recycles by.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo2 item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        // A position with no item hands back convertView untouched, which may be null.
        if (item == null) {
            return convertView;
        }
        TitleViewHolder titleViewHolder = null;
        AppViewHolder appViewHolder = null;
        MoreViewHolder moreViewHolder = null;
        View view = convertView;
        if (view == null) {
            // The holder is stored in the tag so that a recycled view of the same type can skip
            // the child-view lookups later.
            if (item.getItemType() == 0) {
                view = LayoutInflater.from(context).inflate(LayoutIds.item_not_support_app_title, null);
                titleViewHolder = new TitleViewHolder();
                TitleViewHolder.setTitleText(
                        titleViewHolder, (TextView) ViewUtils.findChildView(view, ResourceIds.app_not_support_tv));
                view.setTag(titleViewHolder);
            } else if (item.getItemType() == 1) {
                view = LayoutInflater.from(context).inflate(LayoutIds.item_not_support_app, null);
                appViewHolder = new AppViewHolder();

                AppViewHolder.setLogo(
                        appViewHolder, (ImageView) ViewUtils.findChildView(view, ResourceIds.app_logo));
                AppViewHolder.setName(
                        appViewHolder, (TextView) ViewUtils.findChildView(view, ResourceIds.app_name));
                AppViewHolder.setDivider(appViewHolder,
                        (ImageView) ViewUtils.findChildView(view, ResourceIds.iv_divider));
                view.setTag(appViewHolder);
            } else if (item.getItemType() == 2) {
                view = LayoutInflater.from(context).inflate(LayoutIds.item_not_support_app_more, null);
                moreViewHolder = new MoreViewHolder();

                MoreViewHolder.setMoreLayout(moreViewHolder,
                        (RelativeLayout) ViewUtils.findChildView(view, ResourceIds.app_more_not_support));
                view.setTag(moreViewHolder);
            } else {
                Logger2.d(TAG, "not care item type");
            }
        } else {
            // A recycled view's holder is taken from its tag by the item's type. If the tag holds
            // another holder class, the getter returns null and bindItemContent skips that row's
            // content.
            if (item.getItemType() == 0) {
                titleViewHolder = getTitleHolder(view);
            } else if (item.getItemType() == 1) {
                appViewHolder = getAppHolder(view);
            } else if (item.getItemType() == 2) {
                moreViewHolder = getMoreHolder(view);
            } else {
                Logger2.d(TAG, "not care item type");
            }
        }

        applyBackground(view, item);

        // Must be set before bindItemContent, because updateDividerVisibility decides the last row
        // from this field.
        this.position = position;
        bindItemContent(view, titleViewHolder, appViewHolder, moreViewHolder, item);
        return view;
    }

    /**
     * Returns null for a null view or for a tag of another holder type. getAppHolder and
     * getMoreHolder follow the same rule.
     */
    public final TitleViewHolder getTitleHolder(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag instanceof TitleViewHolder) {
            return (TitleViewHolder) tag;
        } else {
            return null;
        }
    }

    public final AppViewHolder getAppHolder(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag instanceof AppViewHolder) {
            return (AppViewHolder) tag;
        } else {
            return null;
        }
    }

    public final MoreViewHolder getMoreHolder(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        if (tag instanceof MoreViewHolder) {
            return (MoreViewHolder) tag;
        } else {
            return null;
        }
    }

    /**
     * Position type 0 gives a top-rounded shape, 1 bottom-rounded, 2 fully rounded and 3 square.
     * Any other value leaves the current background and is logged.
     */
    public final void applyBackground(View convertView, AppInfo2 info) {
        if (info.getPositionType() == 0) {
            convertView.setBackgroundResource(DrawableIds.shape_white_round_top);
        } else if (info.getPositionType() == 1) {
            convertView.setBackgroundResource(DrawableIds.shape_white_round_bottom);
        } else if (info.getPositionType() == 2) {
            convertView.setBackgroundResource(DrawableIds.shape_white_round);
        } else if (info.getPositionType() == 3) {
            convertView.setBackgroundResource(DrawableIds.shape_white_no_round);
        } else {
            Logger2.d(TAG, "item type is -1");
        }
    }

    /**
     * Content is bound only when the holder matching the item's type is non-null. Title rows get
     * the label, app rows get the divider state, icon and label, and "more" rows get a click
     * listener.
     */
    public final void bindItemContent(View convertView, TitleViewHolder titleViewHolder,
            AppViewHolder appViewHolder, MoreViewHolder moreViewHolder, AppInfo2 item) {
        if (item.getItemType() == 0 && titleViewHolder != null) {
            TitleViewHolder.getTitleText(titleViewHolder).setText(item.getLabel());
        } else if (item.getItemType() == 1 && appViewHolder != null) {
            updateDividerVisibility(appViewHolder);

            // set app icon according to data
            AppViewHolder.getLogo(appViewHolder).setImageDrawable(
                    IconLoader.getAppIcon(context, item.getPackageName()));

            AppViewHolder.getName(appViewHolder).setText(item.getLabel());
        } else if (item.getItemType() == 2 && moreViewHolder != null) {
            if (convertView != null) {
                // A "more" row always ends up bottom-rounded, overriding whatever applyBackground
                // chose from its position type.
                convertView.setBackgroundResource(DrawableIds.shape_white_round_bottom);
            }
            MoreViewHolder.getMoreLayout(moreViewHolder)
                    .setOnClickListener(new AppActionClickListener(listener));
        } else {
            Logger2.d(TAG, "not care item value");
        }
    }

    public final void updateDividerVisibility(AppViewHolder appViewHolder) {
        if (appViewHolder == null || AppViewHolder.getDivider(appViewHolder) == null) {
            return;
        }

        // Guards against a stale position left over from an earlier bind after the list has
        // shrunk.
        if (position < 0 || position >= items.size()) {
            return;
        }

        // The last row hides its divider. With 5 items, position 4 hides it and positions 0 to 3
        // show it.
        if (position == getCount() - 1) {
            AppViewHolder.getDivider(appViewHolder).setVisibility(View.GONE);
        } else {
            AppViewHolder.getDivider(appViewHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener of item click
     */
    public static class AppActionClickListener implements View.OnClickListener {
        /**
         * May be null; onClick checks it before forwarding.
         */
        public final AppActionListener listener;

        /**
         * Constructor
         *
         * @param listener listener
         */
        public AppActionClickListener(AppActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The fast-click check runs first, so a rapid second tap is dropped even when the view
            // and listener are present.
            if (ClickUtils.isFastClick()) {
                return;
            }

            if (v == null) {
                return;
            }

            if (listener == null) {
                return;
            }

            // notify listener
            listener.onAppActionRequested();
        }
    }
}
