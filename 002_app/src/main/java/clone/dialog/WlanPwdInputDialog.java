/*
 * Builds and runs a dialog that asks for a WLAN password, shows it with a see/hide toggle, and
 * enables the connect button only once the password, without spaces, has at least eight
 * characters. The constructor builds the whole dialog at once; showDialog then displays it, reads
 * the positive button and opens the soft keyboard. While the password is visible, the text watcher
 * rewrites it into the spaced form from ViewUtils.formatWithSpaces. While hidden, it keeps the raw
 * text. The watcher's two callbacks share a recorded cursor position and the last formatted text,
 * and the checkbox listener switches the shared hidden flag that the watcher reads. getPassword
 * strips the spaces again before the text is used.
 */
package clone.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarodor.android.clone.R;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import app.log.Logger2;

import app.ui.ViewUtils;

import app.ui.UiUtil;

import app.util.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WlanPwdInputDialog {
    private static final String TAG = "WlanPwdInputDialog";
    private Context context;
    private String title;
    /**
     * Created in initDialog from the constructor, so it is set before any public method can run.
     */
    private HwDialogInterface dialog;
    private DialogInterface.OnClickListener positiveListener;
    private EditText passwordEdit;
    private CheckBox showPasswordCheck;
    /**
     * Set once in initDialog, which returns early if this is already true. Nothing in this class
     * resets it.
     */
    private boolean isShowingDialog = false;
    // 密码合法标识
    private boolean isPasswordValid = false;
    // 密码隐藏标识
    private boolean isPasswordHidden = true;
    /**
     * Stays null until showDialog reads it from the dialog, so onPasswordEdited checks for null
     * before changing its enabled state.
     */
    private Button positiveButton;

    /**
     * The listener is attached to the connect button, so it runs on that button's click. It can
     * read the entered text through getPassword.
     */
    public WlanPwdInputDialog(Context context, String title, DialogInterface.OnClickListener positiveListener) {
        this.context = context;
        this.positiveListener = positiveListener;
        this.title = title;
        initDialog();
    }

    /**
     * Returning an empty string drops the typed input, and null accepts it. Only a source that is
     * exactly one space is dropped. The spaced text the watcher writes back is longer than one
     * character, so it passes this filter.
     */
    private InputFilter spaceInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String speSt = " "; // need filter some special Str
            if (source != null && source.toString().equals(speSt)) {
                return "";
            }
            return null;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // Single-element arrays let adjustEditState and onPasswordEdited write values that the
        // next callback reads. cursorPos holds where the cursor should go after reformatting.
        // originTxt holds the text as last formatted.
        private int[] cursorPos = new int[] { 0 };
        private String[] originTxt = new String[] {""};

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs before afterTextChanged, so the cursor target and any space-deletion rewrite
            // are settled before the text is checked and reformatted.
            adjustEditState(cursorPos, originTxt, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            onPasswordEdited(editable, cursorPos, originTxt);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Must be set before the setText calls below, because those calls re-enter the text
            // watcher, which formats according to this flag.
            isPasswordHidden = isChecked;

            int cursorIndex = passwordEdit.getSelectionStart();
            String strUnHiddenPwd = passwordEdit.getText().toString();
            // The stripped text is the plain password, whichever mode it was in before.
            String newPwd = passwordEdit.getText().toString().replaceAll(" ", "");

            // cursor offset caused by the space bars
            int offSet = 0;

            if (isChecked) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setText(newPwd);
                // The cursor moves back one step for each group of five positions before it. For
                // example, the cursor at 8 in "abcd efg" gives 8/5 = 1, so it lands at 7 in
                // "abcdefg".
                if (newPwd.length() - strUnHiddenPwd.length() < 0) { // remove space from password, need adjust cursor
                    offSet = -(cursorIndex / 5);
                }
            } else {
                // The cursor arithmetic below assumes a space after every four characters. The
                // cursor at 7 in "abcdefg" gives (7-1)/4 = 1, so it lands at 8 in "abcd efg". At
                // 0, Java's truncating division gives 0.
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                String formatString = ViewUtils.formatWithSpaces(newPwd);
                passwordEdit.setText(formatString);
                // cursor after the position where you entered, so adjust cursor
                offSet = (cursorIndex - 1) / 4;
            }

            // 19 is the length filter's cap, which at one space per four characters holds 16
            // characters and three spaces.
            int cursor = cursorIndex + offSet;
            try {
                // cursor must not exceed the maximum text length of 19
                passwordEdit.setSelection(cursor > 19 ? 19 : cursor);
            } catch (IndexOutOfBoundsException ex) {
                Logger2.error(TAG, "edittext set selection IndexOutOfBoundsException ", cursor);
            } catch (Exception e) {
                Logger2.error(TAG, "edittext set selection error", cursor);
            }
        }
    };

    /**
     * Validity is judged on the text without spaces, so the eight-character minimum ignores the
     * format spaces.
     */
    private void onPasswordEdited(Editable editable, int[] cursorPos, String[] originTxt) {
        // 用于判断密码合法性
        String strResult = editable.toString();

        // 密码去空格后的字符串
        String textNoSpace = strResult.replaceAll(" ", "");

        // 密码合法性判断
        isPasswordValid = textNoSpace.length() >= 8;

        // 更新按钮状态
        if (positiveButton != null) {
            // This keeps the button in step with every edit once showDialog has fetched it.
            positiveButton.setEnabled(isPasswordValid);
        }

        // The text is read again, not taken from editable, after the button update. While visible,
        // the spaced form is computed from it.
        String strNoFormat = passwordEdit.getText().toString();

        // 转化为带有空格的字符串
        String formatString = "";
        if (!isPasswordHidden) {
            formatString = ViewUtils.formatWithSpaces(strNoFormat);
        }

        // 用于背景修改文本框内容
        originTxt[0] = isPasswordHidden ? textNoSpace : formatString;

        // 显示密码明文的情况下修改文本框的内容为带有空格的字符串
        if (!isPasswordHidden && !formatString.equals(strNoFormat)) {
            // Writing the spaced text re-enters this watcher. On that pass the text already equals
            // its format, so the recursion stops.
            passwordEdit.setText(formatString);
            // The recorded cursor is clamped to the new length, so a target past the end cannot
            // reach setSelection.
            passwordEdit.setSelection(Math.min(cursorPos[0], formatString.length()));
        }
    }

    /**
     * Builds a check-state drawable with checkedDrawable for the checked state and drawable for
     * the unchecked one. A StateListDrawable uses the first state set that matches, so the
     * specific window-focus, pressed and focus sets are listed before the plain enabled ones. The
     * last four sets map both check states to checkedDrawable.
     */
    private StateListDrawable createToggleDrawable(Drawable checkedDrawable, Drawable drawable) {
        StateListDrawable hwToggleDrawable = new StateListDrawable();

        // 使能且窗口无焦点
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_window_focused
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, android.R.attr.state_enabled, -android.R.attr.state_window_focused
                }, drawable);

        // 点击
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_pressed
                }, drawable);

        // 焦点
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_focused
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_focused
                }, drawable);

        // 使能
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, android.R.attr.state_enabled
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, android.R.attr.state_enabled
                }, drawable);

        // 窗口无焦点
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, -android.R.attr.state_window_focused
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, -android.R.attr.state_window_focused
                }, checkedDrawable);

        // 失能
        hwToggleDrawable.addState(
                new int[] {
                        android.R.attr.state_checked, -android.R.attr.state_enabled
                }, checkedDrawable);
        hwToggleDrawable.addState(
                new int[] {
                        -android.R.attr.state_checked, -android.R.attr.state_enabled
                }, checkedDrawable);

        return hwToggleDrawable;
    }

    /**
     * The keyboard is hidden first, while the activity still has a focused view whose window token
     * can be used.
     */
    public void dismissDialog(Activity context) {
        if (context != null) {
            hideKeyboard(context);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public HwDialogInterface getDialog() {
        return dialog;
    }

    /**
     * Returns the text cut to at most 19 characters, with every space removed. For example, "abcd
     * efgh" gives "abcdefgh".
     */
    public String getPassword() {
        String wipePassword = null;

        // clear space in password
        if (passwordEdit != null) {
            wipePassword = passwordEdit.getText().toString();
            if (!TextUtils.isEmpty(wipePassword) && wipePassword.length() >= 19) {
                wipePassword = wipePassword.substring(0, 19);
            }
        }

        return wipePassword.replaceAll(" ", "");
    }

    private String getNetworkLabel() {
        // UiUtils.isSpecialRegion picks which of the two network-name strings is put into the
        // title line.
        return UiUtils.isSpecialRegion() ? context.getString(R.string.clone_wlan) : context.getString(R.string.clone_wifi);
    }

    private void hideKeyboard(Activity context) {
        if (context == null) {
            return;
        }

        // Without a focused view there is no window token to hide the keyboard from, so the method
        // returns.
        View view = context.getCurrentFocus();
        if (view == null) {
            return;
        }

        Object obj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (obj instanceof InputMethodManager) {
            InputMethodManager imm = (InputMethodManager) obj;
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initPasswordViews(View view) {
        passwordEdit = (EditText) ViewUtils.findChildView(view, R.id.wlan_pwd_edit);
        if (passwordEdit == null) {
            return;
        }

        //set length and no space
        passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19), spaceInputFilter });
        // The filters cap raw input at 19 characters and drop a lone typed space. Spaces then
        // appear only through the watcher's reformatting.
        passwordEdit.addTextChangedListener(textWatcher);

        showPasswordCheck = (CheckBox) ViewUtils.findChildView(view, R.id.wlan_pwd_check);
        StateListDrawable stateListDrawable =
                createToggleDrawable(context.getResources().getDrawable(R.drawable.ic_hide), context.getResources().getDrawable(R.drawable.ic_see));
        // The checkbox gets ic_hide as its checked image and ic_see as its unchecked one. Checked
        // means the password is hidden.
        showPasswordCheck.setButtonDrawable(stateListDrawable);
        showPasswordCheck.setOnCheckedChangeListener(checkedChangeListener);
    }

    private void initDialog() {
        Logger2.info(TAG, "isShowingDialog: ", isShowingDialog);
        if (isShowingDialog) {
            return;
        }
        isShowingDialog = true;
        dialog = WidgetBuilder.createDialog(context);

        // A throwaway LinearLayout supplies the layout params for inflation, and attachToRoot is
        // false, so the view is attached only by setCustomContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wlan_pwd_input, new LinearLayout(context), false);

        TextView tvContent = (TextView) ViewUtils.findChildView(view, R.id.tv_title_1);
        tvContent.setText(context.getString(R.string.clone_manual_password_dialog_title_device, getNetworkLabel()));
        TextView tvMessage = (TextView) ViewUtils.findChildView(view, R.id.tv_title_2);
        tvMessage.setText(title);

        // use 8dp side margins
        if (UiUtil.isAndroidPOrLater()) {
            LinearLayout allInfoHwll = (LinearLayout) ViewUtils.findChildView(view, R.id.ll_all_info);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(allInfoHwll);
            layoutParams.leftMargin = BaseActivity.dipToPx(context, 8.0f);
            layoutParams.rightMargin = BaseActivity.dipToPx(context, 8.0f);
            allInfoHwll.setLayoutParams(layoutParams);
        }

        initPasswordViews(view);

        dialog.setCustomContentView(view);

        // The connect button is only configured here. Its enabled state is set in showDialog once
        // the button exists.
        dialog.setPositiveButton(R.string.connect_wifi, positiveListener);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs in onTextChanged and records where the cursor should go once afterTextChanged has
     * reformatted. It also undoes the deletion of a lone format space.
     */
    private void adjustEditState(int[] cursorPos, String[] originTxt, int start, int before, int count) {
        // 光标在开头且从首位一次输入多个字符时不处理
        if (start == 0 && count > 1 && passwordEdit.getSelectionStart() == 0) {
            // A multi-character insert at position 0 with the cursor at 0 keeps the cursor target
            // that was last recorded.
            return;
        }

        // 密码去空格字符串
        String textNoSpace = ViewUtils.getTextNoSpaces(passwordEdit);
        // With no characters other than spaces left, there is nothing to track.
        if (TextUtils.isEmpty(textNoSpace)) {
            return;
        }

        // 删除处理方法
        if (before > 0 && count == 0) {
            // For a deletion, the cursor target is where the removed text began.
            cursorPos[0] = start;
            if (TextUtils.isEmpty(originTxt[0])) {
                return;
            }

            // 去空格后内容未变，说明删除的是空格，需再删除其前一个字符
            if (textNoSpace.equals(originTxt[0].replaceAll(" ", ""))) {
                // The text without spaces is unchanged, so only a format space was removed. The
                // character before it is deleted from the last formatted text instead. For
                // example, deleting the space at 4 in "abcd efgh" gives start=4, and "abc efgh" is
                // written with the cursor at 3.
                StringBuilder builder = new StringBuilder(originTxt[0]);
                builder.deleteCharAt(start - 1);
                cursorPos[0] = start - 1;
                passwordEdit.setText(builder.toString());
            }
        } else { // 输入处理方法
            int tempCur = start + count;
            // 新增或替换完后,判断是否到空格位,若是,加1
            if (tempCur % 5 == 0) {
                // For an insert, the cursor goes to start+count, or one further when that lands on
                // a space slot. Typing at 4 in "abcd" gives tempCur=5, so the cursor goes to 6,
                // after the 'e' in "abcd e".
                cursorPos[0] = tempCur + 1;
            } else {
                cursorPos[0] = tempCur;
            }
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
            // The positive button is only available after show(), so it is fetched here. It is
            // then matched to the validity from the last edit, which is false before any typing.
            positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setEnabled(isPasswordValid);
        }

        showKeyboardDelayed();
    }

    /* show soft input for the password edit after a short delay */
    private void showKeyboardDelayed() {
        // A 200 ms delay gives the dialog time to appear before the keyboard is asked for. Each
        // call starts a new Timer, whose task runs on the Timer's own thread rather than the UI
        // thread.
        new Timer("showSoftInput").schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != passwordEdit) {
                    Object obj = passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (obj instanceof InputMethodManager) {
                        InputMethodManager imm = (InputMethodManager) obj;
                        imm.showSoftInput(passwordEdit, 0);
                    }
                }
            }
        }, 200);
    }
}
