/*
 * A preference whose row shows an optional right arrow, icon, title and summary, applied from
 * private fields each time the row is bound. onBindView looks up the four child views, sets their
 * visibility and content, then calls onBindExtra. That hook lets a subclass adjust the row after
 * the default binding.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.base.R;
import app.ui.ViewUtils;

public class CustomPreference extends Preference {
    private ImageView arrowView;

    private Bitmap icon;

    private ImageView iconView;

    private boolean showArrow;

    private boolean showIcon;

    private String summary;

    private TextView summaryView;

    private String title;

    private TextView titleView;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empty by default; runs last in onBindView, after the views are found and filled.
     */
    public void onBindExtra() {
    }

    /**
     * The row layout must contain all four ids, since each lookup result is used without a null
     * check. The icon image is set only when a bitmap exists, so an icon view shown without one
     * keeps whatever image it had. An empty title leaves the title view as super bound it, and an
     * empty summary hides the summary view.
     */
    protected void onBindView(View view) {
        super.onBindView(view);
        this.arrowView = (ImageView) ViewUtils.findChildView(view, R.id.right_arrow);
        this.titleView = (TextView) ViewUtils.findChildView(view, R.id.pref_title);
        this.summaryView = (TextView) ViewUtils.findChildView(view, R.id.pref_summary);
        this.iconView = (ImageView) ViewUtils.findChildView(view, R.id.account_icon);
        if (this.showArrow) {
            this.arrowView.setVisibility(View.VISIBLE);
        } else {
            this.arrowView.setVisibility(View.GONE);
        }
        if (this.showIcon) {
            this.iconView.setVisibility(View.VISIBLE);
            if (this.icon != null) {
                this.iconView.setImageBitmap(this.icon);
            }
        } else {
            this.iconView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
        if (TextUtils.isEmpty(this.summary)) {
            this.summaryView.setVisibility(View.GONE);
        } else {
            this.summaryView.setVisibility(View.VISIBLE);
            this.summaryView.setText(this.summary);
        }
        onBindExtra();
    }

    /**
     * Passes a null context to Preference.
     */
    protected CustomPreference() {
        super(null);
    }
}
