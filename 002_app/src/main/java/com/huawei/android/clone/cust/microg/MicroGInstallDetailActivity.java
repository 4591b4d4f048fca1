/*
 * Asks the user whether to install the related apps, using a hint sentence with a link that opens
 * IncompatibleAppListActivity for a result. Both screens report the answer through the boolean
 * extra "key_install_lh" with RESULT_OK. onActivityResult passes on whatever the list returned, so
 * the caller of this screen gets a single answer whichever path the user took. A decline opens the
 * list first while DataCache's transfer-aborted flag is clear. The list sets that flag itself, and
 * once it is set a decline finishes straight away with false.
 */
package com.huawei.android.clone.cust.microg;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;

import com.huawei.android.backup.base.widget.ActionBarHelper;
import app.clone2.DataCache;
import app.json2.BundleUtils;
import app.log.Logger2;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.backup.util.ResourceUtil;
import app.text.link.ClickableLinkSpan;
import app.text.link.LinkTouchHandler;
import app.ui.UiUtil;
import app.util2.SafeActivityUtils;

public class MicroGInstallDetailActivity extends BaseActivity implements View.OnClickListener {
    public ActionBarHelper actionBarHelper;

    public HwButton installNowButton;

    public HwButton notInstallButton;

    @Override
    public String getCustomTitle() {
        // initLayout uses this title. If the title is empty, the action bar is not set up at all.
        return getString(StringResources.related_app_title);
    }

    @Override
    public void initData() {
        Logger2.debug("MicroGInstallDetailActivity", "initView");
        UiUtil.hideBottomUiMenu(getWindow());
        setContentView(LayoutIds.microg_install_detail);
        installNowButton = findViewById(ResourceIds.lh_detail_install_now);
        installNowButton.setOnClickListener(this);
        notInstallButton = findViewById(ResourceIds.not_install);
        notInstallButton.setOnClickListener(this);
        initHintText();

        if (UiUtil.getFontScale(this) >= 1.75f) {
            UiUtil.setButtonsTextScale(this, 1.75f, installNowButton, notInstallButton);
        }
    }

    public final void initHintText() {
        String shareString = getString(StringResources.transfer_app_context);
        // Inserts the transfer_app_context text into the hint format, then searches for that same
        // text in the result so it can be styled.
        String translation = ResourceUtil.getFormattedStringById(this, StringResources.gms_download_hint,
            shareString);
        int shareStart = translation.indexOf(shareString);
        // If a translation leaves out the placeholder, indexOf returns -1. The hint then keeps its
        // layout text, because setSpan with a negative start would throw.
        if (shareStart < 0) {
            Logger2.error("MicroGInstallDetailActivity", "manual hint error");
            return;
        }
        SpannableString clickableString = new SpannableString(translation);
        int accent = getColor(ColorRes.emui_accent);
        // If the inserted text starts at index 4 and is 4 characters long, characters 4 to 8 get
        // the accent color and the click span.
        clickableString.setSpan(new ForegroundColorSpan(accent), shareStart, shareStart + shareString.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        clickableString
            .setSpan(new ClickableLinkSpan(this, (view) -> onRelatedAppsClick(view)), shareStart,
                shareStart + shareString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        float rate = 1.2f;
        // The 1.2 size span covers the whole string, from 0 to its length, not only the link.
        clickableString.setSpan(new RelativeSizeSpan(rate), 0, translation.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView hint = findViewById(ResourceIds.title_text);
        hint.setText(clickableString);
        // Without this movement method the ClickableLinkSpan gets no touch events, so tapping the
        // link would do nothing.
        hint.setMovementMethod(new LinkTouchHandler());
    }

    public final void openIncompatibleAppList() {
        // Request code 21. onActivityResult does not check the code, so any result coming back
        // finishes this screen.
        SafeActivityUtils.startActivityForResultSafely(this, new Intent(this, IncompatibleAppListActivity.class), 21,
            "MicroGInstallDetailActivity");
    }

    public final void onRelatedAppsClick(View view) {
        Logger2.debug("MicroGInstallDetailActivity", "click related apps");
        openIncompatibleAppList();
    }

    @Override
    public void initLayout() {
        actionBar = getActionBar();
        String customTitle = getCustomTitle();
        // A missing action bar or an empty title skips the rest of this method and leaves
        // actionBarHelper null.
        if (TextUtils.isEmpty(customTitle) || actionBar == null) {
            return;
        }
        actionBarHelper = new ActionBarHelper(actionBar, this);
        // If WidgetBuilder.isEmui50() is true, the standard home-as-up option is used and its taps
        // reach onOptionsItemSelected. Otherwise a back drawable is set as the start icon through
        // the helper.
        if (WidgetBuilder.isEmui50()) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            Logger2.info("MicroGInstallDetailActivity", "isEmui50 false");
            Drawable drawable = getResources().getDrawable(DrawableIds.clone_ic_switcher_back_blue);
            actionBarHelper.setStartIcon(true, drawable, this);
        }
        actionBarHelper.setTitle(customTitle);
    }

    @Override
    public void onButtonClick(int requestCode, View view, int which) {
        Logger2.info("MicroGInstallDetailActivity",
            "HasShowIncompatibleApp = " + DataCache.getInstance().isTransferAborted());
        // The negative button opens the list only while the flag is clear. The check for positive
        // on dialog 548 is separate, so each click is tested against both conditions.
        if ((which == DialogInterface.BUTTON_NEGATIVE) && !DataCache.getInstance().isTransferAborted()) {
            openIncompatibleAppList();
        }
        if (requestCode == 548 && (which == DialogInterface.BUTTON_POSITIVE)) {
            finishWithResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.infoParts("MicroGInstallDetailActivity", "onActivityResult:", requestCode, "-", resultCode);
        // Finishes whatever the request or result code is. A list closed through its icon returns
        // null data, which gives false here.
        finishWithResult(data != null && BundleUtils.getSafeBoolean(data.getExtras(), "key_install_lh", false));
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") || id == ResourceIds.left_icon) {
            finish();
        } else if (id == ResourceIds.lh_detail_install_now) {
            finishWithResult(true);
        } else if (id == ResourceIds.not_install) {
            Logger2.info("MicroGInstallDetailActivity",
                "HasShowIncompatibleApp = " + DataCache.getInstance().isTransferAborted());
            // This is the decline path. The first decline shows the list, and once the flag is
            // set, a decline returns false directly.
            if (!DataCache.getInstance().isTransferAborted()) {
                openIncompatibleAppList();
                return;
            }
            finishWithResult(false);
        } else {
            Logger2.info("MicroGInstallDetailActivity", "not care");
        }
    }

    public final void finishWithResult(boolean install) {
        Intent intent = new Intent();
        intent.putExtra("key_install_lh", install);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
