/*
 * Static helpers shared by the app's screens: display and bar metrics, night and dark theme
 * checks, status and navigation bar styling, text and button scaling, dialog sizing and dialog
 * text, package, version and metadata lookups, and a network check. Many methods take a Context,
 * View or Activity and, when it is null, return a neutral value (0, false, 1, an empty string) or
 * do nothing. Several others take no Context and read the application Context held by
 * BackupAppManager instead. The layout adjusters post their work to the view's queue, so it runs
 * after the view has been measured. getDialogSize returns its result and also stores it in the
 * shared sDialogSize field.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.BidiFormatter;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.clone.activity.receiver.IOSTransferActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.log.Logger2;

import app.resources.BackupAppManager;
import app.resources.ColorRes;
import app.resources.Dimens;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringResources;

import app.backup2.FormatUtils;
import app.backup2.LocaleUtils;

import app.util2.TabletResolver;

import app.util3.NumberParser;
import app.util3.VersionUtils;

import app.system.SystemProperties2;

import app.clone2.DataCache;

import app.region.RegionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UI helpers.
 */
public abstract class UiUtil {
    /**
     * Read once, when the class is loaded, with an empty string when the property is unset;
     * isProductPrefixMatch treats an empty name as no match.
     */
    public static final String PRODUCT_NAME = SystemProperties2.getString("ro.product.name", "");
    /**
     * Each entry is tested with startsWith against PRODUCT_NAME; a name matches if it begins with
     * any one of them.
     */
    public static final String[] PRODUCT_PREFIXS = {"PXX-", "PCE-"};
    private static final String TAG = "UiUtil";
    /**
     * Serves both as the whole fallback result of getVersionName and as the prefix it puts before
     * a found version name.
     */
    private static final String VERSION_NOT_FOUND = "PhoneClone";
    /**
     * Replaced by a new instance on every getDialogSize call, so it always holds the most recent
     * result, including the fixed one built for a null activity.
     */
    public static DialogSize sDialogSize;
    /**
     * Written only by setDarkMode and read by isDarkMode; it is an app-held flag and is not
     * derived from the system uiMode that isNightMode and isDarkTheme read.
     */
    public static boolean sIsDarkMode = false;

    /**
     * Backed by a single worker thread, so tasks submitted here run one at a time, in the order
     * they were submitted.
     */
    public static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Width in physical pixels of the default display; for a null context getDisplayMetrics2
     * returns fresh metrics, so the result is 0.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics2(context).widthPixels;
    }

    /**
     * getScreenWidthByDp
     *
     * @param context context
     * @return result
     */
    public static int getScreenWidthByDp(Activity context) {
        // Converts the default display's pixel width to dp by dividing by density; e.g. 1080 px at
        // density 2.75 gives (int) 392.7 = 392. A null context or missing WindowManager gives 0.
        WindowManager windowManager;
        int widthDp = 0;

        if (context == null) {
            Logger2.error(TAG, "getScreenWidthByDp context is null");
            return 0;
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (windowManager == null) {
            return 0;
        }

        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The division runs only when density is not near zero, so a zero density leaves widthDp
        // at 0 instead of dividing by zero.
        if (Math.abs(density - 0.0F) >= 1e-06F) {
            widthDp = (int) (widthPixels / density);
        }
        return widthDp;
    }

    /**
     * getSplitRatio
     *
     * @param activity activity
     * @return result
     */
    public static float getSplitRatio(Activity activity) {
        // Returns the right pane's share of the two split-mode dimensions; e.g. left 360 and right
        // 840 give 840 / 1200 = 0.7. A null activity yields 1.0, the whole width, which is also
        // what getDialogSize uses as a scale factor.
        if (activity == null) {
            return 1.0f;
        }
        float left = activity.getResources().getDimension(Dimens.spitmode_left);
        float right = activity.getResources().getDimension(Dimens.spitmode_right);
        return right / (left + right);
    }

    /**
     * Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0 when
     * it is not found, so the height then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        if (context == null) {
            Logger2.error(TAG, "getStatusBarHeight context is null");
            return 0;
        }

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * getSuggestedTextColor
     *
     * @param context Context
     * @param flag    integer
     * @return color
     */
    public static int getSuggestedTextColor(Context context, int flag) {
        // The result starts as the emui_color_bg resource and changes only when
        // WidgetBuilder.isEmui40() holds: flag 1 picks the dark title color and flag 0 the light
        // one, each only if that resource exists in androidhwext. Any other flag value keeps the
        // starting color.
        if (context == null) {
            return 0;
        }
        // default color
        Resources resources = context.getResources();
        int textColor = resources.getColor(ColorRes.emui_color_bg);
        if (!WidgetBuilder.isEmui40()) {
            return textColor;
        }

        if (flag == 1) {
            int idColorDark = resources.getIdentifier("emui_action_bar_title_text_color", "color", "androidhwext");
            if (idColorDark > 0) {
                // color exist
                textColor = resources.getColor(idColorDark);
            }
        } else if (flag == 0) {
            int idColorLight = resources.getIdentifier("emui_action_bar_title_text_color_light", "color", "androidhwext");
            // getIdentifier returns 0, never a negative id, for a missing resource, so the theme
            // fallback below is the usual path when the light color is absent.
            if (idColorLight > 0) {
                // color exist
                textColor = resources.getColor(idColorLight);
            } else if (idColorLight == 0) {
                // id does not exist, fall back to the theme's primary text color
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(
                    Resources.getSystem().getIdentifier("textColorPrimary", "attr", "android"),
                    outValue, true);
                // With resolveRefs true the attribute is followed through references, so data
                // holds the resolved color value of the theme's textColorPrimary.
                textColor = outValue.data;
            } else {
                Logger2.error(TAG, "getSuggestedTextColor idColorLight is not enable");
            }
        }
        return textColor;
    }

    /**
     * Reads this app's own versionCode through the application Context held by BackupAppManager;
     * if the package lookup throws, the logged result stays 0.
     */
    public static int getVersionCode() {
        Context context = BackupAppManager.getInstance().getApplication();
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getVersionCode error NameNotFoundException");
        }
        Logger2.infoWithArgs(TAG, "versionCode = ", versionCode);
        return versionCode;
    }

    /**
     * get version name
     *
     * @param context Context
     * @return version
     */
    public static String getVersionName(Context context) {
        // Returns "PhoneClone" followed directly by versionName; e.g. versionName "12.1.0" gives
        // "PhoneClone12.1.0". A null context, a missing package or a null PackageInfo gives
        // "PhoneClone" alone.
        if (context == null) {
            return VERSION_NOT_FOUND;
        }

        try {
            PackageInfo pi = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null) {
                String version = pi.versionName;
                return VERSION_NOT_FOUND + version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getVersionName error NameNotFoundException");
        }
        return VERSION_NOT_FOUND;
    }

    /**
     * hide bottom ui menu
     *
     * @param window Window
     */
    public static void hideBottomUiMenu(Window window) {
        if (window == null) {
            Logger2.error(TAG, "hideBottomUiMenu window is null");
            return;
        }

        // The flags are OR-ed into the current visibility, so bits already set on the decor view
        // stay set; IMMERSIVE_STICKY lets a swipe show the bar briefly while the hide flag stays
        // in place.
        View decorView = window.getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Returns the flag set by setDarkMode; false until that has been called with true.
     */
    public static boolean isDarkMode() {
        return sIsDarkMode;
    }

    /**
     * Masks the night bits of the application's configuration; only UI_MODE_NIGHT_YES gives true,
     * while NIGHT_NO and NIGHT_UNDEFINED give false.
     */
    public static boolean isNightMode() {
        Configuration configuration = BackupAppManager.getInstance().getApplication().getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * supportsNewEmui
     *
     * @return true:supports
     */
    public static boolean supportsNewEmui() {
        // All three conditions must hold: isEmuiDevice, an API level above P (so Q or later), and
        // an EMUI_SDK_INT of at least 25.
        Context context = BackupAppManager.getInstance().getApplication();
        return BackupUtils.isEmuiDevice(context) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
            && BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * Check whether it is a dark mode .
     */
    public static boolean isDarkTheme() {
        // Where isEmuiDevice holds and the API is Q or above, dark means bit 5 is 0 and bit 6 is 1
        // by getUiModeBit, or the persist.deep.theme_0 property is "dark"; everywhere else only
        // that property decides. Example: uiMode 0x21 is binary 100001, so bit 5 (0x10) is 0 and
        // bit 6 (0x20) is 1, giving dark. Calling equals on the literal keeps a null property from
        // throwing.
        Context context = BackupAppManager.getInstance().getApplication();
        boolean isDark = false;
        if (BackupUtils.isEmuiDevice(context) && VersionUtils.isApiQOrAbove()) {
            int uiMode = context.getResources().getConfiguration().uiMode;
            Logger2.debug(TAG, "uiMode toBinaryString=", Integer.toBinaryString(uiMode));
            // bit5 value =0 and bit6 value =1 dark mode
            int uiMode5 = getUiModeBit(uiMode, 5);
            int uiMode6 = getUiModeBit(uiMode, 6);
            Logger2.debug(TAG, "uiModeIndex5=", uiMode5, ";uiModeIndex6=", uiMode6);
            isDark = (uiMode5 == 0 && uiMode6 == 1) || "dark".equals(SystemProperties2.get("persist.deep.theme_0"));
        } else {
            isDark = "dark".equals(SystemProperties2.get("persist.deep.theme_0"));
        }
        return isDark;
    }

    /**
     * is Android P or later
     *
     * @return boolean
     */
    public static boolean isAndroidPOrLater() {
        // True only on isEmuiDevice devices whose SDK level is P or later, or whose release string
        // is exactly "P".
        Context context = BackupAppManager.getInstance().getApplication();
        return BackupUtils.isEmuiDevice(context) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            || "P".equals(Build.VERSION.RELEASE));
    }

    /**
     * check feature is enable or not
     *
     * @return boolean true:enable false: disable
     */
    public static boolean isFeatureEnabled(Context context) {
        // The context argument is not read; the answer comes entirely from
        // RegionUtils.isEnabled().
        return RegionUtils.isEnabled();
    }

    /**
     * 判断网络是否有效
     *
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing ConnectivityManager gives false. From M on, connected means
        // the active network carries NET_CAPABILITY_VALIDATED, so a network that is up but failed
        // validation counts as not connected; before M, any network in the CONNECTED state is
        // enough.
        ConnectivityManager connectivityManager =
            (context == null) ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Logger2.warn(TAG, "couldn't get connectivity manager");
            return false;
        }
        boolean isActive = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // A null capabilities result, e.g. when there is no active network, counts as not
            // connected.
            isActive = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo[] networkArray = connectivityManager.getAllNetworkInfo();
            if (networkArray == null) {
                return isActive;
            }
            for (NetworkInfo info : networkArray) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    isActive = true;
                    break;
                }
            }
        }
        return isActive;
    }

    /**
     * True on isEmuiDevice devices when ro.config.hw_tint is set or the API level is above P;
     * setStatusBarNavigationBarColor uses this to pick between its two styling paths.
     */
    public static boolean isHwTintEnabled() {
        Context context = BackupAppManager.getInstance().getApplication();
        return BackupUtils.isEmuiDevice(context)
            && (SystemProperties2.getBoolean("ro.config.hw_tint", false) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P);
    }

    /**
     * is phone version lower
     *
     * @param remoteVersion string
     * @param compareCode   int
     * @return boolean true:lower false:not lower
     */
    public static boolean isVersionLower(String remoteVersion, int compareCode) {
        // Only the first dot-separated segment is compared with compareCode; e.g. "9.1.2" against
        // 10 parses 9, and 9 < 10 gives true, while "10.0" gives false. An empty version or a
        // compareCode of 0 or less gives false.
        if (TextUtils.isEmpty(remoteVersion) || compareCode <= 0) {
            return false;
        }
        String[] remoteArray = remoteVersion.split("\\.");
        if (remoteArray.length > 0 && NumberParser.parseInt(remoteArray[0]) < compareCode) {
            return true;
        }
        return false;
    }

    /**
     * both productName and productPrefixs is not empty and productName
     * StartsWith any one of productPrefixs
     *
     * @return true is match
     */
    public static boolean isProductPrefixMatch() {
        // The name is logged before the test, so every call writes one log line even when the name
        // is empty.
        Logger2.infoWithArgs(TAG, "productName: ", PRODUCT_NAME);
        if (TextUtils.isEmpty(PRODUCT_NAME)) {
            return false;
        }

        for (String prefix : PRODUCT_PREFIXS) {
            if (PRODUCT_NAME.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * both IS_TABLET is true and ProductPrefix is Match is true
     *
     * @return true is match
     */
    public static boolean isSpecialDevice() {
        // Both must hold: TabletResolver.IS_TABLET and a PRODUCT_NAME that starts with one of
        // PRODUCT_PREFIXS.
        return TabletResolver.IS_TABLET && isProductPrefixMatch();
    }

    /**
     * return whether the split display mode reach the min size
     *
     * @param activity activity
     * @return whether the split display mode reach the min size
     */
    public static boolean isReachSplitSize(Activity activity) {
        // Loads android.app.HwActivitySplitterImpl by name through the activity's class loader,
        // calls its static getDefault(activity, false) and then reachSplitSize() on the object it
        // returns. Any exception along the way is logged and the result stays false, so callers
        // get false wherever the class or methods are absent.
        boolean bReach = false;
        if (activity == null) {
            return false;
        }

        try {
            ClassLoader classLoader = activity.getClassLoader();
            if (classLoader != null) {
                Class<?> clazz = classLoader.loadClass("android.app.HwActivitySplitterImpl");
                Method method = clazz.getMethod("getDefault", Activity.class, boolean.class);
                // getDefault is static, so the receiver passed to invoke (here the Class object)
                // is ignored.
                Object activitySplitterImpl = method.invoke(clazz, activity, false);
                Method reachSplitSizeMethod = activitySplitterImpl.getClass().getMethod("reachSplitSize");
                // If reachSplitSize returns null, the unboxing throws a NullPointerException,
                // which the last catch logs as an unknown exception, leaving false.
                bReach = (Boolean) reachSplitSizeMethod.invoke(activitySplitterImpl);
            }
        } catch (ClassNotFoundException exception) {
            Logger2.error(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException exception) {
            Logger2.error(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException exception) {
            Logger2.error(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException exception) {
            Logger2.error(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException exception) {
            Logger2.error(TAG, "InvocationTargetException");
        } catch (Exception exception) {
            Logger2.error(TAG, "Unknown Exception");
        }

        return bReach;
    }

    /**
     * Nothing changes at API 23 or above, or for a null argument. Below API 23 the button drawable
     * ends up transparent, because it is set after applyCheckBoxDrawable, and clone_btn_check_blue
     * is drawn as the background instead.
     */
    public static void setCheckBoxStyle(CheckBox checkBox, Context context) {
        if (checkBox != null && context != null && Build.VERSION.SDK_INT < 23) {
            applyCheckBoxDrawable(checkBox, context);
            checkBox.setButtonDrawable(context.getResources().getDrawable(android.R.color.transparent));
            checkBox.setBackground(
                context.getResources().getDrawable(DrawableIds.clone_btn_check_blue));
        }
    }

    /**
     * show progress bar
     *
     * @param activity         Activity
     * @param normalResourceId integer
     * @param reservedId       integer
     * @return Rprogressbar
     */
    public static ProgressBar showProgressBar(Activity activity, int normalResourceId, int reservedId) {
        // Below API 23 the bar with reservedId is looked up, otherwise the one with
        // normalResourceId; the found bar is made visible and returned. A null activity returns
        // null.
        if (activity == null) {
            return null;
        }
        ProgressBar progressBar = null;
        if (Build.VERSION.SDK_INT < 23) {
            progressBar = (ProgressBar) ViewUtils.findActivityView(activity, reservedId);
        } else {
            progressBar = (ProgressBar) ViewUtils.findActivityView(activity, normalResourceId);
        }
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    /**
     * show progress bar
     *
     * @param view             view
     * @param normalResourceId integer
     * @param reservedId       integer
     * @return Rprogressbar
     */
    public static ProgressBar showProgressBarInView(View view, int normalResourceId, int reservedId) {
        // Same choice of id as showProgressBar, but the bar is searched among the children of the
        // given view instead of the activity.
        if (view == null) {
            return null;
        }
        ProgressBar progressBar = null;
        if (Build.VERSION.SDK_INT < 23) {
            progressBar = (ProgressBar) ViewUtils.findChildView(view, reservedId);
        } else {
            progressBar = (ProgressBar) ViewUtils.findChildView(view, normalResourceId);
        }
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    /**
     * Looks up btn_check_emui_ignore in androidhwext; getIdentifier returns 0 when it is absent,
     * and the checkbox then keeps its current button drawable.
     */
    public static void applyCheckBoxDrawable(CheckBox checkBox, Context context) {
        if (checkBox == null || context == null) {
            Logger2.error(TAG, "processingCheckBox checkBox or context is null");
            return;
        }

        int id = context.getResources().getIdentifier("btn_check_emui_ignore", "drawable", "androidhwext");
        if (id != 0) {
            checkBox.setButtonDrawable(context.getResources().getDrawable(id, context.getTheme()));
        }
    }

    /**
     * set view alphe value
     *
     * @param view  view
     * @param value alpha
     */
    public static void setViewAlpha(View view, float value) {
        if (view != null) {
            view.setAlpha(value);
        }
    }

    /**
     * Passes the same textScale to setButtonTextScale for each button in turn; that method skips a
     * null button and does nothing for a null context.
     */
    public static void setButtonsTextScale(Context context, float textScale, HwButton... button) {
        for (HwButton hwButton : button) {
            setButtonTextScale(hwButton, context, textScale);
        }
    }

    /**
     * adjust all buttons layout
     *
     * @param view          View
     * @param buttonId      integer
     * @param leftBtn       button
     * @param rightBtn      button
     */
    public static void adjustButtonsLayout(Context context, View view, int buttonId, HwButton leftBtn, HwButton rightBtn) {
        // Posted so it runs after the view has been measured, which getMeasuredWidth below needs.
        // Both buttons must have LinearLayout params, or nothing changes.
        if (context == null || view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout layout = (LinearLayout) ViewUtils.findChildView(view, buttonId);
                int margin = context.getResources().getDimensionPixelOffset(Dimens.emui_dimens_element_horizontal_middle);
                ViewGroup.LayoutParams leftLayoutParams = leftBtn.getLayoutParams();
                ViewGroup.LayoutParams rightLayoutParams = rightBtn.getLayoutParams();
                LinearLayout.LayoutParams leftLinearLayoutParams = (leftLayoutParams instanceof LinearLayout.LayoutParams) ?
                    (LinearLayout.LayoutParams) leftLayoutParams : null;
                LinearLayout.LayoutParams rightLinearLayoutParams = (rightLayoutParams instanceof LinearLayout.LayoutParams) ?
                    (LinearLayout.LayoutParams) rightLayoutParams : null;
                if (leftLinearLayoutParams == null || rightLinearLayoutParams == null) {
                    return;
                }
                CharSequence leftText = leftBtn.getText();
                CharSequence rightText = rightBtn.getText();
                Paint leftPaint = leftBtn.getPaint();
                float rightWidth = rightBtn.getPaint().measureText(String.valueOf(rightText));
                float width = leftPaint.measureText(String.valueOf(leftText));
                // An empty left text skips the whole adjustment, which also keeps the
                // per-character division below from dividing by zero.
                if (leftText.length() > 0) {
                    // Average character width of the left text, rounded up; e.g. 300 px over 6
                    // characters is 50. The limit below is the left button's measured width minus
                    // both its paddings, the margin and that one character: 400 - (24 + 24 + 16 +
                    // 50) = 286.
                    int singleTextWidth = (int) Math.ceil(width / leftText.length());
                    float maxControlWidth = leftBtn.getMeasuredWidth() - (leftBtn.getPaddingStart()
                        + leftBtn.getPaddingEnd() + margin + singleTextWidth);
                    // Either text at or over the limit stacks the buttons vertically, split by the
                    // margin below the left button and above the right; the right text is measured
                    // against the left button's limit as well. Otherwise they sit side by side
                    // with the margin at their inner edges.
                    if (width >= maxControlWidth || rightWidth >= maxControlWidth) {
                        layout.setOrientation(LinearLayout.VERTICAL);
                        leftLinearLayoutParams.setMargins(0, 0, 0, margin);
                        rightLinearLayoutParams.setMargins(0, margin, 0, 0);
                        leftBtn.setLayoutParams(leftLinearLayoutParams);
                        rightBtn.setLayoutParams(rightLinearLayoutParams);
                    } else {
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        leftLinearLayoutParams.setMarginEnd(margin);
                        leftBtn.setLayoutParams(leftLinearLayoutParams);
                        rightLinearLayoutParams.setMarginStart(margin);
                        rightBtn.setLayoutParams(rightLinearLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * Scale 1.0 still divides by the system font scale in setButtonTextScale, so the size is
     * brought back to its value at font scale 1.
     */
    public static void resetButtonsTextScale(Context context, HwButton... button) {
        for (HwButton hwButton : button) {
            setButtonTextScale(hwButton, context, 1.0f);
        }
    }

    public static void adjustTextsLayoutMargins(Context context, LinearLayout layout, LinearLayout root,
                                                TextView title, TextView content) {
        // Unlike adjustButtonsLayout it measures nothing: once both views have LinearLayout
        // params, the layout is always made vertical, with title above content and padding_s
        // margins between them.
        if (context == null || layout == null) {
            return;
        }
        layout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams titleLayoutParams = title.getLayoutParams();
                ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
                LinearLayout.LayoutParams titleLinearParam = (titleLayoutParams instanceof LinearLayout.LayoutParams) ?
                    (LinearLayout.LayoutParams) titleLayoutParams : null;
                LinearLayout.LayoutParams contentLinearParam = (contentLayoutParams instanceof LinearLayout.LayoutParams) ?
                    (LinearLayout.LayoutParams) contentLayoutParams : null;
                if (titleLinearParam == null || contentLinearParam == null) {
                    return;
                }
                layout.setOrientation(LinearLayout.VERTICAL);
                int margin = context.getResources().getDimensionPixelOffset(Dimens.padding_s);
                titleLinearParam.setMargins(0, 0, 0, margin);
                contentLinearParam.setMargins(0, margin, 0, 0);
                title.setLayoutParams(titleLinearParam);
                content.setLayoutParams(contentLinearParam);
            }
        });
    }

    /**
     * The only writer of sIsDarkMode; isDarkMode reads what was set here last.
     */
    public static void setDarkMode(boolean isDarkMode) {
        UiUtil.sIsDarkMode = isDarkMode;
    }

    /**
     * Adjusts the layout of text views in a LinearLayout.
     * This method is executed asynchronously and modifies the layout of the provided text views
     * to be arranged vertically within the provided LinearLayout. It adjusts the margins of the text views
     * based on the device configuration.
     *
     * @param context The context in which the method is called.
     * @param layout  The LinearLayout in which the text views are placed.
     * @param button  The upper text view in the LinearLayout.
     * @param text    The lower text view in the LinearLayout.
     */
    public static void adjustTextViewLayout(Context context, LinearLayout layout, TextView button, TextView text) {
        // Same arrangement as adjustTextsLayoutMargins: the upper view gets a bottom margin and
        // the lower one a top margin, both padding_s, so the gap between them is twice padding_s,
        // e.g. 16 px when padding_s is 8 px. A null context or layout does nothing.
        if (context == null || layout == null) {
            return;
        }

        layout.post(new Runnable() {
            @Override
            public void run() {
                // Get the layout parameters for the text views
                ViewGroup.LayoutParams layoutParams4SessionText = button.getLayoutParams();
                ViewGroup.LayoutParams layoutParams4LimitText = text.getLayoutParams();

                // Convert the layout parameters to LinearLayout.LayoutParams if possible
                LinearLayout.LayoutParams linearLayoutsParams4SessionText =
                    (layoutParams4SessionText instanceof LinearLayout.LayoutParams)
                        ? (LinearLayout.LayoutParams) layoutParams4SessionText : null;
                LinearLayout.LayoutParams linearLayoutsParams4LimitText =
                    (layoutParams4LimitText instanceof LinearLayout.LayoutParams)
                        ? (LinearLayout.LayoutParams) layoutParams4LimitText : null;

                // If either of the layout parameters is not a LinearLayout.LayoutParams, do nothing
                if (linearLayoutsParams4SessionText == null || linearLayoutsParams4LimitText == null) {
                    return;
                }

                // Set the layout of the LinearLayout to be vertical
                layout.setOrientation(LinearLayout.VERTICAL);

                // Get the pixel value of the margin and set the margins of the text views
                int marginValue = context.getResources().getDimensionPixelOffset(Dimens.padding_s);
                linearLayoutsParams4SessionText.setMargins(0, 0, 0, marginValue);
                linearLayoutsParams4LimitText.setMargins(0, marginValue, 0, 0);

                // Apply the updated layout parameters to the text views
                button.setLayoutParams(linearLayoutsParams4SessionText);
                text.setLayoutParams(linearLayoutsParams4LimitText);
            }
        });
    }

    /**
     * method disableDefaultFocusHighlight
     *
     * @param view view
     */
    public static void disableDefaultFocusHighlight(View view) {
        if (view == null) {
            return;
        }

        // setDefaultFocusHighlightEnabled exists from API 26 (O) on; older versions keep their
        // default focus highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * This method method calculates the dialog size based on the current screen size.
     * If the activity is null, it returns a default dialog size.
     * If the activity is not null, it calculates the dialog size based on the screen height, width and margin.
     * The method also checks whether the current screen is in landscape mode and the split size has reached.
     * If so, it calculates the dialog size based on the split ratio and maximum screen size.
     * The calculated dialog size is then returned.
     *
     * @param activity The activity from which the dialog size is calculated.
     *                 If null, a default dialog size is returned.
     * @return The calculated {@link DialogSize} instance.
     */
    public static DialogSize getDialogSize(Activity activity) {
        // Check if the activity is null
        if (activity== null) {
            // If null, return a default dialog size
            sDialogSize = new DialogSize();
            // A null activity gets fixed values with no metrics read; height and margin are both
            // Math.round(228.0f), which is 228.
            sDialogSize.width = DialogSize.STYLE_FILL_FLAG;
            sDialogSize.style = DialogSize.GRAVITY_BOTTOM_FLAG;
            sDialogSize.gravity = DialogSize.WINDOW_HORIZONTAL_GRAVITY_FLAG;
            sDialogSize.height = Math.round(228.0f);
            sDialogSize.margin = Math.round(228.0f);
            return sDialogSize;
        }

        // Get the display metrics
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's metrics give the pixel sizes the computation below starts from.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float windowWidth;
        float windowHeight;

        // Check if the screen is in landscape mode and the split size has reached
        if (BaseActivity.isLandCapable() && isReachSplitSize(activity)) {
            // If so, calculate the dialog size based on the split ratio and maximum screen size
            float spitModeRatio = getSplitRatio(activity);
            // In split mode both sides are scaled by getSplitRatio; e.g. 1080 x 2340 with ratio
            // 0.7 gives windowWidth 1080 * 0.7 = 756 and windowHeight 2340 * 0.7 = 1638.
            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;
            // maxHeight becomes the shorter side and maxWidth the longer one, so portrait and
            // landscape yield the same values.
            maxHeight = maxWidth < maxHeight ? maxWidth : maxHeight;
            maxWidth = maxWidth > metrics.heightPixels ? maxWidth : metrics.heightPixels;
            windowWidth = maxHeight * spitModeRatio;
            windowHeight = maxWidth * spitModeRatio;
        } else {
            // If not, calculate the dialog size based on the current screen size
            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;
            maxHeight = maxWidth < maxHeight ? maxWidth : maxHeight;
            maxWidth = maxWidth > metrics.heightPixels ? maxWidth : metrics.heightPixels;
            // Without split mode, windowWidth is the shorter side and windowHeight the longer,
            // unscaled.
            windowWidth = maxHeight;
            windowHeight = maxWidth;
        }

        // Create a new DialogSize instance
        sDialogSize = new DialogSize();
        sDialogSize.width = DialogSize.STYLE_FILL_FLAG;
        sDialogSize.style = 4;

        // Calculate the margin
        int margin = dpToPx(activity, 0.0f);
        int padding = dpToPx(activity, 4.0f);

        // Set the dialog size properties
        sDialogSize.gravity = padding;
        float marginTotal = 2 * margin;
        int paddingCount = 3;
        float paddingTotal = padding * paddingCount;
        float divider = 4;
        // Space left after two margins and three paddings, divided by four and rounded; e.g. short
        // side 1080 with padding 12 gives (1080 - 0 - 36) / 4 = 261 for height, and long side 2340
        // gives (2340 - 36) / 4 = 576 for margin.
        sDialogSize.height = Math.round((windowWidth - marginTotal - paddingTotal) / divider);
        sDialogSize.margin = Math.round((windowHeight - marginTotal - paddingTotal) / divider);
        // Return the calculated dialog size
        return sDialogSize;
    }

    /**
     * Multiplies the current text size by textScale over the system font scale; e.g. font scale
     * 1.3, textScale 1.45 and a size of 52 px give 1.45 / 1.3 * 52, about 58 px. The size is read
     * after the call to h, and the result is passed to i.
     */
    public static void setButtonTextScale(HwButton button, Context context, float textScale) {
        if (context == null || button == null) {
            return;
        }
        button.h(0, 0, 0);
        float defaultTextSize = button.getTextSize();
        float textSize = (textScale / getFontScale(context)) * defaultTextSize;
        button.i(0, textSize);
    }

    /**
     * check app is installed or not
     *
     * @param context  Context
     * @param pkName   String
     * @return boolean true:installed false:uninstalled
     */
    public static boolean isPackageInstalled(Context context, String pkName) {
        // An empty package name or null context gives false; getApplicationInfo throws
        // NameNotFoundException for a package that is not installed, which also turns into false.
        if (TextUtils.isEmpty(pkName) || context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkName, 0);
            return appInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * set left or right margin of view
     *
     * @param view       View
     * @param margin     integer
     * @param isLeftHint boolean true:remainLeft false:remainRight
     */
    public static void setViewMargin(View view, int margin, boolean isLeftHint) {
        // Only the left margin (isLeftHint true) or the right one is replaced; the other three
        // keep their values. The params are changed in place, without setLayoutParams, so the new
        // margin is used when the view is next laid out.
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) ViewUtils.getLayoutParamsOf(view);
        if (linearParam == null) {
            return;
        }
        if (isLeftHint) {
            linearParam.setMargins(margin, linearParam.topMargin, linearParam.rightMargin, linearParam.bottomMargin);
        } else {
            linearParam.setMargins(linearParam.leftMargin, linearParam.topMargin, margin, linearParam.bottomMargin);
        }
    }

    /**
     * whether the newVersion is newer than oldVersion
     *
     * @param newVersion String
     * @param oldVersion String
     * @param wordCount  integer
     * @return boolean true:newer false：not newer
     */
    public static boolean isVersionNewer(String newVersion, String oldVersion, int wordCount) {
        // Both strings must split into exactly wordCount parts, or the result is false; e.g.
        // wordCount 3 with "2.1" gives false. Segments are compared as integers from the left and
        // the first difference decides: "2.1.0" against "2.0.9" gives true at the second segment.
        // A segment that is not a number gives false through the NumberFormatException catch.
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion) || wordCount <= 0) {
            return false;
        }
        String[] newversionNames = newVersion.split("\\.");
        String[] oldversionNames = oldVersion.split("\\.");
        if (newversionNames.length != wordCount || oldversionNames.length != wordCount) {
            return false;
        }
        try {
            for (int nameIndex = 0; nameIndex < wordCount; nameIndex++) {
                if (Integer.parseInt(newversionNames[nameIndex]) > Integer.parseInt(oldversionNames[nameIndex])) {
                    return true;
                }
                if (Integer.parseInt(newversionNames[nameIndex]) < Integer.parseInt(oldversionNames[nameIndex])) {
                    return false;
                }
                if (nameIndex == wordCount - 1) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            Logger2.info(TAG, "exception error NumberFormatException");
            return false;
        }
        return false;
    }

    /**
     * set activity status bar to immersive style
     *
     * @param activity Activity
     */
    public static void setStatusBarImmersive(Activity activity) {
        // Passes isActionBar true, so on the translucent path the content is padded below both the
        // status bar and the action bar.
        setStatusBarNavigationBarColor(activity, true);
    }

    /**
     * collapse status bar
     *
     * @param context Context
     */
    public static void collapseStatusBar(Context context) {
        // Gets the "statusbar" system service and calls its collapsePanels method through
        // reflection. Every failure, including a null service, is only logged, and the caller
        // learns nothing of the outcome.
        if (context == null) {
            Logger2.error(TAG, "collapseStatusBar context is null");
            return;
        }

        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (NoSuchMethodException exception) {
            Logger2.error(TAG, "collapseStatusBar NoSuchMethodException error");
        } catch (SecurityException exception) {
            Logger2.error(TAG, "collapseStatusBar SecurityException error");
        } catch (IllegalAccessException exception) {
            Logger2.error(TAG, "collapseStatusBar IllegalAccessException error");
        } catch (IllegalArgumentException exception) {
            Logger2.error(TAG, "collapseStatusBar IllegalArgumentException error");
        } catch (InvocationTargetException exception) {
            Logger2.error(TAG, "collapseStatusBar InvocationTargetException error");
        } catch (Exception exception) {
            Logger2.error(TAG, "collapseStatusBar Exception error");
        }
    }

    /**
     * setStatusBarNavigationBarColor
     * @param activity Activity
     * @param isActionBar isActionBar
     */
    public static void setStatusBarNavigationBarColor(Activity activity, boolean isActionBar) {
        // Nothing happens unless the activity is non-null, isEmuiDevice holds and the API is P or
        // above. With isHwTintEnabled the bars are made transparent over the emui_appbar_subbg
        // decor color; otherwise the status bar turns translucent and the content view is padded
        // down instead.
        if (activity != null && BackupUtils.isEmuiDevice(activity) && VersionUtils.isApiPOrAbove()) {
            if (isHwTintEnabled()) {
                Logger2.info(TAG, "setStatusBarNavigationBarColor New Emui Immersion Style.");
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                decorView.setBackgroundColor(activity.getResources().getColor(ColorRes.emui_appbar_subbg));

                int backupSystemUiVisibility = decorView.getSystemUiVisibility();
                // In a light theme the light status and navigation bar flags are added to the
                // flags already set; in a dark theme the visibility is set to 0, which clears
                // every flag, the light ones included.
                int curSystemUiVisibility = !isDarkTheme()
                    ? backupSystemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : 0;
                decorView.setSystemUiVisibility(curSystemUiVisibility);

                window.setNavigationBarColor(activity.getResources().getColor(ColorRes.transparent));
                window.setStatusBarColor(activity.getResources().getColor(ColorRes.transparent));
            } else {
                // A translucent status bar lets the content draw under it, so the content view
                // gets top padding of the status bar height, plus the action bar height when
                // asked; e.g. 72 + 144 = 216 px.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                if (viewGroup == null) {
                    return;
                }
                int top = getStatusBarHeight(activity);
                if (isActionBar) {
                    top += getActionBarHeight(activity);
                }
                viewGroup.setPadding(0, top, 0, 0);
            }
        }
    }

    /**
     * convert dp to px
     *
     * @param context Context
     * @param dp float
     * @return integer
     */
    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, so positive values round to nearest; e.g. 4 dp at density
        // 2.75 is 11.0 + 0.5, giving 11, and at density 3 is 12.0 + 0.5, giving 12. A null context
        // gives 0.
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * set the breakStrategy of the TextView
     *
     * @param textView TextView
     */
    public static void setTextBreakStrategy(TextView textView) {
        if (textView == null) {
            return;
        }
        // When LocaleUtils.isZhOrEn holds, lines are broken with the high-quality strategy and no
        // hyphens; other locales get balanced line lengths and full hyphenation.
        if (LocaleUtils.isZhOrEn()) {
            textView.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        } else {
            textView.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
            textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
        }
    }

    /**
     * get action height
     *
     * @param context Context
     * @return integer
     */
    public static int getActionBarHeight(Context context) {
        // Resolves the theme's actionBarSize attribute and converts that dimension to pixels with
        // the current display metrics; 0 when the context is null or the attribute does not
        // resolve.
        if (context == null) {
            Logger2.error(TAG, "getActionBarHeight context is null");
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The tag under key Integer.MAX_VALUE marks a view as already scaled. Once it is set, every
     * later call does nothing, whatever the scale, including the 1.0 used by resetTextsScale.
     * Example: font scale 1.15, textScale 1.45 and a 46 px size give 1.45 / 1.15 * 46, about 58
     * px, set in raw pixels.
     */
    public static void setTextScale(TextView textView, Context context, float textScale) {
        if (context == null || textView == null) {
            return;
        }
        Object tag = textView.getTag(Integer.MAX_VALUE);
        if (tag instanceof Boolean && (Boolean) tag) {
            // already scaled
        } else {
            textView.setTag(Integer.MAX_VALUE, true);
            float defaultTextSize = textView.getTextSize();
            float textSize = (textScale / getFontScale(context)) * defaultTextSize;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * get application agreement version
     *
     * @param context Context
     * @return integer
     */
    public static int getAgreementVersion(Context context) {
        // Reads the integer agreementVersion from this app's manifest metadata; a null context, a
        // null PackageManager, absent metadata or a missing package gives 1. Bundle.getInt returns
        // 0 for a missing key, so metadata without that key gives 0.
        if (context == null) {
            return 1;
        }
        int versionCode = 1;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 1;
            }
            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                versionCode = applicationInfo.metaData.getInt("agreementVersion");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getAgreementVersion error NameNotFoundException");
        }
        Logger2.debug(TAG, "getAgreementVersion version =", versionCode);
        return versionCode;
    }

    /**
     * Each view goes through setTextScale at 1.0, which has no effect on a view that was already
     * scaled once.
     */
    public static void setTextsScaleNormal(Context context, TextView... button) {
        for (TextView view : button) {
            setTextScale(view, context, 1.0f);
        }
    }

    /**
     * get the app icon
     *
     * @param pkgName String
     * @return drawable
     */
    public static Drawable getAppIcon(String pkgName) {
        // A package matching the calendarSetting entry of BackupConstant's name map is looked up
        // under the calendar entry's package instead, so both show the same icon. Any exception
        // from the lookup leaves icon null, and the system default app icon is returned in its
        // place.
        PackageManager pm = BackupAppManager.getInstance().getApplication().getPackageManager();
        Drawable icon = null;

        String calendarPkgName = ((String) BackupConstant.getPackageNameMap().get("calendarSetting")).equals(pkgName)
            ? (String) BackupConstant.getPackageNameMap().get("calendar") : pkgName;
        try {
            icon = pm.getPackageInfo(calendarPkgName, 0).applicationInfo.loadIcon(pm);
        } catch (InvalidParameterException e) {
            Logger2.error(TAG, "getAppIcon InvalidParameterException Error");
        } catch (Exception e) {
            Logger2.error(TAG, "getAppIcon Exception Error");
        }

        if (icon == null) {
            icon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return icon;
    }

    /**
     * A null array returns early; otherwise each view goes through setTextScale at 1.45.
     */
    public static void setTextsScaleLarge(Context context, TextView... button) {
        if (button == null) {
            return;
        }
        for (TextView view : button) {
            setTextScale(view, context, 1.45f);
        }
    }

    /**
     * get apk version code
     *
     * @param context  Context
     * @param appName String
     * @return integer
     */
    public static int getAppVersionCode(Context context, String appName) {
        // Returns the named package's versionCode, or 0 for a null context or any exception,
        // including a package that is not installed.
        if (context == null) {
            return 0;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(appName, 0).versionCode;
        } catch (InvalidParameterException e) {
            Logger2.error(TAG, "getAppVersionCode occur InvalidParameterException Error");
        } catch (Exception e) {
            Logger2.error(TAG, "getAppVersionCode occur Error");
        }
        return versionCode;
    }

    /**
     * Each view goes through setTextScale at 1.75; a null array would throw in the loop.
     */
    public static void setTextsScaleXLarge(Context context, TextView... button) {
        for (TextView view : button) {
            setTextScale(view, context, 1.75f);
        }
    }

    /**
     * get the installed version of the apk
     *
     * @param appName String
     * @return integer
     */
    public static int getInstalledVersionCode(String appName) {
        // Uses the application Context held by BackupAppManager, so it needs no caller context.
        return getAppVersionCode(BackupAppManager.getInstance().getApplication(), appName);
    }

    /**
     * Identical to setTextsScaleNormal: each view goes through setTextScale at 1.0, so views
     * already marked as scaled keep their size.
     */
    public static void resetTextsScale(Context context, TextView... button) {
        for (TextView view : button) {
            setTextScale(view, context, 1.0f);
        }
    }

    /**
     * Returns the bit at a 1-based index as 0 or 1; e.g. uiMode 0x21 at index 6 gives (0x21 &
     * 0x20) >> 5 = 1, and at index 5 gives 0. Valid indexes are 1 to 31: at 32 a set bit yields
     * -1, because >> keeps the sign.
     */
    public static int getUiModeBit(int uiMode, int index) {
        return (uiMode & 1 << (index - 1)) >> (index - 1);
    }

    /**
     * Each view goes through setTextScale at 2.0.
     */
    public static void setTextsScaleHuge(Context context, TextView... button) {
        for (TextView view : button) {
            setTextScale(view, context, 2.0f);
        }
    }

    /**
     * get formatted timestamp for file name.
     *
     * @return String
     */
    public static String getTimeStampForFileName() {
        // The pattern gives fixed-width fields with no spaces or colons, so the text can be used
        // in file names; Locale.US keeps the digits ASCII whatever the device locale.
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        return DateUtils2.format2(date, sdf);
    }

    /**
     * A null array returns early; otherwise each view goes through setTextScale at 1.3.
     */
    public static void setTextsScaleMediumLarge(Context context, TextView... button) {
        if (button == null) {
            return;
        }
        for (TextView view : button) {
            setTextScale(view, context, 1.3f);
        }
    }

    /**
     * Never returns null: a null context or a missing WindowManager gives a fresh DisplayMetrics
     * whose sizes are 0.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        if (context == null) {
            Logger2.error(TAG, "getDisplayMetrics context is null");
            return new DisplayMetrics();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics;
    }

    /**
     * set view height
     *
     * @param view view
     * @param height integer
     */
    public static void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        // The height is in pixels; the MATCH_PARENT and WRAP_CONTENT constants can be passed as
        // well.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * get no memory string
     *
     * @param backupRestoreType integer
     * @return no memory string
     */
    public static String getNoMemoryMessage(int backupRestoreType) {
        // Types 1, 4 and 3 each pick their own string, and any other value, including 0 and 2,
        // falls to no_enough_intra_memory_device; every string is loaded through the application
        // Context.
        String message = "";
        switch (backupRestoreType) {
            case 1:
                message = BackupAppManager.getInstance().getApplication()
                    .getString(StringResources.error_reboot_alert);
                break;
            case 4:
                message = BackupAppManager.getInstance().getApplication()
                    .getString(StringResources.no_enough_memory_otg);
                break;
            case 3:
                message = BackupAppManager.getInstance().getApplication()
                    .getString(StringResources.clone_no_enough_memory);
                break;
            default:
                message = BackupAppManager.getInstance().getApplication()
                    .getString(StringResources.no_enough_intra_memory_device);
                break;
        }
        return message;
    }

    /**
     * set window recordable
     *
     * @param window Window
     * @param context Context
     * @param isRecordable boolean
     */
    public static void setWindowRecordable(Window window, Context context, boolean isRecordable) {
        // Returns early for a null window or context, or when VersionUtils.isEmuiApi19Plus is
        // false. The two catches log instead of crashing when the vendor window classes or methods
        // are not present at run time.
        if ((window == null) || (context == null) || !VersionUtils.isEmuiApi19Plus(context)) {
            return;
        }
        try {
            WindowManager.LayoutParams winLayoutParams = window.getAttributes();
            LayoutParamsEx layoutParamsEx = new LayoutParamsEx(winLayoutParams);
            // add or clear the Huawei window flags 4096 and 8192 depending on whether recording is allowed
            if (!isRecordable)
            {
                layoutParamsEx.addHwFlags(4096);
                layoutParamsEx.addHwFlags(8192);
            }
            else
            {
                layoutParamsEx.clearHwFlags(4096);
                layoutParamsEx.clearHwFlags(8192);
            }
            window.clearFlags(0);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Logger2.error(TAG, "setWindowRecordable Error.");
        }
    }

    /**
     * The user's font-size setting from the configuration, e.g. 1.0 at default size; the
     * text-scaling helpers divide by it, and a null context gives 1.0.
     */
    public static float getFontScale(Context context) {
        if (context == null) {
            return 1.0f;
        }
        Configuration config = context.getResources().getConfiguration();
        return config.fontScale;
    }

    /**
     * hide navigationBar if need
     *
     * @param window Window
     */
    public static void hideNavigationBar(Window window) {
        // Delegates to hideBottomUiMenu, which adds the hide-navigation and sticky immersive
        // flags.
        hideBottomUiMenu(window);
    }

    /**
     * getImageSize
     *
     * @param activity activity
     * @return integer
     */
    public static int getImageSize(Activity activity, boolean isSplit) {
        // Starts from the shorter screen side. In split mode that side is halved; otherwise it is
        // capped at half the longer side. Then it is scaled by 0.8, and the compound assignment
        // truncates back to int. Examples for 1080 x 2340: not split gives min(1170, 1080) = 1080
        // and then 864; split gives 540 and then 432.
        if (activity == null) {
            Logger2.error(TAG, "getImageSize activity is null");
            return 0;
        }
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        int side = Math.max(height, width);
        int shortSide = Math.min(height, width);
        if (isSplit) {
            shortSide /= 2;
        } else {
            shortSide = Math.min(side / 2, shortSide);
        }
        shortSide *= 0.80f;
        return shortSide;
    }

    /**
     * get plural string
     *
     * @param res Resources
     * @param id integer
     * @param first integer
     * @param second integer
     * @return String
     */
    public static String getPluralString(Resources res, int id, int first, int second) {
        // The quantity that picks the plural form is always second. For Arabic the two formatted
        // numbers are passed in swapped order; e.g. first 3 and second 10 give arguments (10, 3)
        // instead of (3, 10). A null Resources gives an empty string.
        if (res == null) {
            return "";
        }
        if ("ar".equals(LocaleUtils.getLanguageCode())) {
            return res.getQuantityString(id, second,
                FormatUtils.formatNumber(second),FormatUtils.formatNumber(first));
        }
        return res.getQuantityString(id, second,
            FormatUtils.formatNumber(first),FormatUtils.formatNumber(second));
    }

    /**
     * get iOS agreement version
     *
     * @param context Context
     * @return integer
     */
    public static int getIosAgreementVersion(Context context) {
        // Returns 1 for a null context or PackageManager, otherwise the integer agreementVersion
        // from this app's metadata; 0 if the metadata lacks that key, since Bundle.getInt defaults
        // to 0.
        int version = 1;
        if (context == null) {
            return version;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return version;
            }

            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                version = applicationInfo.metaData.getInt("agreementVersion");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getIosAgreementVersion error NameNotFoundException");
        }
        Logger2.debug(TAG, "getAgreementVersion version =", version);
        return version;
    }

    public static View createTextDialogView(Context context,String text) {
        // Inflates dialog_text_layout and fills its dialogText view. On devices where isEmuiDevice
        // is false and the system is in night mode, the text is forced to black unless
        // BackupUtils.isDarkDialogSupported().
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialog_text_layout, null);
        TextView contentText = (TextView) ViewUtils.findChildView(dialogView, ResourceIds.dialogText);
        if (!BackupUtils.isEmuiDevice(context) && isNightMode()) {
            if (!BackupUtils.isDarkDialogSupported()) {
                contentText.setTextColor(Color.BLACK);
            }
        }
        contentText.setText(text);
        return dialogView;
    }

    /**
     * get layout id
     *
     * @param context Context
     * @param layoutName String
     * @return integer
     */
    public static int getLayoutId(Context context, String layoutName) {
        // Looks the layout up by name in this app's own package; 0 for a null context or an
        // unknown name.
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static void setDialogMessage(HwDialogInterface dialog,Context context,String text) {
        // A null dialog is ignored. When isAndroidPOrLater holds, the text is set as the dialog's
        // message; otherwise it goes into the custom view built by createTextDialogView.
        if (dialog != null) {
            if (UiUtil.isAndroidPOrLater()) {
                dialog.setMessage(text);
            } else {
                dialog.setCustomContentView(createTextDialogView(context, text));
            }
        }
    }

    /**
     * get min version need supported
     *
     * @param isIphone boolean
     * @return String
     */
    public static String getMinProtVersion(boolean isIphone) {
        // Reads both minimum versions from this app's manifest metadata and returns the iPhone one
        // when isIphone is true; a missing package or key gives null.
        String minAndVersion = null;
        String minIphoneVersion = null;
        try {
            Context context = BackupAppManager.getInstance().getApplication();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            minAndVersion = applicationInfo.metaData.getString("MinAndroidSupportNewProtVer");
            minIphoneVersion = applicationInfo.metaData.getString("MinIphoneSupportNewProtVer");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getMinPortVersion error NameNotFoundException");
        }
        if (isIphone) {
            return minIphoneVersion;
        } else {
            return minAndVersion;
        }
    }

    /**
     * Same lookup as getStatusBarHeight, for the framework's navigation_bar_height dimension; 0
     * when the context is null or the id is missing.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (context == null) {
            Logger2.error(TAG, "getNavigationBarHeight context is null");
            return 0;
        }

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * mergeGreyDisplayApps
     *
     * @param newGreyDisplayApps newGreyDisplayApps
     * @param gmsGreyDisplayApp gmsGreyDisplayApp
     * @param disableGms disableGms
     * @return Set<String>
     */
    public static Set<String> mergeGreyDisplayApps(
        Set<String> newGreyDisplayApps, Set<String> gmsGreyDisplayApp, boolean disableGms) {
        // the GMS apps are added when disableGms is set or the new phone does not report GMS support
        boolean includeGms = disableGms || !DataCache.getInstance().isNewPhoneSupportGms();
        // Both null gives an empty immutable set. With only one set present, that same instance is
        // returned, except that a lone gms set is swapped for an empty set when includeGms is
        // false. With both present, a copy of the new set gets the gms entries only when
        // includeGms is true, duplicates collapse, and the result is unmodifiable.
        if (newGreyDisplayApps == null && gmsGreyDisplayApp == null) {
            return Collections.emptySet();
        } else if (newGreyDisplayApps == null) {
            return includeGms ? gmsGreyDisplayApp : Collections.emptySet();
        } else if (gmsGreyDisplayApp == null) {
            return newGreyDisplayApps;
        } else {
            Set<String> mergeApps = new HashSet<>(newGreyDisplayApps);
            if (includeGms) {
                Logger2.info(TAG, "Add gmsGreyDisplayApp to newGreyDisplayApps");
                mergeApps.addAll(gmsGreyDisplayApp);
            }
            return Collections.unmodifiableSet(mergeApps);
        }
    }

    /**
     * get protocol version
     *
     * @return String
     */
    public static String getProtVersion() {
        // Reads the protVer string from this app's manifest metadata; a missing package or key
        // gives null.
        String verion = null;
        try {
            Context context = BackupAppManager.getInstance().getApplication();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            verion = applicationInfo.metaData.getString("protVer");
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error(TAG, "getPortVersion error NameNotFoundException");
        }
        return verion;
    }

    /**
     * Aims at the display's full pixel height: getRawHeight is tried first through reflection,
     * then getRealSize, whose point's y is used. If both fail the result stays 0, and a null
     * activity also gives 0.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            Logger2.error(TAG, "getScreenHeight context is null");
            return 0;
        }
        int flag = 0;
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        try {
            Method method = Display.class.getMethod("getRawHeight");
            flag = (Integer) method.invoke(display);
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "no such method : NoSuchMethodException getRawHeight!");
            try {
                Point p = new Point();
                Method method = Display.class.getMethod("getRealSize", Point.class);
                method.invoke(display, p);
                flag = p.y;
            } catch (NoSuchMethodException nse) {
                Logger2.error(TAG, "no such method : NoSuchMethodException getRealSize!");
            } catch (Exception ee) {
                Logger2.error(TAG, "no such method : Exception getRealSize!");
            }
        } catch (Exception e) {
            Logger2.error(TAG, "no such method : getRawHeight!");
            try {
                Point p = new Point();
                Method method = Display.class.getMethod("getRealSize", Point.class);
                method.invoke(display, p);
                flag = p.y;
            } catch (NoSuchMethodException nse) {
                Logger2.error(TAG, "occur NoSuchMethodException error");
            } catch (Exception ee) {
                Logger2.error(TAG, "occur exception error");
            }
        }
        return flag;
    }

    /**
     * set the style of a scroll view that holds a dialog's text
     *
     * @param scrollView ScrollView
     */
    public static void setScrollViewStyle(ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // The text scrolls inside the dialog: its bar stays shown, so more text is seen to follow,
        // and no over-scroll glow is drawn at the ends.
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * whether the app is a debuggable build
     *
     * @param context Context
     * @return boolean true: debug lines are logged
     */
    public static boolean isDebugMode(Context context) {
        // True only when the app's ApplicationInfo carries FLAG_DEBUGGABLE; a null context gives
        // false.
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * whether the transfer screen (IOSTransferActivity) is open and not finishing
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isTransferActivityRunning(Context context) {
        if (context == null) {
            return false;
        }
        // Every BaseActivity registers itself in onCreate and leaves the list in onDestroy.
        for (Activity activity : new ArrayList<>(BackupAppManager.getInstance().getActivities())) {
            // An IOSTransferActivity that is already finishing counts as not running.
            if (activity instanceof IOSTransferActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves accessibility focus to the view, so a screen reader reads it first.
     *
     * @param view View
     */
    public static void requestAccessibilityFocus(View view) {
        if (view == null) {
            return;
        }
        // Posted, because a dialog's content is not attached yet when it is built.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the posted runnable executes, when the view is attached, so a screen
                // reader can read it first.
                view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
    }

    /**
     * From Android O the settings app keeps its lock confirmation screens in its password package.
     *
     * @return boolean true: com.android.settings.password.*
     */
    public static boolean isNewSettingsPath() {
        // Depends only on the API level: true from O (26) on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Wraps a dialog message for the plain dialog, which does not set the text direction itself:
     * a message of the other direction than the locale keeps its own order.
     *
     * @param context Context
     * @param message String
     * @return String
     */
    public static String wrapDialogMessage(Context context, String message) {
        // A null context or an empty or null message is returned unchanged. Otherwise the first
        // locale of the configuration picks the base direction, and BidiFormatter.unicodeWrap adds
        // directional marks around a message whose direction differs from it.
        if (context == null || TextUtils.isEmpty(message)) {
            return message;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return BidiFormatter.getInstance(locale).unicodeWrap(message);
    }

    /**
     * Dialog size values computed by getDialogSize.
     */
    public static final class DialogSize {
        /**
         * getDialogSize copies these constants into the result; for a null activity it writes
         * STYLE_FILL_FLAG into width, GRAVITY_BOTTOM_FLAG into style and
         * WINDOW_HORIZONTAL_GRAVITY_FLAG into gravity.
         */
        public static final int STYLE_FILL_FLAG = 4;
        public static final int GRAVITY_BOTTOM_FLAG = 6;
        public static final int WINDOW_HORIZONTAL_GRAVITY_FLAG = 2;
        /**
         * These are set by UiUtil directly, which nesting allows, and readers see them only
         * through the getters, so a DialogSize cannot be changed from outside this file.
         */
        private int width;
        private int height;
        private int margin;
        private int style;
        private int gravity;

        /**
         * Private, so instances are created only inside UiUtil, by getDialogSize.
         */
        private DialogSize() {
        }

        public int getStyle() {
            return style;
        }

        public int getGravity() {
            return gravity;
        }

        public int getWidth() {
            return width;
        }

        public int getMargin() {
            return margin;
        }

        public int getHeight() {
            return height;
        }
    }
}
