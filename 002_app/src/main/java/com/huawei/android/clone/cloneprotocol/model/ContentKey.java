/*
 * Holds the string keys that name fields in clone-protocol content exchanged between phones. They
 * cover session and progress state, encryption and file details, device and version facts, and
 * many capability flags. Every member is a public static final String, and the private constructor
 * keeps the class from being instantiated. Because these are compile-time constants, Java copies
 * each literal into every class that reads it, so a changed literal takes effect only after all
 * users are recompiled.
 */
package com.huawei.android.clone.cloneprotocol.model;

/**
 * content key
 */
public class ContentKey {

    /**
     * A map or JSON lookup matches the literal text, not the Java name, and the match is
     * case-sensitive, so each literal must be copied exactly as written.
     */
    public static final String LAST_SESSION = "lastSession";
    public static final String BREAK_POINT = "breakPoint";
    public static final String MODULE = "module";
    public static final String PROGRESS = "progress";
    public static final String STATE = "state";
    public static final String BACKUP_SUCCESS = "backupSuccess";
    public static final String REMAIN_TIMES = "remainTimes";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String TOTAL = "total";
    public static final String UPLOADED = "uploaded";
    public static final String FAIL_REASON = "failReason";
    /**
     * TEMP_PWD and ENCRYPT_TYPE start with a capital letter while FEK_ENCRYPT_TYPE starts
     * lower-case, so these literals follow no single casing rule.
     */
    public static final String TEMP_PWD = "TempPwd";
    public static final String ENCRYPT_TYPE = "EncryptType";
    public static final String FEK_ENCRYPT_TYPE = "fekEncryptType";
    public static final String FILE_INFO = "fileinfo";
    public static final String FILE_PATH = "filepath";
    /**
     * FILE_LENGTH maps to the bare word "length", so searching for the identifier's other words
     * will not find the field.
     */
    public static final String FILE_LENGTH = "length";
    public static final String FTP_PORT = "ftpport";
    public static final String FTP_SALT = "ftpSalt";
    public static final String LOGINED_ACCOUNT = "LoginedAccount";
    /**
     * ACCOUNT_UID and DEVICE_ID use literals with a dual prefix that the identifiers lack, so
     * trace these fields by the literal text.
     */
    public static final String ACCOUNT_UID = "dualAccountId";
    public static final String DEVICE_ID = "dualUdid";
    public static final String DISPLAY_METRICS = "displayMetrics";

    /**
     * The iOS literals each start with "is". IOS_SUPPORT_DFTP and IOS_SUPPORT_TAR also contain
     * "Ios", while IOS_SUPPORT_HEIC does not.
     */
    public static final String IOS_SUPPORT_HEIC = "isSupportHeic";
    public static final String IOS_SUPPORT_DFTP = "isIosSupportDftp";
    public static final String IOS_SUPPORT_TAR = "isIosSupportTar";

    public static final String PATH_TYPE = "pathType";
    public static final String ORIGINAL_PATH = "originalPath";
    /**
     * EMUI_CODE_ANOTHER_PHONE is snake case, and EMUI_VERSION and SDK_VERSION are upper-case
     * literals identical to their identifiers, unlike the camel-case keys around them.
     */
    public static final String EMUI_CODE_ANOTHER_PHONE = "another_phone_emui";
    public static final String EMUI_VERSION = "EMUI_VERSION";
    public static final String SDK_VERSION = "SDK_VERSION";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";

    // 存储类型
    public static final String INSD = "inSD";
    public static final String EXSD = "exSD";
    /**
     * The literal begins with "is" although the identifier does not.
     */
    public static final String DEVICE_PRIVATE_SPACE = "isPrivateSpace";

    public static final String HWID_LOGIN = "hwid_login";
    public static final String APP = "App";
    public static final String APP_LIST = "AppList";

    // B-B保存已安装apk信息
    public static final String INSTALLED_APP = "InstaledlAPP";
    public static final String INSTALLED_APP_JSON = "InstalledAppJson";
    /**
     * SUPPORT_DFTP's literal ends in "DFTP" while SUPPORT_DFTP_V2's uses "Dftp", so appending "V2"
     * to the first literal does not give the second.
     */
    public static final String SUPPORT_DFTP = "SupportDFTP";
    public static final String SUPPORT_DFTP_V2 = "SupportDftpV2";
    public static final String SUPPORT_HIDISK_DFTP = "SupportHidiskDFTP";
    public static final String SUPPORT_WHATSAPP_EXTERNAL_DATA = "isSupportWhatsAppExternalData";
    public static final String SUPPORT_DFTP_STATE_MONITOR = "isSupportDftpStateMonitor";
    public static final String SUPPORT_TAR = "SupportTar";
    public static final String SUPPORT_DATA_DATA_TAR = "isSupportDataDataTar";
    public static final String SUPPORT_APP_DATA_SPLIT_TAR = "supportAppDataSplitTar";
    public static final String SPLIT_TAR_MODULE = "splitTarModule";
    public static final String KEY_SUPPORT_TAR_RECORDER = "SupportTarRecorder";
    /**
     * From here on, the KEY_ prefix on identifiers is not carried into their literals; for
     * example, KEY_IS_NEED_SWITCH_USB2_WIFI maps to "isNeedSwitchUsb2Wifi".
     */
    public static final String KEY_IS_NEED_SWITCH_USB2_WIFI = "isNeedSwitchUsb2Wifi";
    /**
     * This literal spells "UsbToWifi" where its neighbour uses "Usb2Wifi", so the two differ by
     * more than the verb.
     */
    public static final String KEY_IS_SUPPORT_USB2_WIFI = "isSupportUsbToWifi";
    public static final String SUPPORT_ARK = "isSupportARK";
    public static final String CPU_ARCHITECTURE_TYPE = "cpuArchitectureType";
    /**
     * The literal stops at "Service" and carries no part of the identifier's last word.
     */
    public static final String SUPPORT_HIDISK_SERVICE_PERFORMANCE = "SupportHidiskService";
    public static final String KEY_IS_SUPPORT_DH = "isSupportDH";
    public static final String KEY_IS_SETUP_PRIVACY_OR_SUB_USER = "isSetupPrivacyOrSubUser";
    /**
     * This literal begins with KEY_IS_SUPPORT_DH's literal "isSupportDH", so a startsWith or
     * contains test for "isSupportDH" matches both keys.
     */
    public static final String KEY_IS_SUPPORT_DH_APP = "isSupportDHAutoDownload";
    public static final String KEY_CALENDAR_ABILITY_VERSION = "calendarAbilityVersion";
    public static final String APP_MAPPING_LIST = "MappingControlList";
    public static final String KEY_IS_SUPPORT_HWID = "isSupportAccountSync";
    public static final String KEY_IS_LOGIN_HWID = "isAccountLoggedIn";
    public static final String KEY_IS_SUPPORT_WALLET_CARD = "isSupportWalletCardSync";
    public static final String KEY_IS_HAS_PASSWORD = "isHasPassword";
    /**
     * OOBE_HAS_GUARD_SECURE and OOBE_PASS_INFO use literals whose words and casing differ from
     * their identifiers, so neither can be rebuilt from its name.
     */
    public static final String OOBE_HAS_GUARD_SECURE = "hasKeyGardSecure";
    public static final String OOBE_PASS_INFO = "passWord_info";
    public static final String OTHER_INFO = "other_info";

    public static final String OOBE_HAS_NETWORK = "hasNetWork";

    public static final String SUPPORT_OFF_SCREEN = "SupportOffScreen";
    public static final String SUPPORT_DATA_DATA_TRANS = "SupportDataDataTrans";
    public static final String SUPPORT_SMS_CHAT = "SupportSmsChat";
    public static final String SUPPORT_MEDIA_DB_FILE_TRANS = "SupportMediaDBFileTrans";
    public static final String SUPPORT_MEDIA_CACHE_DB_FILE_TRANS = "SupportMediaCacheDBTrans";
    public static final String SUPPORT_CONTACT_ME_TRANS = "SupportContactMeTrans";
    public static final String SUPPORT_WECHAT_RECORD_TRANS = "SupportWechatRecordTrans";
    public static final String SUPPORT_WECHAT_RECORD_NO_MEDIA_FILE = "isSupportWechatRecordNoMediaFile";
    public static final String KEY_IS_WIFI160 = "isWifi160";
    public static final String SUPPORT_PDU_FILE_OPTIMIZATION = "isSupportPduFileOptimization";
    public static final String SUPPORT_TASK_PARALLEL_OPTIMIZATION = "SupportTaskParallelOptimization";
    public static final String KEY_PHONE_BOARD = "phoneBoard";
    /**
     * The Uncomplete keys and TRANS_CONTINUE_SUPPORT start with a capital letter, unlike the
     * lower-camel "is" keys near them.
     */
    public static final String UNCOMPLETE_SESSION = "UncompleteSession";
    public static final String UNCOMPLETE_TASK = "UncompleteTask";
    public static final String UNCOMPLETE_IS_SUPPORT = "UncompleteIsSupport";
    public static final String TRANS_CONTINUE_SUPPORT = "TransContinueSupport";
    public static final String OOBE_IS_CHILD = "isChildUser";
    /**
     * These literals begin with a digit. That is allowed for map and JSON keys, though not for
     * Java identifiers, and the identifiers drop the "G" that the literals carry.
     */
    public static final String CONNECT_24_TIME = "24Gtime";
    public static final String CONNECT_5_TIME = "5Gtime";
    public static final String START_CONNECT_TIME = "StartTime";
    public static final String START_CLONE_TIME = "StartCloneTime";

    // 是否海外版本
    public static final String IS_OVERSEA_VERSION = "isOverSeaVersion";

    public static final String UNGRANTED_PERMISSIONS = "ungrantedPermissions";

    /**
     * OOBE_GUIDE_TYPE maps to a literal ending in "Old", and OOBE_FRP_STATE to a snake-case
     * literal, so neither follows from its identifier.
     */
    public static final String OOBE_GUIDE_TYPE = "guideTypeOld";
    public static final String OOBE_FRP_STATE = "suw_frp_state";
    public static final String OOBE_IS_SUPPORT = "isSupportOobeFastClone";

    /**
     * This is the only single-word, all-capital literal in the class.
     */
    public static final String PACKAGE_TYPE = "ANDROID";
    public static final String TWIN_APPS = "TwinApps";
    public static final String SUPPORT_TWIN_APP = "SupportTwinApp";

    // B-B是否支持大文件的App
    public static final String SUPPORT_APP_OBB = "SupportAppObb";
    public static final String SEND_DATA_SIZE = "sendDataSize";
    public static final String SUPPORT_APP_EXTERNAL_DATA = "isSupportAppExternalData";

    // B-B保存所有应用数据信息
    public static final String APP_USE_JSON = "appUseJson";

    // B-B保存所有应用风险信息
    public static final String APP_RISK_INFO_USE_JSON = "appRiskInfoUseJson";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String SUPPORT_TRANSFER_BY_CODE_NAME = "SupportTransferByCodeName";
    public static final String SUPPORT_SHOW_CR_NUM = "SupportShowCRNum";
    public static final String SUPPORT_SHOW_NUM = "SupportShowNum";
    public static final String DFTP_STREAM_NUM = "DftpStreamNum";
    public static final String SUPPORT_SHOW_APP_GROUP_NAME = "SupportShowAppGroupName";

    public static final String RESULT = "result";
    public static final String APP_USE_DURATION = "appUseDuration";
    public static final String TRANS_SPEED = "transSpeed";

    // 获取另外一台手机google相关信息
    public static final String INSTALLED_GMS_SIGNATURE = "installedGmsSig";

    public static final String ALL_LANGUAGES = "allLanguages";
    public static final String CURRENT_LANGUAGE = "curLanguage";

    public static final String KEY_IS_SUPPORT_CJY_APP = "isSupportCJYEnterDH";
    /**
     * This literal ends with APP_DH_LIST's literal "EnterDhDirectlyList", so an endsWith or
     * contains test for the latter also matches this key.
     */
    public static final String APP_ABROAD_LIST = "CjyEnterDhDirectlyList";

    /**
     * "AppRiskFlag" and APP_DATA_FLAG's "APPDataFlag" capitalise "App" differently, so a
     * case-sensitive lookup must use each one exactly.
     */
    public static final String APPRISK_FLAG = "AppRiskFlag";
    public static final String COMPATIBLE_APP = "compatibleApp";

    public static final String APP_DATA_FLAG = "APPDataFlag";

    // 标识应用DH信息
    public static final String APP_DH_LIST = "EnterDhDirectlyList";
    public static final String APP_DH_PRIVACY_STATUS = "privacyStatus";
    public static final String APP_MAPPINGS = "appMappings";

    public static final String SUPPORT_GMS = "isSupportGms";

    // 是否需要执行过滤隐藏相册无媒体文件逻辑
    public static final String KEY_IS_FILTER_HIDDEN_ALBUM_NO_MEDIA = "isFilterHiddenAlbumNoMedia";

    // WiFi通道信息
    public static final String WIFI_WIDE_BAND_INFO = "wifiWideBandInfo";
    /**
     * The RESTRICT identifiers map to "isSupport" literals, so a search for "restrict" will not
     * find these fields in exchanged content.
     */
    public static final String KEY_IS_SMS_RESTRICT = "isSupportSms";
    public static final String KEY_IS_CALL_RESTRICT = "isSupportCall";

    // GMS伴随APP数据迁移当前支持的GMS组件验签信息列表
    public static final String SUPPORT_GMS_SIGNATURE_LIST = "supportGmsSigList";

    public static final String WECHAT_USE_PMS_FILE = "wechatUsePmsFile";
    public static final String WECHAT_TWIN_USE_PMS_FILE = "wechatTwinUsePmsFile";

    public static final String SUPPORT_GALLERY_CLONE = "isSupportGalleryClone";

    /**
     * The PMS-related literals mix the "isSupport", "isPms" and "pms" prefixes, and
     * PMS_SECONDARY_DEX_VERSION's literal has no Pms part at all.
     */
    public static final String SUPPORT_SECONDARY_DEX = "isSupportSecondaryDex";
    public static final String PMS_SUPPORT_DECOMPRESS_BY_PATH = "isPmsSupportDecompressByPath";
    public static final String PMS_SUPPORT_SHORTCUT = "pmsSupportShortcut";
    public static final String PMS_SECONDARY_DEX_VERSION = "secondaryDexVersion";
    public static final String PMS_SUPPORT_SPLITCOMB = "pmsSupportSplitcomb";
    public static final String SUPPORT_PROFILE = "isSupportProfile";

    public static final String IS_SUPPORT_COPY_FILE_PMS = "isSupportCopyFilePms";

    public static final String KEY_IS_SUPPORT_HICREATE = "isSupportHiCreate";
    public static final String SUPPORT_PMS = "SupportPMS";
    public static final String KEY_DEFAULT_INPUT = "defaultInput";
    public static final String KEY_IS_SUPPORT_BAIDU_INPUT = "isSupportBaiduInput";
    public static final String ENTRY_TYPE = "entryType";
    public static final String IS_SUPPORT_BUNDLE_APP = "isSupportBundleApp";
    public static final String BUNDLE_APP_CONDITION = "bundleAppCondition";
    public static final String NEW_PHONE_MODULE_ABILITY_INFO = "newPhoneModuleAbilityInfo";
    public static final String MODULE_OLD_PHONE_MIN_NEED_SIZE = "moduleOldPhoneMinNeedSize";
    /**
     * OLD_PHONE_BRAND_INFO starts with a capital O while OLD_PHONE_HWID_ACCOUNT's
     * "oldPhoneAccountUid" starts lower-case, so keys with the same prefix still differ in their
     * first letter.
     */
    public static final String OLD_PHONE_BRAND_INFO = "OldPhoneBrandInfo";
    public static final String OLD_PHONE_HWID_ACCOUNT = "oldPhoneAccountUid";
    public static final String SUPPORT_IOS_APP = "isSupportIosApp";
    public static final String THIRD_PARTY_HMOS_APP = "thirdPartyHmosAppList";
    public static final String KEY_IS_SUPPORT_HOS = "isSupportHos";
    public static final String KEY_IS_SUPPORT_HAP = "isSupportHap";
    public static final String OLD_PHONE_IS_SUPPORT_WALLET = "oldPhoneIsSupportWallet";
    public static final String OLD_PHONE_IS_INSTALL_WALLET = "oldPhoneIsInstallWallet";
    public static final String KEY_IS_NETWORK_AVAILABLE = "isNetworkAvailable";
    public static final String SUPPORT_MODULE = "supportModule";
    /**
     * This literal spells the module word differently from SUPPORT_MODULE and UNCHECK_MODULE, so a
     * text search for "Module" will miss it.
     */
    public static final String ALL_MODULE_EXTRA_VALUE = "AllMoudleExtraValue";
    /**
     * The literal is "uncheckedModule", not a direct transcription of the identifier.
     */
    public static final String UNCHECK_MODULE = "uncheckedModule";
    public static final String KEY_IS_SINGLE_FRAME = "isSingleFrame";
    public static final String SUPPORT_MEMO_NEW_BACKUP_METHOD = "isSupportMemoNewBackupMethod";
    public static final String IS_SUPPORT_SET_PERMISSION = "isSupportSetPermission";
    public static final String KEY_IS_SUPPORT_NEW_PHONE_VERIFY = "isSupportNewPhoneVerify";
    public static final String KEY_IS_SUPPORT_VERIFY_CERT = "isSupportVerifyCert";

    /**
     * Only the class itself can call this constructor, and no member needs an instance.
     */
    private ContentKey() {
    }
}
