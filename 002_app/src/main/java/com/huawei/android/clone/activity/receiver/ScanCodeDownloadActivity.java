/*
 * Shows a screen with a QR code for downloading the app, drawn over a bundled bitmap inside a
 * layout sized to the screen. initLayout sets up the action bar title and a back control. initData
 * inflates the content, decodes the bitmap, renders the code and sizes the layout. The back icon
 * or the home menu item finishes the activity, and onDestroy recycles the bitmap that initData
 * decoded.
 */
package com.huawei.android.clone.activity.receiver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.backup.base.R;
import app.ui.UiUtil;
import app.ui.ViewUtils;
import qrcode.QrCodeGenerator;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;

public class ScanCodeDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrCodeView;
    /**
     * Decoded in initData and owned by this activity; it is recycled in onDestroy, so nothing may
     * use it after that.
     */
    private Bitmap qrBitmap;
    private com.huawei.android.backup.base.widget.ActionBarHelper titleBar;
    private LinearLayout scanCodeLayout;
    private DisplayMetrics displayMetrics;

    @Override
    public String getCustomTitle() {
        return getString(R.string.clone_scan_code_download_now);
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        if (actionBar != null) {
            this.titleBar = new com.huawei.android.backup.base.widget.ActionBarHelper(actionBar, this);
            String title = getCustomTitle();
            actionBar.show();
            // On EMUI 5.0 widgets the display options supply the back control; otherwise a blue
            // back icon is set with this activity as its listener, so its click reaches onClick.
            if (WidgetBuilder.isEmui50()) {
                actionBar.setDisplayOptions(4, 4);
            } else {
                Drawable backImg = getResources().getDrawable(R.drawable.clone_ic_switcher_back_blue);
                this.titleBar.setStartIcon(true, backImg, this);
            }
            this.titleBar.setTitle(title);
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.code_agreement_dialog);
        this.qrCodeView = (ImageView) ViewUtils.findActivityView(this, R.id.iv_code_download);
        this.scanCodeLayout = (LinearLayout) ViewUtils.findActivityView(this, R.id.ll_scan_code);
        this.qrBitmap = decodeBitmap(this, R.drawable.phoneclone_qr);
        if (this.qrCodeView != null) {
            // One width is used for both sides, so the code is square; it is the width set in the
            // layout resource, since no layout pass has run yet.
            int width = this.qrCodeView.getLayoutParams().width;
            // Render the download link as a QR code into the image view
            new QrCodeGenerator().generate("https://download.example", this.qrBitmap, width, width, this.qrCodeView);
        }
        this.displayMetrics = UiUtil.getDisplayMetrics2((Context) this);
        // Size the layout to two thirds of the shorter screen side
        setViewWidth(this.displayMetrics.widthPixels > this.displayMetrics.heightPixels ? this.displayMetrics.heightPixels : this.displayMetrics.widthPixels, this.scanCodeLayout, 0.6666666666666666);
    }

    private static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    private static void setViewWidth(int baseWidth, View view, double ratio) {
        // A missing view or missing layout params leaves the layout unchanged without an error.
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = (int) (baseWidth * ratio);
            view.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == android.R.id.icon1 || v.getId() == R.id.left_icon) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The superclass still runs and supplies the return value, even after finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // decodeResource returns null when the resource can't be decoded, so the check avoids
        // calling recycle on null.
        if (this.qrBitmap != null) {
            this.qrBitmap.recycle();
        }
    }
}
