/*
 * Checks the identity of a Huawei ID user before a sensitive step, or logs the user in with a
 * one-time code. The code starts from the launching intent and works out which bound accounts
 * (phone or email) the user has, using a list passed in or one fetched from the server. If the
 * user has no bound accounts, a separate password activity is launched. Otherwise a dialog sends a
 * code to the chosen account, can fill it in from an incoming SMS, and then checks it or logs in
 * with it. Every path ends with finish(): a bundle of auth results on success, or the cancel
 * result on failure.
 */
package com.huawei.hwid.ui.common.checkid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hwid.ResourceIds;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.encrypt.EncryptUtil;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.http.request.AuthCodeLoginRequest;
import com.huawei.hwid.core.model.http.request.AuthMode;
import com.huawei.hwid.core.model.http.request.CheckAuthCodeRequest;
import com.huawei.hwid.core.model.http.request.GetEmailAuthCodeRequest;
import com.huawei.hwid.core.model.http.request.GetSmsAuthCodeRequest;
import com.huawei.hwid.core.model.http.request.GetUserAccountInfoByNameRequest;
import com.huawei.hwid.core.model.http.request.GetUserAccountInfoRequest;
import com.huawei.hwid.core.model.http.request.ThirdAccountLoginRequest;
import com.huawei.hwid.core.util.CommonUtil;
import com.huawei.hwid.core.util.ResourceLoader;
import com.huawei.hwid.core.util.SmsContentObserver;
import com.huawei.hwid.core.util.StringUtil;
import com.huawei.hwid.core.util.UiUtil;
import com.huawei.hwid.core.util.log.Logger;
import com.huawei.hwid.manager.HwAccountManager;
import com.huawei.hwid.ui.common.BaseActivity;
import com.huawei.hwid.ui.common.RequestCallback;
import com.huawei.hwid.ui.common.dialog.CustomAlertDialog;

import java.util.ArrayList;

/**
 * One instance runs one check: onCreate reads the intent, startCheck picks a path, and a callback
 * or onActivityResult sets the result. The nested listener and callback classes reach back into
 * package-private fields of the activity, so those fields are shared state between them.
 */
public class CheckIdentityActivity extends BaseActivity {
    /**
     * Huawei ID user id from the intent; used for the email code request, the password activity
     * and the local account name lookup.
     */
    String userId;

    private int siteId;

    private String requestTokenType;

    /**
     * Account value (phone number or email) of the current selection. Only updateAuthAccount
     * writes it, and the code requests and the result bundle read it.
     */
    private String userAccount;

    /**
     * Type string of the current selection: "2"/"6" count as SMS and "1"/"5" as email for every
     * branch below.
     */
    private String accountType;

    private String userName;

    /**
     * Defaults to true when the intent leaves it out. It chooses between logging in with the code
     * and only checking identity, and it changes titles, formatting and request types.
     */
    boolean isLogin;

    /**
     * Set only by resolveAuthMode. It decides between the password activity and the code dialog,
     * and it is copied into the result bundle as AUTH_MODE.
     */
    AuthMode authMode;

    /**
     * Only read when isLogin is true; it sends the code to the third-party login request instead
     * of the Huawei ID login request.
     */
    boolean thirdLoginTwoStep;

    /**
     * At most one observer is registered at a time, because registerSmsObserver unregisters the
     * old one before it replaces it.
     */
    SmsContentObserver smsObserver;

    /**
     * Parcelable list of UserAccountInfo from the intent or from the account query response. When
     * null, startCheck asks the server for it; when empty, the password path is chosen.
     */
    ArrayList accountList = null;

    CheckBox agreePolicyBox = null;

    /**
     * Created anew each time showAuthCodeDialog runs. It stays null on the password path, which is
     * why VerifyCodeWatcher checks it.
     */
    CustomAlertDialog authCodeDialog = null;

    Button selectAccountButton = null;

    /**
     * Index into accountList and into the popup adapter; the two line up because the display list
     * is built in the same order. It starts at 0, so the first bound account is preselected.
     */
    int selectedIndex = 0;

    /**
     * Backs the popup list with the formatted names from buildAccountDisplayList.
     */
    private ArrayAdapter accountAdapter = null;

    PopupWindow accountPopup = null;

    EditText verifyCodeEdit = null;

    Button retrieveButton = null;

    String displayAccount;

    boolean enabled = true;

    long lastActionTime = 0L;

    String pendingText = "";

    private boolean isFromManager;

    private boolean isFromManagerRelogin;

    private boolean bindNewHwAccount;

    /**
     * Stays null unless the app holds READ_SMS. The visibility updates then do nothing.
     */
    private LinearLayout receiveMsgLayout = null;

    /**
     * Marks a third-party account login. It suppresses the account-exists check in onResume and
     * flags the Huawei ID login request.
     */
    private boolean thirdAccountType;

    private String countryIsoCode;

    /**
     * Account type as given in the intent, sent as-is with the SMS code request and the
     * third-party login. It is separate from accountType, which follows the selected bound
     * account.
     */
    private String accountTypeExtra;

    private String thirdOpenId;

    private String thirdOpenAt;

    private String thirdRequestTokenType;

    /**
     * Suppresses the account-exists check in onResume, like the other entry flags.
     */
    private boolean isStRelogin;

    /**
     * Kept in a field so the same watcher instance is attached to the code field each time the
     * dialog is rebuilt.
     */
    private final TextWatcher verifyCodeWatcher = new VerifyCodeWatcher(this);

    private View.OnClickListener retrieveClickListener = new RetrieveClickListener(this);

    /**
     * Gets the code read by the SMS observer, which is built with this handler in
     * registerSmsObserver.
     */
    Handler handler = new ApkInstallerImpl(this);

    /**
     * When there is no network, the intent is never read, so startCheck runs with default field
     * values while finish is already pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("CheckIdentityActivity", "onCreate");
        requestWindowFeature(1);
        checkNetwork();
        startCheck();
    }

    /**
     * The intent extras are read only when a network is available; otherwise a toast is shown and
     * the activity finishes.
     */
    private void checkNetwork() {
        if (CommonUtil.isNetworkAvailable((Context) this)) {
            readIntentExtras();
            return;
        }
        Logger.info("CheckIdentityActivity", "network unavaiable");
        UiUtil.showToast((Context) this,
                ResourceLoader.getStringId((Context) this, "CS_network_connect_error"));
        finish();
    }

    /**
     * The third-party and manager flags all default to false, so a bare intent gives a plain check
     * with isLogin true.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.isLogin = intent.getBooleanExtra("isLogin", true);
            this.thirdLoginTwoStep = intent.getBooleanExtra("thirdlogintwostep", false);
            this.userId = intent.getStringExtra("userId");
            this.userName = intent.getStringExtra("userName");
            this.requestTokenType = intent.getStringExtra("RequestTokenType");
            this.siteId = intent.getIntExtra("siteId", 0);
            this.accountList = intent.getParcelableArrayListExtra("userinfolist");
            this.isFromManager = getIntent().getBooleanExtra("isFromManager", false);
            this.isFromManagerRelogin = getIntent().getBooleanExtra("isFromManagerRelogin", false);
            this.bindNewHwAccount = getIntent().getBooleanExtra("BindNewHwAccount", false);
            this.thirdAccountType = getIntent().getBooleanExtra("third_account_type", false);
            this.countryIsoCode = intent.getStringExtra("countryIsoCode");
            this.accountTypeExtra = intent.getStringExtra("accountType");
            this.thirdOpenId = intent.getStringExtra("THIRD_OPENID");
            this.thirdOpenAt = intent.getStringExtra("THIRD_OPENAT");
            this.thirdRequestTokenType = intent.getStringExtra("THIRD_REQUESTTOKENTYPE");
            this.isStRelogin = intent.getBooleanExtra("is_st_relogin", false);

        } else if (this.userId == null && this.userName == null) {
            Logger.info("CheckIdentityActivity", "init, intent is null or lack some prams");
            cancel();
            return;
        }
        // A missing user name is filled in from the device account, but only when that account
        // belongs to userId; otherwise it stays empty.
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = getAccountNameForUser(this.userId);
        }
    }

    /**
     * Only the first account of type "com.huawei.hwid" is looked at. For example, if that account
     * has user id "42", the argument "42" returns its name, while "43", null or an empty id return
     * null. No list, or an empty list, also returns null.
     */
    private String getAccountNameForUser(String userIdTmp) {
        ArrayList localArrayList = HwAccountManager.getInstance(this).getAccountsByType(this, "com.huawei.hwid");
        if ((localArrayList == null) || (localArrayList.isEmpty())) {
            return null;
        }

        if (TextUtils.isEmpty(userIdTmp))
            return null;
        if (!userIdTmp.equals(((HwAccount) localArrayList.get(0)).getUserId())) {
            return null;
        }

        return ((HwAccount) localArrayList.get(0)).getAccountName();
    }

    /**
     * Result code 0 is RESULT_CANCELED with no data. Every failure, cancel button and dismissal in
     * this class goes through here.
     */
    final void cancel() {
        Logger.info("CheckIdentityActivity", "doCancel");
        setResult(0, null);
        finish();
    }

    /**
     * With AUTHCODE on API levels above 22, READ_SMS is requested at run time before the dialog
     * opens. Any other mode value does nothing.
     */
    final void verifyByAuthMode() {
        if (this.authMode == AuthMode.PASSWORD) {
            checkByPassword();
        } else if (this.authMode == AuthMode.AUTHCODE) {
            if (Build.VERSION.SDK_INT > 22) {
                requestSmsPermission();
            } else {
                showAuthCodeDialog();
            }
        }
    }

    /**
     * Inside the Huawei ID app, the FINGER_AUTH action is preferred over UID_AUTH. Elsewhere the
     * package named by requestTokenType must offer UID_AUTH. If no activity is found, only a log
     * line is written and this screen stays open with no result.
     */
    private void checkByPassword() {
        Logger.debug("CheckIdentityActivity", "checkByPassword");
        Intent intent = new Intent();
        if (CommonUtil.isHwIdApk(this)) {
            intent.setPackage("com.huawei.hwid");
            if (CommonUtil.hasActivityForAction(this, "com.huawei.hwid.FINGER_AUTH")) {
                intent.setAction("com.huawei.hwid.FINGER_AUTH");
            } else if (CommonUtil.hasActivityForAction(this, "com.huawei.hwid.UID_AUTH")) {
                intent.setAction("com.huawei.hwid.UID_AUTH");
            } else {
                Logger.info("CheckIdentityActivity", "check pwd activity is null");
                return;
            }
        } else {
            intent.setPackage(this.requestTokenType);
            if (CommonUtil.hasActivityInPackage(this, "com.huawei.hwid.UID_AUTH", this.requestTokenType)) {
                intent.setAction("com.huawei.hwid.UID_AUTH");
            } else {
                Logger.info("CheckIdentityActivity", "check pwd activity is null");
                return;
            }
        }
        // Request code 2001 marks this launch, and onActivityResult relies on it to rebuild the
        // password result.
        intent.putExtra("userId", this.userId);
        intent.putExtra("startway", 4);
        intent.putExtra("requestTokenType", "com.huawei.hwid");
        startActivityForResult(intent, 2001);
    }

    /**
     * The three init calls must run in this order. initAccountSelector sets the current account,
     * and initVerifyCodeViews creates verifyCodeEdit, which initAgreePolicy needs for the hint.
     */
    private void showAuthCodeDialog() {
        Logger.debug("CheckIdentityActivity", "ShowAuthCodeDialog");
        View viewTmp;
        if (CommonUtil.isEmui3Style(this)) {
            viewTmp = View.inflate(this, ResourceLoader.getLayoutId(this, "cs_check_identity_authcode_dialog_3"), null);
        } else {
            viewTmp = View.inflate(this, ResourceLoader.getLayoutId(this, "cs_check_identity_authcode_dialog"), null);
        }
        initAccountSelector(viewTmp);
        initVerifyCodeViews(viewTmp);
        initAgreePolicy(viewTmp);
        this.authCodeDialog = new CustomAlertDialog(this);
        // On the login path the title asks for the code and the summary block is hidden; otherwise
        // the identity-check title is used.
        if (isLogin) {
            authCodeDialog.setTitle(getString(ResourceLoader.getStringId(this, "CS_enter_verification_code_new")));
            View checkIdSummaryLayout = viewTmp.findViewById(ResourceLoader.getViewId(this, "chk_identity_summary_layout"));
            if (checkIdSummaryLayout != null) {
                checkIdSummaryLayout.setVisibility(View.GONE);
            }
        } else {
            authCodeDialog.setTitle(getString(ResourceLoader.getStringId(this, "CS_check_identity_title")));
        }
        authCodeDialog.setView(viewTmp);
        authCodeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(ResourceLoader.getStringId(this, "CS_check_identity_btn_cancel")), new CancelClickListener(this));
        // Sets Next and a second cancel handler on the buttons; both cancel handlers end in
        // cancel().
        setDialogButtons(authCodeDialog);
        authCodeDialog.setOnCancelListener(new CancelListener(this));
        // The box is checked only when READ_SMS is held, so SMS reading starts at once in that
        // case and never starts without the permission.
        if (agreePolicyBox != null && agreePolicyBox.isChecked()) {
            registerSmsObserver();
        }
        // Taps outside do not close the dialog; only the buttons or a back-key cancel end it.
        authCodeDialog.setCanceledOnTouchOutside(false);
        authCodeDialog.show();
    }

    /**
     * Request code 102 is not checked again: onRequestPermissionsResult opens the dialog for any
     * answer.
     */
    private void requestSmsPermission() {
        if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.READ_SMS}, 102);
        } else {
            showAuthCodeDialog();
        }
    }

    /**
     * The dialog opens whether the permission was granted or denied. Without it, initAgreePolicy
     * leaves the SMS option off and no observer is registered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showAuthCodeDialog();
    }

    /**
     * Reading index selectedIndex needs a non-empty accountList. That holds here, because an empty
     * list selects the password path instead of this dialog.
     */
    private void initAccountSelector(View authCodeDlg) {
        ArrayList displayList = buildAccountDisplayList();
        this.selectAccountButton = ((Button) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "chkid_account_select_btn")));
        this.selectAccountButton.setText((CharSequence) displayList.get(this.selectedIndex));
        this.accountAdapter = new ArrayAdapter(this, ResourceLoader.getLayoutId(this, "cs_check_identity_authcode_dialog_spinnerdown_text"), ResourceLoader.getViewId(this, "accttextview"), displayList);
        updateAuthAccount();
        this.selectAccountButton.setOnClickListener(new AccountSelectClickListener(this));
    }

    /**
     * The popup is as tall as one button per account. For example, a 48 px high button and 3
     * accounts give 144 px. It hangs 3 px up over the anchor and is focusable, so it takes the
     * taps until an item is picked.
     */
    protected void showAccountListPopWindow(View anchor) {
        Logger.debug("CheckIdentityActivity", "showAccountListPopWindow");
        LinearLayout popLayout = (LinearLayout) LayoutInflater.from(this).inflate(ResourceLoader.getLayoutId(this, "cs_check_identity_authcode_dialog_spinnerdown"), null);
        ListView listView = (ListView) popLayout.findViewById(ResourceLoader.getViewId(this, "sizelistView"));
        listView.setAdapter(this.accountAdapter);
        this.accountPopup = new PopupWindow(anchor);
        this.accountPopup.setWidth(this.selectAccountButton.getWidth());
        this.accountPopup.setHeight(this.selectAccountButton.getHeight() * this.accountList.size());
        this.accountPopup.setBackgroundDrawable(new BitmapDrawable());
        this.accountPopup.setOutsideTouchable(false);
        this.accountPopup.setFocusable(true);
        this.accountPopup.setClippingEnabled(false);
        this.accountPopup.setContentView(popLayout);
        this.accountPopup.showAsDropDown(anchor, 0, -3);
        listView.setOnItemClickListener(new AccountItemClickListener(this));
    }

    /**
     * Shows the SMS reading option only for SMS-type accounts. Email accounts hide it, since no
     * SMS will carry their code.
     */
    final void updateReceiveMsgVisibility() {
        String type = ((UserAccountInfo) this.accountList.get(this.selectedIndex)).getAccountType();
        if (isSmsAccountType(type)) {
            if (this.receiveMsgLayout != null)
                this.receiveMsgLayout.setVisibility(View.VISIBLE);
        } else if (this.receiveMsgLayout != null) {
            this.receiveMsgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any type that is not SMS gets the email hint, including unknown types.
     */
    final void updateVerifyCodeHint() {
        String type = ((UserAccountInfo) this.accountList.get(this.selectedIndex)).getAccountType();
        if (isSmsAccountType(type)) {
            this.verifyCodeEdit.setHint(ResourceLoader.getStringId(this, "CS_sms_verification_code"));

        } else {
            this.verifyCodeEdit.setHint(ResourceLoader.getStringId(this, "CS_email_verification_code"));
        }
    }

    /**
     * The watcher enables Next as the user types, and the retrieve button asks for a code for the
     * current selection.
     */
    private void initVerifyCodeViews(View authCodeDlg) {
        this.verifyCodeEdit = ((EditText) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "verifycode_edittext")));
        this.verifyCodeEdit.addTextChangedListener(this.verifyCodeWatcher);
        this.retrieveButton = ((Button) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "btn_retrieve")));
        this.retrieveButton.setOnClickListener(this.retrieveClickListener);
    }

    /**
     * The callback's bySms flag is true only for the phone path, so SMS reading starts only after
     * an SMS code was sent. Unknown types send nothing.
     */
    final void getAuthCode() {
        Logger.debug("CheckIdentityActivity", "getAuthCode");
        if (isSmsAccountType(this.accountType)) {
            requestAuthCodeByPhone(this.userAccount, new AuthCodeCallback(this, this, true));
        } else if (isEmailAccountType(this.accountType)) {
            requestAuthCodeByEmail(this.userAccount, new AuthCodeCallback(this, this, false));
        } else {
            Logger.info("CheckIdentityActivity", "Unsupported account type");
        }
    }

    /**
     * Copies the selection into the fields that getAuthCode, the login requests and both result
     * bundles read. It must run after every change to selectedIndex.
     */
    final void updateAuthAccount() {
        Logger.debug("CheckIdentityActivity", "updateAuthAccount");
        UserAccountInfo curAccount = (UserAccountInfo) this.accountList.get(this.selectedIndex);
        this.userAccount = curAccount.getUserAccount();
        this.accountType = curAccount.getAccountType();
        this.displayAccount = getDisplayAccount(curAccount);
    }

    /**
     * Without READ_SMS the box keeps its layout state and gets no click listener, so it cannot
     * start SMS reading.
     */
    private void initAgreePolicy(View authCodeDlg) {
        this.agreePolicyBox = ((CheckBox) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "agree_policy")));
        updateVerifyCodeHint();
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        if (CommonUtil.hasPermission(packageManager, Manifest.permission.READ_SMS, packageName)) {
            this.receiveMsgLayout = ((LinearLayout) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "receive_msg")));
            TextView protocolText = (TextView) authCodeDlg.findViewById(ResourceLoader.getViewId(this, "intro_agent"));
            this.agreePolicyBox.setChecked(true);
            protocolText.setText(getString(ResourceLoader.getStringId(this, "CS_read_verify_code")));
            updateReceiveMsgVisibility();
            this.agreePolicyBox.setOnClickListener(new EventHandler(this));
        }
    }

    /**
     * Watches the whole SMS content tree, descendants included. The permission is checked again
     * here because callbacks can call this method directly.
     */
    final void registerSmsObserver() {
        PackageManager packageManager = getPackageManager();
        String packageName = getPackageName();
        if (CommonUtil.hasPermission(packageManager, Manifest.permission.READ_SMS, packageName)) {
            Logger.info("CheckIdentityActivity", "has read sms permission, begin to register observer.");
            if (this.smsObserver != null) {
                getContentResolver().unregisterContentObserver(this.smsObserver);
            }
            this.smsObserver = (new SmsContentObserver(this, this.handler));
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this.smsObserver);
        } else {
            Logger.info("CheckIdentityActivity", "don't have read sms permission");
        }
    }

    /**
     * A list from the intent skips the server query. Otherwise the login path looks the accounts
     * up by user id, and the check path looks them up by user name and site.
     */
    private void startCheck() {
        if (this.accountList != null) {
            this.authMode = resolveAuthMode();
            verifyByAuthMode();
        } else if (isLogin) {
            requestAccountByUserId();
        } else {
            requestAccountByName();
        }
    }

    /**
     * Automatic retry is off, and the progress dialog can be cancelled while the account list is
     * loading.
     */
    private void requestAccountByUserId() {
        showProgressDialog((String) null);
        HttpRequest request = new GetUserAccountInfoRequest(this, this.userId, "1001", new Bundle());
        request.setAutoRetry(false);
        RequestManager.sendRequest(this, request, this.userName, wrapCallback(new AccountQueryCallback(this, this)));
        setProgressCancelable(true);
    }

    private void requestAccountByName() {
        showProgressDialog((String) null);
        HttpRequest request = new GetUserAccountInfoByNameRequest(this, this.userName, this.siteId);
        request.setAutoRetry(false);
        RequestManager.sendRequest(this, request, this.userName, wrapCallback(new AccountQueryCallback(this, this)));
        setProgressCancelable(true);
    }

    private void setDialogButtons(CustomAlertDialog dialog) {
        if (dialog != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(ResourceLoader.getStringId(this, "CS_next")), new NextClickListener(this, dialog));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(ResourceLoader.getStringId(this, "CS_check_identity_btn_cancel")), new DialogCancelClickListener(this, dialog));
        }
    }

    /**
     * A code is valid when it is not empty and the field shows no error. Both Next and the watcher
     * use this test.
     */
    final boolean isVerifyCodeValid() {
        boolean isValidCode = false;
        Logger.debug("CheckIdentityActivity", "checkParams");
        if ((this.verifyCodeEdit != null) && (this.verifyCodeEdit.getText() != null)) {
            String verifyCode = this.verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                Logger.debug("CheckIdentityActivity", "the verify code is null");
            } else if (!TextUtils.isEmpty(this.verifyCodeEdit.getError())) {
                Logger.debug("CheckIdentityActivity", "error is not null");
            } else {
                isValidCode = true;
            }
        }
        return isValidCode;
    }

    /**
     * The request gets the mapped type, "1" for email types and "2" for SMS types. An unknown type
     * sends no request and shows no progress, so the screen stays open.
     */
    final void checkAuthCode() {
        Logger.info("CheckIdentityActivity", "checkAuthCode");
        String type = getSmsAccountType(this.accountType);
        if (!TextUtils.isEmpty(type)) {
            showProgressDialog((String) null);
            RequestManager.sendRequest(this, new CheckAuthCodeRequest(this, this.userAccount, getSmsAccountType(this.accountType), this.verifyCodeEdit.getText().toString(), this.siteId), getAccountNameForUser(this.userId), wrapCallback(new AuthCodeCheckCallback(this, this)));
        }
    }

    // Maps "1"/"5" to "1" and "2"/"6" to "2"; other types give null.
    private String getSmsAccountType(String accountTypeTmp) {
        String smsAccountType = null;
        if (!TextUtils.isEmpty(accountTypeTmp)) {
            if ((accountTypeTmp.equals("1")) || (accountTypeTmp.equals("5"))) {
                smsAccountType = "1";
            } else if ((accountTypeTmp.equals("2")) || (accountTypeTmp.equals("6"))) {
                smsAccountType = "2";
            } else {
                Logger.info("CheckIdentityActivity", "ERROR ACCT TYPE:" + accountTypeTmp);
            }
        }
        return smsAccountType;
    }

    /**
     * Uses the same keys as buildResultIntent, so callers read the code and the password results
     * the same way. AUTH_PWDORCODE holds the code as typed, not trimmed.
     */
    final Bundle buildAuthBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("AUTH_MODE", this.authMode);
        bundle.putString("AUTH_PWDORCODE", this.verifyCodeEdit.getText().toString());
        bundle.putString("AUTH_USER_ACCOUNT", this.userAccount);
        bundle.putString("AUTH_ACCOUNT_TYPE", this.accountType);
        return bundle;
    }

    /**
     * Kept in accountList order, so a popup position is also an index into accountList.
     */
    private ArrayList buildAccountDisplayList() {
        ArrayList displayList = new ArrayList(this.accountList.size());
        for (int i = 0; i < this.accountList.size(); i++) {
            UserAccountInfo curAccount = (UserAccountInfo) this.accountList.get(i);
            displayList.add(getDisplayAccount(curAccount));
        }
        return displayList;
    }

    /**
     * The boolean given to formatAccountName is the isLogin flag; both branches format the same
     * account value.
     */
    private String getDisplayAccount(UserAccountInfo accountInfo) {
        if (this.isLogin) {
            return StringUtil.formatAccountName(accountInfo.getUserAccount(), true);
        }
        return StringUtil.formatAccountName(accountInfo.getUserAccount(), false);
    }

    // Bound accounts allow an auth code check, otherwise the password is asked for.
    final AuthMode resolveAuthMode() {
        return this.accountList.isEmpty() ? AuthMode.PASSWORD : AuthMode.AUTHCODE;
    }

    /**
     * Only RESULT_OK (-1) from the password launch (2001) is rebuilt into the auth bundle. Any
     * other result and data are passed on unchanged, and the activity always finishes.
     */
    @Override
    protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent result = data;
        if (-1 == resultCode && requestCode == 2001) {
            result = buildResultIntent(data);
        }
        setResult(resultCode, result);
        finish();
    }

    /**
     * Expects non-null data from the password activity. A fingerprint result with tempST becomes
     * the encrypted "fingerST=" form, and a password result is passed on as given. With neither,
     * AUTH_PWDORCODE is null, and with no extras the returned intent is empty.
     */
    private Intent buildResultIntent(Intent data) {
        Logger.info("CheckIdentityActivity", "getResultAfterChkPasswd");
        Intent resultIntent = new Intent();
        String password = null;
        Bundle intentBundle = data.getExtras();
        Bundle bundle = data.getExtras();
        if (intentBundle != null) {
            String verifyType = intentBundle.getString("verifyType");
            if (("verifyFinger".equals(verifyType)) && (intentBundle.containsKey("tempST"))) {
                String tempST = intentBundle.getString("tempST");
                password = EncryptUtil.encrypt(this, "fingerST=" + tempST);
            } else if (intentBundle.containsKey("password")) {
                password = intentBundle.getString("password");
            }
        }
        if (bundle != null) {
            bundle.putString("AUTH_PWDORCODE", password);
            bundle.putString("AUTH_USER_ACCOUNT", this.userAccount);
            bundle.putString("AUTH_ACCOUNT_TYPE", this.accountType);
            bundle.putSerializable("AUTH_MODE", this.authMode);
            resultIntent.putExtras(bundle);
        }
        return resultIntent;
    }

    /**
     * Expects a non-null type, because equals is called on the argument.
     */
    protected boolean isSmsAccountType(String accountTypetmp) {
        if ((accountTypetmp.equals("2")) || (accountTypetmp.equals("6"))) {
            return true;
        }

        return false;
    }

    protected boolean isEmailAccountType(String accountTypetmp) {
        if ((accountTypetmp.equals("1")) || (accountTypetmp.equals("5"))) {
            return true;
        }

        return false;
    }

    /**
     * The login path sends the phone account itself as the account name, and the check path sends
     * userName.
     */
    protected void requestAuthCodeByPhone(String accountTmp, RequestCallback callback) {
        Logger.debug("CheckIdentityActivity", "getAuthCodeByPhone");
        String accountName = resolveAccountName(accountTmp);
        HttpRequest request = new GetSmsAuthCodeRequest(this, accountName, accountTmp, getSmsTypeForAuth(), this.accountTypeExtra, this.siteId);
        request.setSiteId(this.siteId);
        RequestManager.sendRequest(this, request, this.userName, wrapCallback(callback));
    }

    private String resolveAccountName(String accountName) {
        return isLogin ? accountName : this.userName;
    }

    /**
     * The value sent depends only on isLogin, and the SMS and email requests use the same pair.
     */
    private String getSmsTypeForAuth() {
        return this.isLogin ? "3" : "6";
    }

    private String getEmailTypeForAuth() {
        return this.isLogin ? "3" : "6";
    }

    /**
     * Email requests carry userId and the local account name for userId, not userName as the phone
     * path does.
     */
    protected void requestAuthCodeByEmail(String accountTmp, RequestCallback callback) {
        HttpRequest request = new GetEmailAuthCodeRequest(this, this.userId, accountTmp, getEmailTypeForAuth());
        request.setSiteId(this.siteId);
        RequestManager.sendRequest(this, request, getAccountNameForUser(this.userId), wrapCallback(callback));
    }

    /**
     * The code and the selected account are trimmed before they are sent, and the third-party open
     * id is passed where other requests pass the user name.
     */
    final void submitThirdLogin() {
        String inputtedCode = this.verifyCodeEdit.getText().toString().trim();
        ThirdAccountLoginRequest request = new ThirdAccountLoginRequest(this, this.accountTypeExtra, this.thirdOpenId, this.thirdOpenAt, this.thirdRequestTokenType, 1, inputtedCode, this.accountType, this.userAccount.trim());
        ThirdLoginCallback callback = new ThirdLoginCallback(this, this);
        RequestManager.sendRequest(this, request, this.thirdOpenId, wrapCallback(callback));
        showProgressDialog(getString(ResourceLoader.getStringId(this, "CS_logining_message")));
    }

    /**
     * Needs a non-null userName, because it is trimmed. The site id and country code go in the
     * extras bundle, and a third-party account marks the request with setChinaThirdAccountLogin.
     */
    final void submitHwAccountLogin() {
        Bundle extras = new Bundle();
        extras.putBoolean("needActivateVip", false);
        extras.putString("countryIsoCode", this.countryIsoCode);
        String hwClientId = ResourceIds.getInstance().getClientId();
        extras.putInt("siteId", this.siteId);
        extras.putString("countryIsoCode", this.countryIsoCode);
        HttpRequest request = new AuthCodeLoginRequest(this, this.userName.trim(), hwClientId, this.requestTokenType, this.verifyCodeEdit.getText().toString().trim(), this.userAccount.trim(), this.accountType, extras);
        HwAccountLoginCallback callback = new HwAccountLoginCallback(this, this);
        if (this.thirdAccountType) {
            Logger.info("CheckIdentityActivity", "isChinaThirdAccountLogin");
            request.setChinaThirdAccountLogin(true);
        }
        RequestManager.sendRequest(this, request, this.userName, wrapCallback(callback));
        showProgressDialog(getString(ResourceLoader.getStringId(this, "CS_logining_message")));
    }

    /**
     * Stops reading SMS once the screen is hidden; onResume does not register the observer again.
     */
    @Override
    protected void onStop() {
        Logger.info("CheckIdentityActivity", "onStop");
        if (this.smsObserver != null)
        getContentResolver().unregisterContentObserver(this.smsObserver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies inside the Huawei ID app only, on a check (not a login) while an account is already
     * logged in, for plain entries with no manager, bind, third-party or st relogin flags (a
     * manager relogin still counts). The "com.huawei.android.ds" caller then gets result code 1 at
     * once, and every other caller sees a dialog whose dismissal cancels.
     */
    @Override
    protected void onResume() {
        Logger.info("CheckIdentityActivity", "onResume");
        super.onResume();
        String packageName = getPackageName();
        if (("com.huawei.hwid".equals(packageName)) && (CommonUtil.hasLoggedInAccount(this)) && (!this.isLogin) && ((!this.isFromManager) || (this.isFromManagerRelogin)) && (!this.bindNewHwAccount) && (!this.thirdAccountType) && (!this.isStRelogin)) {
            if ("com.huawei.android.ds".equals(this.requestTokenType)) {
                setResult(1);
                finish();
            } else {
                String dlgMsg = getString(ResourceLoader.getStringId(this, "CS_account_exists"));
                showAccountExistsDialog(dlgMsg);
            }
        }
    }

    /**
     * The dialog is not cancelable through the builder flag, and closing it in any way cancels the
     * check.
     */
    protected void showAccountExistsDialog(String message) {
        Logger.info("CheckIdentityActivity", "hwid has logined account");
        AlertDialog.Builder builder = UiUtil.createAlertBuilder(this, ResourceLoader.getStringId(this, "CS_title_tips"), message, false);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DismissListener(this));
        addManagedDialog(alertDialog);
        alertDialog.show();
    }

    /**
     * The next button takes clicks only while the entered code is valid.
     */
    static final class VerifyCodeWatcher implements TextWatcher {
        private final CheckIdentityActivity activity;

        VerifyCodeWatcher(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        /**
         * Runs after each edit, including text set by the SMS handler. It does nothing before the
         * dialog exists or while Next is missing.
         */
        @Override
        public void afterTextChanged(Editable text) {
            Button next = activity.authCodeDialog == null ? null
                    : activity.authCodeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (next != null) {
                next.setEnabled(activity.isVerifyCodeValid());
            }
        }
    }

    /**
     * Each tap sends a new code request for whichever account is selected at that moment.
     */
    static final class RetrieveClickListener implements View.OnClickListener {
        private final CheckIdentityActivity activity;

        RetrieveClickListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.getAuthCode();
        }
    }

    /**
     * Puts a code read from a received SMS into the code field.
     */
    static final class ApkInstallerImpl extends Handler {
        private final CheckIdentityActivity activity;

        ApkInstallerImpl(CheckIdentityActivity activity) {
            // The main looper is used, so the code field can be set directly even when the
            // observer reports from another thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Setting the text fires VerifyCodeWatcher, so a read code also enables Next.
            if (msg.what == SmsContentObserver.MSG_AUTH_CODE && activity.verifyCodeEdit != null) {
                activity.verifyCodeEdit.setText((String) msg.obj);
            }
        }
    }

    /**
     * Set as the first cancel button handler; any tap returns the cancel result.
     */
    static final class CancelClickListener implements DialogInterface.OnClickListener {
        private final CheckIdentityActivity activity;

        CancelClickListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.cancel();
        }
    }

    /**
     * A back-key cancel of the code dialog also ends the check as cancelled.
     */
    static final class CancelListener implements DialogInterface.OnCancelListener {
        private final CheckIdentityActivity activity;

        CancelListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.cancel();
        }
    }

    /**
     * Opens the account popup under the tapped button.
     */
    static final class AccountSelectClickListener implements View.OnClickListener {
        private final CheckIdentityActivity activity;

        AccountSelectClickListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.showAccountListPopWindow(view);
        }
    }

    /**
     * The picked account becomes the one the code goes to.
     */
    static final class AccountItemClickListener implements AdapterView.OnItemClickListener {
        private final CheckIdentityActivity activity;

        AccountItemClickListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index must be set first, because the three update calls below read it.
            activity.selectedIndex = position;
            activity.selectAccountButton.setText((CharSequence) parent.getItemAtPosition(position));
            activity.updateAuthAccount();
            activity.updateVerifyCodeHint();
            activity.updateReceiveMsgVisibility();
            activity.accountPopup.dismiss();
        }
    }

    /**
     * The agree box turns reading the code from SMS on or off.
     */
    static final class EventHandler implements View.OnClickListener {
        private final CheckIdentityActivity activity;

        EventHandler(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Unchecking unregisters the observer and clears the field, so a later check registers
            // a fresh one.
            if (activity.agreePolicyBox.isChecked()) {
                activity.registerSmsObserver();
            } else if (activity.smsObserver != null) {
                activity.getContentResolver().unregisterContentObserver(activity.smsObserver);
                activity.smsObserver = null;
            }
        }
    }

    /**
     * A valid code checks the identity, or logs in when the screen is a login step.
     */
    static final class NextClickListener implements DialogInterface.OnClickListener {
        private final CheckIdentityActivity activity;
        private final CustomAlertDialog dialog;

        NextClickListener(CheckIdentityActivity activity, CustomAlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // An invalid code leaves the dialog open and sends nothing.
            if (!activity.isVerifyCodeValid()) {
                return;
            }
            // isLogin is tested first, so thirdLoginTwoStep matters only on the login path.
            if (!activity.isLogin) {
                activity.checkAuthCode();
            } else if (activity.thirdLoginTwoStep) {
                activity.submitThirdLogin();
            } else {
                activity.submitHwAccountLogin();
            }
            // The dialog is closed after the request is sent; a progress dialog or the callback
            // takes over from here.
            dialog.dismiss();
        }
    }

    /**
     * Closes the code dialog before the activity finishes with the cancel result.
     */
    static final class DialogCancelClickListener implements DialogInterface.OnClickListener {
        private final CheckIdentityActivity activity;
        private final CustomAlertDialog dialog;

        DialogCancelClickListener(CheckIdentityActivity activity, CustomAlertDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialog.dismiss();
            activity.cancel();
        }
    }

    /**
     * Used by the account-exists dialog: closing it in any way cancels.
     */
    static final class DismissListener implements DialogInterface.OnDismissListener {
        private final CheckIdentityActivity activity;

        DismissListener(CheckIdentityActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.cancel();
        }
    }

    /**
     * An answer of the account server; a failure ends the check as cancelled.
     */
    abstract static class CheckCallback extends RequestCallback {
        final CheckIdentityActivity activity;

        CheckCallback(CheckIdentityActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onFail(Bundle result) {
            Logger.info("CheckIdentityActivity", getClass().getSimpleName() + " failed");
            activity.cancel();
        }

        /**
         * Result code RESULT_OK with the given bundle as extras, after which the activity
         * finishes.
         */
        final void finishWith(Bundle result) {
            activity.setResult(RESULT_OK, new Intent().putExtras(result));
            activity.finish();
        }
    }

    /**
     * The accounts bound to the user decide how the identity is checked.
     */
    static final class AccountQueryCallback extends CheckCallback {
        AccountQueryCallback(CheckIdentityActivity activity, Context context) {
            super(activity, context);
        }

        @Override
        public void onSuccess(Bundle result) {
            // A response without the list cancels. An empty list goes on to the password path
            // through resolveAuthMode.
            activity.accountList = result.getParcelableArrayList("userinfolist");
            if (activity.accountList == null) {
                activity.cancel();
                return;
            }
            activity.authMode = activity.resolveAuthMode();
            activity.verifyByAuthMode();
        }
    }

    static final class AuthCodeCheckCallback extends CheckCallback {
        AuthCodeCheckCallback(CheckIdentityActivity activity, Context context) {
            super(activity, context);
        }

        @Override
        public void onSuccess(Bundle result) {
            // The server response is not passed on; the result holds the auth mode, the code as
            // typed and the selected account.
            finishWith(activity.buildAuthBundle());
        }
    }

    /**
     * A code sent by SMS is read from the SMS store once the user agreed to it.
     */
    static final class AuthCodeCallback extends CheckCallback {
        private final boolean bySms;

        AuthCodeCallback(CheckIdentityActivity activity, Context context, boolean bySms) {
            super(activity, context);
            this.bySms = bySms;
        }

        @Override
        public void onSuccess(Bundle result) {
            // Email codes never start SMS reading, and SMS codes start it only while the agree box
            // is checked.
            if (bySms && activity.agreePolicyBox != null && activity.agreePolicyBox.isChecked()) {
                activity.registerSmsObserver();
            }
        }
    }

    static final class ThirdLoginCallback extends CheckCallback {
        ThirdLoginCallback(CheckIdentityActivity activity, Context context) {
            super(activity, context);
        }

        /**
         * The third-party login response is passed to the caller unchanged.
         */
        @Override
        public void onSuccess(Bundle result) {
            finishWith(result);
        }
    }

    static final class HwAccountLoginCallback extends CheckCallback {
        HwAccountLoginCallback(CheckIdentityActivity activity, Context context) {
            super(activity, context);
        }

        /**
         * The Huawei ID login response is passed to the caller unchanged.
         */
        @Override
        public void onSuccess(Bundle result) {
            finishWith(result);
        }
    }
}
