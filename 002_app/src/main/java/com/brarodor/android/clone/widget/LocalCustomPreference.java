/*
 * An account row for a settings list. It keeps its title, summary, avatar and arrow state in
 * fields and copies them into the row's views each time the row is bound. Each setter stores a
 * value and calls notifyChanged, which asks the list to bind the row again. refreshDisplay fills
 * the title and summary from the account name, and only for the row whose key is
 * "settings_set_account".
 */
package com.brarodor.android.clone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.brarodor.android.clone.account.AccountManager;
import com.huawei.android.backup.base.widget.CustomPreference;

/**
 * 自定义的Preference
 * <p>
 * The account row of the settings list: its title, summary, avatar and arrow are set by the
 * settings page and applied each time the row is bound.
 */
public class LocalCustomPreference extends CustomPreference {
    /**
     * When this is null, onBindView leaves whatever text the title view already holds.
     */
    private String titleText;

    private String summaryText;

    private Bitmap avatar;

    private boolean arrowVisible = true;

    /**
     * Only setLoaded and isLoaded touch this flag. onBindView never reads it.
     */
    private boolean loaded;

    public LocalCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public LocalCustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Rows with any other key are left as they are. With an account name the title becomes the
     * name and the summary becomes "", which hides the summary line. With no name, both come from
     * the login string resources.
     */
    public void refreshDisplay() {
        if ("settings_set_account".equals(getKey())) {
            String accountName = AccountManager.getInstance().getAccountName();
            if (!TextUtils.isEmpty(accountName)) {
                setTitleText(accountName);
                setSummaryText("");
            } else {
                setTitleText(getContext().getString(R.string.login_hwid));
                setSummaryText(getContext().getString(R.string.login_introduce));
            }
        } 
    }

    public void setTitleText(String title) {
        this.titleText = title;
        // notifyChanged makes the list rebind this row, so the new value shows through onBindView.
        notifyChanged();
    }

    /**
     * A null or empty summary hides the summary line.
     */
    public void setSummaryText(String summary) {
        this.summaryText = summary;
        notifyChanged();
    }

    public void setArrowVisible(boolean visible) {
        this.arrowVisible = visible;
        notifyChanged();
    }

    /**
     * A null avatar keeps the layout's default picture.
     */
    public void setAvatar(Bitmap bitmap) {
        this.avatar = bitmap;
        notifyChanged();
    }

    /**
     * True once the settings page has loaded the account into this row.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        // Unlike the other setters, this does not call notifyChanged, because the flag changes
        // nothing on screen.
        this.loaded = loaded;
    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first, and the fields below then override what it set. Each view
        // lookup is null-checked, so a layout without one of these ids still binds.
        super.onBindView(view);
        TextView titleView = (TextView) view.findViewById(R.id.pref_title);
        TextView summaryView = (TextView) view.findViewById(R.id.pref_summary);
        ImageView arrowView = (ImageView) view.findViewById(R.id.right_arrow);
        ImageView iconView = (ImageView) view.findViewById(R.id.account_icon);
        if (titleView != null && titleText != null) {
            titleView.setText(titleText);
        }
        if (summaryView != null) {
            // Both null and "" hide the summary view. Any other text shows the view again, because
            // a reused row may have been hidden before.
            if (TextUtils.isEmpty(summaryText)) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(summaryText);
            }
        }
        if (arrowView != null) {
            arrowView.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
        }
        if (iconView != null) {
            // The icon is always made visible. When no bitmap has been set, it falls back to
            // R.drawable.ic_avatar.
            iconView.setVisibility(View.VISIBLE);
            if (avatar != null) {
                iconView.setImageBitmap(avatar);
            } else {
                iconView.setImageResource(R.drawable.ic_avatar);
            }
        }
    }
}
