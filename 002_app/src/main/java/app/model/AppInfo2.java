/*
 * Wraps one app as a ModuleItem: the inherited logicName holds the package and totalSize holds the
 * whole size. Many methods are second names for the same field, for example getAppName, getLabel
 * and getAppLabel, or setDisplayFlag and setSupportState, so a change made through one name shows
 * through all of them. Sizes come in through setSize, setApkSize and setDataSize, or all at once
 * through setSizeDetail. The data size is worked out from the others when it was not set, and
 * getBreakpointInfo writes every size out as JSON. The selection (checked, dataIncluded) and the
 * flags networkAvailable, permitted, enabled and supported decide isMigrationEnabled and
 * isTransferable.
 */
package app.model;

import com.huawei.android.backup.filelogic.appdata.model.AppSizeBean;
import android.os.Parcel;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One app on the selection and report screens. Its logic name is its package name. Besides what
 * every module holds it has the app's facts (label, version, APK size, icon), the classification
 * the selection gives it, and which row of a list it is (0 title, 1 app, 2 "see more").
 */
public class AppInfo2 extends ModuleItem {
    private String appName;

    private String versionName;

    private int versionCode;

    /**
     * 0 means no version from the other phone is known. isDuplicate reads it together with
     * versionCompareResult.
     */
    private int otherVersionCode;

    private int versionCompareResult;

    private long apkSize;

    /** The app's data bytes; -1 until set, then it is the whole size less the APK. */
    private long dataSize = -1L;

    /**
     * 0 until it is set. It is not part of totalSize and does not count toward getAppDataSize.
     */
    private long twinDataSize;

    private Drawable icon;

    private boolean installed;

    private boolean systemApp;

    private boolean fromAbroad;

    private boolean hapApp;

    private boolean dataIncluded;

    /**
     * Both this flag and permitted start true, so a new app fails isMigrationEnabled only while
     * the inherited enabled flag is false.
     */
    private boolean networkAvailable = true;

    private boolean permitted = true;

    /** Category from the selection: 7 locked, 1 risk...; also read as getCloneState. */
    private int category;

    /** Filter applied by the selection; also read as getDisplayType. */
    private int filterType;

    /** Grey display reason; set as display flag or support state. */
    private int greyDisplayType;

    /** Risk kind; read as getAppType. */
    private int riskType;

    /** Mark of the data state; read as getDataState. */
    private int markType;

    /**
     * 1 marks an ordinary app row. Only the five-argument constructor sets a title or "see more"
     * row.
     */
    private int itemType = 1;

    private int positionType;

    /**
     * -1 means not a twin. isTwinApp is true for any index of 0 or more.
     */
    private int twinIndex = -1;

    private String installSource;

    /**
     * Starts as an empty list. setSharedAccounts replaces the reference with whatever it is given,
     * null included.
     */
    private List<String> sharedAccounts = new ArrayList<>();

    public AppInfo2() {
        // No package name and the fixed module type 507.
        super(null, 507);
    }

    /**
     * Here the type comes before the package, while the superclass constructor takes the package
     * first.
     */
    public AppInfo2(int type, String packageName) {
        super(packageName, type);
    }

    public AppInfo2(int type, String packageName, boolean installed) {
        super(packageName, type);
        this.installed = installed;
    }

    /**
     * Here the label comes before the package, but in the five-argument constructor the package
     * comes before the label. Swapping them compiles without error.
     */
    public AppInfo2(int type, String label, String packageName) {
        super(packageName, type);
        this.appName = label;
    }

    /**
     * A row of an app list that is no app, such as a title or a "see more" entry.
     *
     * @param type module type
     * @param packageName package name, "" for such rows
     * @param label the text the row shows
     * @param itemType 0 title, 1 app, 2 see more
     * @param positionType where the row stands in its card
     */
    public AppInfo2(int type, String packageName, String label, int itemType, int positionType) {
        super(packageName, type);
        this.appName = label;
        this.itemType = itemType;
        this.positionType = positionType;
    }

    public String getPackageName() {
        return logicName;
    }

    public String getPkgName() {
        return logicName;
    }

    public void setPackageName(String packageName) {
        this.logicName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLabel() {
        return appName;
    }

    public String getLabel() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLabel(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setOtherVersionCode(int otherVersionCode) {
        this.otherVersionCode = otherVersionCode;
    }

    public void setVersionCompareResult(int versionCompareResult) {
        this.versionCompareResult = versionCompareResult;
    }

    /**
     * The app also stands on the other phone, so its versions were compared.
     */
    public boolean isDuplicate() {
        // Either value being non-zero counts. When both are 0, no comparison is on record.
        return otherVersionCode != 0 || versionCompareResult != 0;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** The whole app: APK and data. */
    @Override
    public long getSize() {
        // Reads and writes the inherited totalSize, the same field as getAppSize and
        // getBaseEstimateSize.
        return totalSize;
    }

    @Override
    public void setSize(long size) {
        this.totalSize = size;
    }

    public long getAppSize() {
        return totalSize;
    }

    public long getBaseEstimateSize() {
        return totalSize;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    /** The app's data: as set, or else its whole size less the APK, never below 0. */
    public long getAppDataSize() {
        // A set value of 0 or more always wins, even when totalSize changes later. Otherwise, with
        // totalSize 100 and apkSize 30 the result is 70, and with apkSize 120 it is clamped to 0.
        // Setting -1 again goes back to the worked-out value.
        return dataSize >= 0 ? dataSize : Math.max(0L, totalSize - apkSize);
    }

    public long getDataSizeRaw() {
        return getAppDataSize();
    }

    @Override
    public long getDataSize() {
        return getAppDataSize();
    }

    @Override
    public void setDataSize(long dataSize) {
        // A negative value turns the worked-out size back on, as getAppDataSize shows.
        this.dataSize = dataSize;
    }

    public long getTwinDataSize() {
        return twinDataSize;
    }

    public void setTwinDataSize(long twinDataSize) {
        this.twinDataSize = twinDataSize;
    }

    public void setDataCount(int count) {
        // Writes the inherited totalCount, not a separate data count.
        this.totalCount = count;
    }

    public boolean isDataIncluded() {
        return dataIncluded;
    }

    public void setDataIncluded(boolean dataIncluded) {
        this.dataIncluded = dataIncluded;
    }

    /** 1 when the app goes with its data, 0 for the APK alone. */
    public int getAppExeType() {
        // Follows dataIncluded, which setCheckState sets together with the selection.
        return dataIncluded ? 1 : 0;
    }

    public int getExeType() {
        return getAppExeType();
    }

    /**
     * Selects or clears the app, and whether its data goes with it.
     *
     * @param checked selected
     * @param withData data included
     */
    public void setCheckState(boolean checked, boolean withData) {
        // Writes both flags together. Clearing the selection with withData true leaves
        // dataIncluded true, so the exe type still reads 1.
        this.checked = checked;
        this.dataIncluded = withData;
    }

    public void setCheckedState(boolean checked, boolean withData) {
        setCheckState(checked, withData);
    }

    public void updateSelection(boolean checked, boolean withData) {
        setCheckState(checked, withData);
    }

    public boolean isCheckedApp() {
        return checked;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isRemoteApp() {
        // Simply the opposite of installed, with no check of its own.
        return !installed;
    }

    public boolean isSameAndroidOrHapApp() {
        // True if the app is installed or is a HAP app, either one.
        return installed || hapApp;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isFromAbroad() {
        return fromAbroad;
    }

    public boolean isAbroadApp() {
        return fromAbroad;
    }

    public void setFromAbroad(boolean fromAbroad) {
        this.fromAbroad = fromAbroad;
    }

    /** An app from abroad that the new phone can take. */
    public boolean isAbroadReady() {
        // Needs both the abroad flag and the inherited supported flag.
        return fromAbroad && supported;
    }

    public void setSupportedFlag(boolean supported) {
        this.supported = supported;
    }

    public boolean isCompatibleApp() {
        return supported;
    }

    public boolean isHapApp() {
        return hapApp;
    }

    public boolean isBundleApp() {
        return hapApp;
    }

    public void setHapApp(boolean hapApp) {
        this.hapApp = hapApp;
    }

    public boolean isWechatApp() {
        // An exact package name match. A null logicName gives false and does not fail.
        return "com.tencent.mm".equals(logicName);
    }

    public boolean isTwinApp() {
        return twinIndex >= 0;
    }

    public int getTwinIndex() {
        return twinIndex;
    }

    public boolean isTransferable() {
        // Reads only the inherited supported and enabled flags; the network and permission flags
        // play no part.
        return supported && enabled;
    }

    public void setNetworkFlag(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    public void setPermissionState(boolean networkAvailable, boolean permitted) {
        this.networkAvailable = networkAvailable;
        this.permitted = permitted;
    }

    public void setEnabledState(boolean networkAvailable, boolean enabled) {
        // Unlike setPermissionState, this writes the inherited enabled flag and leaves permitted
        // as it is.
        this.networkAvailable = networkAvailable;
        this.enabled = enabled;
    }

    /** The app may be migrated: the network is there and the user allowed it. */
    public boolean isMigrationEnabled() {
        // All three must be true. For example, with network and permission true but enabled false,
        // the result is false.
        return networkAvailable && permitted && enabled;
    }

    public int getCategory() {
        return category;
    }

    public int getCloneState() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isRestrictedApp() {
        // Only category 7, the locked kind, counts.
        return category == 7;
    }

    public int getDisplayType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public boolean isFiltered() {
        // Any non-zero filter counts, whatever its value.
        return filterType != 0;
    }

    public int getGreyDisplayAppType() {
        return greyDisplayType;
    }

    public void setDisplayFlag(int greyDisplayType) {
        this.greyDisplayType = greyDisplayType;
    }

    public void setSupportState(int greyDisplayType) {
        this.greyDisplayType = greyDisplayType;
    }

    public int getAppType() {
        return riskType;
    }

    public void setRiskType(int riskType) {
        this.riskType = riskType;
    }

    public int getDataState() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public int getTypeCode() {
        // Returns the inherited module type unchanged.
        return type;
    }

    public int getItemType() {
        return itemType;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setItemPosition(int positionType) {
        this.positionType = positionType;
    }

    public String getInstallSource() {
        return installSource;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    public void setSharedAccounts(List<String> sharedAccounts) {
        this.sharedAccounts = sharedAccounts;
    }

    /**
     * The record a break-point resume reads back: a JSON array of strings [type, app name,
     * package, APK bytes, whole bytes, exe type, data bytes, twin data bytes].
     *
     * @return the record
     */
    @Override
    public String getBreakpointInfo() {
        // Each value sits at a fixed position that a resume reads back by index, so the order must
        // not change. A null app name or package is written as JSON null. For example, type 507,
        // "Foo", "com.foo", APK 30, whole 100, with data gives
        // ["507","Foo","com.foo","30","100","1","70","0"].
        List<String> values = new ArrayList<>(Arrays.asList(String.valueOf(type), appName, logicName,
                String.valueOf(apkSize), String.valueOf(totalSize), String.valueOf(getAppExeType()),
                String.valueOf(getAppDataSize()), String.valueOf(getTwinDataSize())));
        return new Gson().toJson(values);
    }

    /**
     * Takes the sizes the app-size query measured: APK, data, and their sum as the whole size.
     * The bean hands its sizes on only through its parcel form (APK, data and cache bytes, in
     * that order). A null bean leaves the sizes as they are.
     *
     * @param sizeDetail the measured sizes
     */
    public void setSizeDetail(AppSizeBean sizeDetail) {
        if (sizeDetail == null) {
            return;
        }
        // A Parcel taken from the shared pool has to go back through recycle, and the finally
        // block does that even when writing or reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            sizeDetail.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is set back to 0 before the values are
            // read.
            parcel.setDataPosition(0);
            // Reads only the first two longs, APK then data, and depends on the bean writing them
            // in that order. The cache long is never read.
            this.apkSize = parcel.readLong();
            this.dataSize = parcel.readLong();
            // Replaces any earlier setSize. For example, an APK of 30 and data of 70 give 100, and
            // because dataSize is now set, getAppDataSize returns 70 directly.
            this.totalSize = this.apkSize + this.dataSize;
        } finally {
            parcel.recycle();
        }
    }
}
