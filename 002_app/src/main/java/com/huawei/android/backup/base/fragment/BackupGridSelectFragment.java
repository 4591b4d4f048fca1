/*
 * Builds the backup item grid for one storage target and checks free space before a backup starts.
 * storageType picks the storage name, help tip and button label (2, 3 and 4 each have their own
 * strings; any other value gives null). refreshList recomputes the tip from the checked estimate
 * and freeSpace, highlights the needed size when space is short and stores the verdict in
 * enoughSpace. onExecute reads that verdict through hasEnoughSpace, so the tip must have been
 * refreshed before a click can succeed. A passing check hands the worker's request bundle to
 * BundleCache, opens ExecuteActivity and finishes this screen.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.huawei.android.backup.base.R;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.fragment.AbsGridSelectFrament;
import com.huawei.android.common.util.BundleCache;
import app.backup2.DialogHelper;
import app.clone2.DataCache;
import app.log.Logger;

public class BackupGridSelectFragment extends AbsGridSelectFrament {
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; with less free space no backup starts, and any smaller
     * nonzero selection is shown as needing this much.
     */
    protected long minStorageSize = 10 * 1024 * 1024;

    /**
     * Starts false, so hasEnoughSpace refuses until refreshList has run once with enough room.
     */
    protected boolean enoughSpace = false;

    public static BackupGridSelectFragment newInstance(int backupOrRestore, int storageType) {
        Bundle args = new Bundle();
        args.putInt("key_action", backupOrRestore);
        args.putInt("key_storage", storageType);
        BackupGridSelectFragment selectFragment = new BackupGridSelectFragment();
        selectFragment.setArguments(args);
        return selectFragment;
    }

    /**
     * Fills help_alert with the button label and the storage tip; for an unlisted storageType both
     * arguments are null.
     */
    public void showHelpDialog() {
        String storage = getStorageButtonText();
        String storageTip = getStorageHelpTip();
        String msg = getString(R.string.help_alert, storage, storageTip);
        DialogHelper.showMessageDialogWithText(activity, getString(R.string.help), msg,
                getString(R.string.know_btn), null, this,
                510, false, false);
    }

    /**
     * Gives null for any storageType other than 2, 3 or 4, and refreshList puts that value into
     * the tip as is.
     */
    protected String getStorageName() {
        String nameStorage = null;
        switch (storageType) {
            case 2:
                nameStorage = getString(R.string.internal_storage);
                break;
            case 3:
                nameStorage = getString(R.string.sd_card_item);
                break;
            case 4:
                nameStorage = getString(R.string.otg);
                break;
            default:
                break;
        }
        return nameStorage;
    }

    protected String getStorageHelpTip() {
        String strOtg = null;
        switch (storageType) {
            case 2:
                strOtg = getString(R.string.help_backup_internal);
                break;
            case 3:
                strOtg = getString(R.string.help_backup_sd);
                break;
            case 4:
                strOtg = getString(R.string.help_backup_usb);
                break;
            default:
                break;
        }
        return strOtg;
    }

    protected String getStorageButtonText() {
        String btBackup = null;
        switch (storageType) {
            case 2:
                btBackup = getString(R.string.local_backup_intra);
                break;
            case 3:
                btBackup = getString(R.string.local_backup_btn_new);
                break;
            case 4:
                btBackup = getString(R.string.otg_backup_btn);
                break;
            default:
                break;
        }
        return btBackup;
    }

    @Override
    protected void initViews() {
        initButtonText();
        storageText.setVisibility(View.VISIBLE);
    }

    /**
     * Both checks must pass: at least minStorageSize free and a passing verdict from the last
     * refreshList; 8 MB free fails at once, whatever is checked.
     */
    public boolean hasEnoughSpace() {
        // 内置存储或者外部存储空间小于0XA00000时，提示用户空间不足.
        if (freeSpace < minStorageSize) {
            return false;
        }
        // 需要备份的容量大于存储空间可用容量，提示用户空间不足.
        return enoughSpace;
    }

    @Override
    public void onExecute() {
        if (selectedCount == 0) { // 若没有选择任何应用、可及其他时，点击按钮无效。
            return;
        }
        // SD卡空间不足无法进行备份提示、重新选择
        if (hasEnoughSpace()) {
            // The worker's selection is brought up to date before isReady is asked; when it is not
            // ready the click does nothing.
            worker.updateSelection();
            if (worker.isReady()) {
                startExecuteActivity();
            }
        } else {
            DialogHelper.showMessageDialog(activity, null, getString(R.string.noEnoughSpace_reSelect),
                    this, 40, 1, false, false);
        }
    }

    protected void startExecuteActivity() {
        // Does nothing once the fragment has no host; the request goes through BundleCache, while
        // the intent carries only the action, the storage and the encryption flag from DataCache.
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle extras = worker.buildBackupRequestBundle();
            BundleCache.getInstance().setBundle(extras);
            Intent intent = new Intent(activity, ExecuteActivity.class);
            intent.putExtra("key_action", actionCode);
            intent.putExtra("key_storage", storageType);
            intent.putExtra("key_is_encrpted", DataCache.getInstance().isEncrypted());
            startActivity(intent);
            activity.finish();
        }
    }

    public void initButtonText() {
        executeButton.setText(getString(R.string.menu_begin_backup));
    }

    @Override
    public void refreshList() {
        // Returns early when not attached, since getString and the activity's resources need a
        // host.
        if (!isAdded()) {
            return;
        }
        String nameStorage = getStorageName();
        long spaceOfNeedBackup = worker.getCheckedEstimateSize();
        String strFreeSpace = Formatter.formatShortFileSize(activity, freeSpace);
        String tip = null;
        String strNeedSpace = null;
        // A nonzero estimate under 10485760 bytes is shown as minStorageSize instead, so a 3 MB
        // selection reads as 10 MB needed; an estimate of 0 is shown as its own size.
        if ((spaceOfNeedBackup > 0) && (spaceOfNeedBackup < 10485760L)) {
            strNeedSpace = Formatter.formatShortFileSize(activity, minStorageSize);
            tip = getString(R.string.backup_storage_tips,
                    nameStorage, strFreeSpace, strNeedSpace);
        } else {
            strNeedSpace = Formatter.formatShortFileSize(activity, spaceOfNeedBackup);
            tip = getString(R.string.backup_storage_tips,
                    nameStorage, strFreeSpace, strNeedSpace);
        }
        storageText.setTextColor(activity.getResources().getColor(R.color.black_50));
        SpannableString spannableHint = new SpannableString(tip);
        // 存储空间的可用容量小于需要备份的容量，进行高亮提示;内置存储当小于0XA00000时，提示用户，通过提示文字中的需要容量申请空间.
        if (freeSpace < 10485760L) {
            enoughSpace = false;
            String highlightString = strNeedSpace;
            setHighlightedText(highlightString, spannableHint);
        } else if (spaceOfNeedBackup > freeSpace) {
            enoughSpace = false;
            // 高亮提示
            String highlightedString = strNeedSpace;
            setHighlightedText(highlightedString, spannableHint);
        } else {
            enoughSpace = true;
        }
        storageText.setText(spannableHint);
    }

    private void setHighlightedText(String highlightString, SpannableString spannableHint) {
        // indexOf finds the first copy of the size text, so if the free size prints the same text,
        // the highlight falls on whichever copy comes first in the tip.
        int index = spannableHint.toString().indexOf(highlightString);
        int golorId = getResources().getColor(R.color.time_warning_color);
        spannableHint.setSpan(new ForegroundColorSpan(golorId),
                index, index + highlightString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        storageText.setText(spannableHint);
    }

    @Override
    public void onButtonClick(int dialogId, View dialog, int which) {
    }

    @Override
    public void onDialogDismiss(int dialogId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("BackupGridSelectFragment", " onActivityResult resultCode= " + resultCode);
        }
        // Result 32 starts the backup directly, result 30 hands the returned data to
        // onModuleResult, and any other result is ignored.
        if (resultCode == 32) {
            startExecuteActivity();
        } else if (resultCode == 30) {
            onModuleResult(data);
        }
    }

    public boolean isRestoreMode() {
        return false;
    }

    @Override
    public void resetLoader() {
        if (loadingThread != null) {
            loadingThread.abort();
            loadingThread = null;
        }
    }

    /**
     * Asks for the apps and for the number and size of every module; the answers come back
     * through the handler.
     */
    @Override
    public void loadContent() {
        // Nothing is requested while no worker exists.
        if (worker != null) {
            worker.loadAllAppsInfo();
            worker.queryItemNumAndSize(worker.getQueriedItems());
        }
    }

    /**
     * The loading line shows until everything has arrived, then the info line takes its place.
     */
    @Override
    protected void updateProgress(int percent) {
        // For example, 99 keeps the loading line showing, while 100 or above shows the info line;
        // the buttons are refreshed after every update.
        boolean loading = percent < 100;
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        infoLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        updateButtons();
    }
}
