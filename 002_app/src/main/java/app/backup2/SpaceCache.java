/*
 * Holds one shared set of clone-session state: lookup maps from module logic names to a string
 * resource, an icon and a type code, the module list offered for cloning, the modules that lack
 * space, and the counters used to estimate space left on the new phone. The static block fills
 * messengerPackages and then creates the single instance that getInstance returns; its constructor
 * builds every lookup map and the fixed privacy and notice lists. A module list comes in through
 * applyModuleList, which sorts it by a type order and stores it through setAllModules. That store
 * empties the not-enough-space sets, so filterNotEnoughModules must run afterwards to refill them
 * from getModuleMinNeedSize. Space tracking takes two steps: setNewPhoneBeginSize and
 * resetBeginTransferSize record the starting values, and getLeftStorageSize and hasEnoughSpace
 * subtract the bytes sent since then.
 */
package app.backup2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.android.common.model.ProgressModule;

import app.backup.task.SortUtils;
import app.clone2.DataCache;
import app.log.Logger2;
import app.migration.ProgressCounter;
import app.progress.ReceiveProgressCalculator;
import app.resources.BackupAppManager;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.util3.EmptyChecks;
import app.util3.StoragePolicyUtils;
import app.util3.StorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaceCache {
    /**
     * The type order that applyModuleList hands to SortUtils.sortProgressModules when the
     * new-phone feature is off. It holds fourteen types and ends with 508.
     */
    public static final Integer[] cloneTypes = new Integer[]{500, 502, 501, 522, 523, 521, 524, 503, 504, 505, 506, 507,
            517, 508};
    /**
     * The type order used when the new-phone feature is on. Type 508 moves to the front, and 526
     * and 528 are added; these are the types of the released-apps and wallet-card entries in
     * mainModuleMap.
     */
    public static final Integer[] cloneTypesWithExtra = new Integer[]{508, 500, 502, 501, 522, 523, 521, 524, 503, 504,
            505, 506, 507, 526, 517, 528};

    /**
     * Logic names of messenger apps, filled once in the static block. needsAppDataClone refuses
     * app-data cloning for any module named here, and filterNotEnoughModules watches for the
     * module named by the first entry.
     */
    public static List<String> messengerPackages = new ArrayList<>(2);

    /**
     * The shared instance created in the static block. getInstance returns whatever this field
     * holds, so assigning a new object here replaces the state that every caller sees.
     */
    public static SpaceCache instance;

    /**
     * 最小需要的空间
     */
    public long requiredSize = 0;
    /**
     * 是否自动启动
     */
    public boolean isAutoStart = true;

    public boolean isHidden = false;

    /**
     * 是否显示系统 通知
     */
    public boolean isNotified = true;

    public boolean isChecking;

    public boolean isAvailable = true;

    public boolean isConfirmed = false;
    /**
     * 可否进行数据的还原
     */
    public boolean isReadyForClone = true;


    /**
     * Kept in step with groupedItems: the icon-and-title item at index i here has its description
     * group at index i of groupedItems. addPrivacyItem grows both lists together.
     */
    public List<ProgressCounter> privacyItems = new ArrayList<>();
    public List<List<ProgressCounter>> unusedItemGroups = new ArrayList<>();
    public List<List<ProgressCounter>> groupedItems = new ArrayList<>();
    /**
     * String resource ids of the import notices; there are three after construction.
     * initImportNotices appends, so calling it a second time duplicates them.
     */
    public List<Integer> importNoticeIds = new ArrayList<>();

    /**
     * 新手机开始时的剩余容量大小
     */
    public long newPhoneBeginSize = 0;
    /**
     * 开始传输数据时的总发送字节数
     */
    public long transferBeginSize = 0;

    public boolean isTransferring;

    /**
     * 存储空间不足的模块（类型 1）
     */
    public Set<ProgressModule> notEnoughSdModules = new LinkedHashSet<>();

    /**
     * 存储空间不足的模块（类型 0）
     */
    public Set<ProgressModule> notEnoughPhoneModules = new LinkedHashSet<>();

    public int phoneType;

    public boolean isOldPhoneMode;
    /**
     * 模块名称对应的最小所需容量大小
     */
    public Map<String, Long> oldPhoneMinSizes = new HashMap<>();
    /**
     * The module list last stored by setAllModules. It is held by reference, so sorting or editing
     * the caller's list changes this one too.
     */
    public List<ProgressModule> allModules;
    /**
     * Stored by reference in setSelectedModules. reset clears it in place, which empties the
     * caller's list as well.
     */
    public List<ProgressModule> selectedModules;
    /**
     * Also stored by reference. reset clears it in place instead of dropping the reference.
     */
    public List<ProgressModule> pendingModules;

    /**
     * A scratch list filled by addModuleToBuffer and emptied by clearModuleBuffer. It starts with
     * capacity 30 and grows past that as needed.
     */
    public List<ProgressModule> moduleBuffer = new ArrayList<>(30);

    public Bundle oldPhoneExtras;
    public Bundle newPhoneExtras;

    public CloneProtDataDefine.CloneDataInfo cloneDataInfo;

    /**
     * 应用分身允许备份开关
     */
    public boolean isAppDataCloneAllowed;

    public boolean isFinished = false;

    /**
     * isSpecialModule matches these names exactly, case included.
     */
    public static final String[] specialModuleNames = {"harassment", "callRecorder", "hwKeyChain", "HAware", "Form", "filemanager"};

    /**
     * The value arrays differ by map. mainModuleMap, sdModuleMap and settingsModuleMap use {string
     * resource, drawable, type}. The other five maps use only {string resource, type}, so index 2
     * exists only in the first three.
     */
    public Map<String, Integer[]> mainModuleMap;
    public Map<String, Integer[]> sdModuleMap;
    public Map<String, Integer[]> contactModuleMap;
    public Map<String, Integer[]> smsModuleMap;
    public Map<String, Integer[]> recorderModuleMap;
    public Map<String, Integer[]> galleryModuleMap;
    public Map<String, Integer[]> gallerySdModuleMap;
    public Map<String, Integer[]> settingsModuleMap;

    static {
        // messengerPackages is filled before the instance is created. The constructor does not
        // read it, but needsAppDataClone and filterNotEnoughModules do.
        messengerPackages.add("com.tencent.mm");
        messengerPackages.add("com.whatsapp");
        messengerPackages.add("com.whatsapp.w4b");
        instance = new SpaceCache();
    }

    /**
     * Builds the module maps, the privacy items and the import notices.
     */
    public SpaceCache() {
        // Field initialisers run before this body, so the privacy and notice lists already exist
        // when initPrivacyItems and initImportNotices append to them. Each map init method assigns
        // a fresh map.
        initMainModuleMap();
        initSettingsModuleMap();
        initSmsModuleMap();
        initContactModuleMap();
        initRecorderModuleMap();
        initSdModuleMap();
        initGalleryModuleMap();
        initGallerySdModuleMap();
        initPrivacyItems();
        initImportNotices();
    }

    /**
     * Creates a new map and replaces any earlier one, so calling it again discards entries added
     * since. Keys are module logic names. The third element is the type that getModuleMinNeedSize
     * switches on; for example, "app" maps to 507.
     */
    public final void initMainModuleMap() {
        mainModuleMap = new HashMap<>();
        Integer[] contact = {StringResources.contact, DrawableIds.ic_list_contacts, 500};
        Integer[] sms = {StringResources.sms, DrawableIds.ic_list_sms, 502};
        Integer[] callLog = {StringResources.calllog, DrawableIds.ic_list_calllog, 501};
        Integer[] calendar = {StringResources.calendar, DrawableIds.ic_list_calendar, 521};
        Integer[] notepad = {StringResources.notepad, DrawableIds.ic_list_memo, 522};
        Integer[] recorder = {StringResources.record, DrawableIds.ic_list_audio, 523};
        Integer[] document = {StringResources.doc, DrawableIds.ic_list_doc, 506};
        Integer[] photo = {StringResources.item_photo, DrawableIds.ic_list_pic, 503};
        Integer[] music = {StringResources.media_music, DrawableIds.ic_music, 504};
        Integer[] video = {StringResources.item_video, DrawableIds.ic_list_video, 505};
        Integer[] app = {StringResources.item_app_and_data_group, DrawableIds.ic_app_icon, 507};
        Integer[] appReleased = {StringResources.clone_apps_will_released, DrawableIds.ic_list_app_data, 526};
        Integer[] other = {StringResources.clone_system_data_group_optimization, DrawableIds.ic_list_system_data, 508};
        Integer[] otherFile = {StringResources.other_file, DrawableIds.ic_more_selector, 511};
        Integer[] wechat = {StringResources.clone_wecart_record, DrawableIds.ic_list_wechat_record, 517};
        Integer[] gallery = {StringResources.item_gallery, DrawableIds.ic_list_pic, 524};
        Integer[] wallet = {StringResources.clone_wallet_card, DrawableIds.ic_wallet_card, 528};

        mainModuleMap.put("contact", contact);
        mainModuleMap.put("sms", sms);
        mainModuleMap.put("calllog", callLog);
        mainModuleMap.put("calendar", calendar);
        mainModuleMap.put("Memo", notepad);
        mainModuleMap.put("recorder", recorder);
        mainModuleMap.put("photo", photo);
        mainModuleMap.put("audio", music);
        mainModuleMap.put("video", video);
        mainModuleMap.put("doc", document);
        mainModuleMap.put("app", app);
        mainModuleMap.put("other", other);
        mainModuleMap.put("otherFile", otherFile);
        mainModuleMap.put("wechat_record", wechat);
        mainModuleMap.put("gallery", gallery);
        mainModuleMap.put("app_non_harmony", appReleased);
        mainModuleMap.put("WalletCard", wallet);
    }

    /**
     * Every entry carries type 508, so these modules fall into the 508 branch of
     * getModuleMinNeedSize. The map is created here, and the four helper calls at the end add to
     * it, so those helpers must run after this assignment.
     */
    public final void initSettingsModuleMap() {
        settingsModuleMap = new HashMap<>();
        Integer[] alarm = {StringResources.clock, DrawableIds.alarm, 508};
        Integer[] bookmark = {StringResources.bookmark, DrawableIds.bookmark, 508};
        Integer[] calendar = {StringResources.calendar, DrawableIds.calendar, 508};
        Integer[] notepad = {StringResources.notepad, DrawableIds.notepad, 508};
        Integer[] weatherclock = {StringResources.weather, DrawableIds.wheatherclock, 508};
        Integer[] homesetting = {StringResources.home_layout, DrawableIds.homesetting, 508};
        Integer[] spamfilter = {StringResources.harassment, DrawableIds.harassment, 508};
        Integer[] smartcare = {StringResources.smartcare, DrawableIds.smartcare, 508};
        Integer[] phoneManager = {StringResources.manager_settings, DrawableIds.phone_manager, 508};
        Integer[] recorder = {StringResources.recodering, DrawableIds.about_logo, 508};
        Integer[] camera = {StringResources.camera, DrawableIds.about_logo, 508};
        Integer[] fmradio = {StringResources.fm_radio, DrawableIds.about_logo, 508};
        Integer[] systemUI = {StringResources.system_ui, DrawableIds.about_logo, 508};
        Integer[] baiduinput = {StringResources.baidu_input, DrawableIds.about_logo, 508};
        Integer[] callrecorder = {StringResources.call_recorder, DrawableIds.ic_call_recording, 508};
        Integer[] sns = {StringResources.sns, DrawableIds.about_logo, 508};
        Integer[] hwIdOobe = {StringResources.sns, DrawableIds.about_logo, 508};
        Integer[] wallpaper = {StringResources.clone_thememanager, DrawableIds.ic_wallpaper, 508};

        settingsModuleMap.put("wallpaper", wallpaper);
        settingsModuleMap.put("alarm", alarm);
        settingsModuleMap.put("bookmark", bookmark);
        settingsModuleMap.put("calendar", calendar);
        settingsModuleMap.put("notepad", notepad);
        // "Memo" and "notepad" refer to the same array object, so changing an element through
        // either key changes both.
        settingsModuleMap.put("Memo", notepad);
        settingsModuleMap.put("weather", weatherclock);
        settingsModuleMap.put("HWlanucher", homesetting);
        settingsModuleMap.put("harassment", spamfilter);
        settingsModuleMap.put("smartcare", smartcare);
        settingsModuleMap.put("phoneManager", phoneManager);
        settingsModuleMap.put("soundrecorder", recorder);
        settingsModuleMap.put("camera", camera);
        settingsModuleMap.put("fmradio", fmradio);
        settingsModuleMap.put("systemUI", systemUI);
        settingsModuleMap.put("baiduInput", baiduinput);
        settingsModuleMap.put("callRecorder", callrecorder);
        settingsModuleMap.put("HwIdOobe", hwIdOobe);
        settingsModuleMap.put("sns", sns);

        // A later put would win on a duplicate key, but none of the four helpers reuses a key
        // added above or by another helper, so no entry is overwritten.
        initSettingsGroup();
        initSystemModules();
        initThirdPartyModules();
        initAppModules();
    }

    /**
     * Adds to settingsModuleMap without creating it, so it relies on initSettingsModuleMap having
     * assigned the map first. Called on its own, it puts the same keys again, which only
     * overwrites them with equal values.
     */
    public final void initSettingsGroup() {
        Integer[] settings = {StringResources.setting, DrawableIds.about_logo, 508};
        Integer[] clock = {StringResources.clock_timer, DrawableIds.about_logo, 508};
        Integer[] smsSetting = {StringResources.sms_setting, DrawableIds.about_logo, 508};
        Integer[] parentcontrol = {StringResources.parent_control, DrawableIds.about_logo, 508};
        Integer[] galleryData = {StringResources.gallery_setting, DrawableIds.ic_list_pic, 508};
        Integer[] vdriver = {StringResources.driver_model, DrawableIds.about_logo, 508};
        Integer[] calendarSetting = {StringResources.calendar_seting, DrawableIds.calendar, 508};
        Integer[] hiKeyChain = {StringResources.hw_keychain_v2, DrawableIds.ic_keychain_huaweikeychain, 508};
        Integer[] braroDor = {StringResources.clone_cloud_data, DrawableIds.about_logo, 508};
        Integer[] suggestions = {StringResources.huawei_smart_suggestion, DrawableIds.about_logo, 508};
        Integer[] HiAIDecision = {StringResources.huawei_HiAIDecision, DrawableIds.about_logo, 508};
        Integer[] email = {StringResources.huawei_email, DrawableIds.about_logo, 508};
        Integer[] dataManagementServices = {StringResources.huawei_dataManagementServices, DrawableIds.about_logo, 508};
        Integer[] myFile = {StringResources.huawei_desktop_home_screen, DrawableIds.about_logo, 508};
        Integer[] systemUI = {StringResources.huawei_desktop_taskbar, DrawableIds.about_logo, 508};
        Integer[] browser = {StringResources.huawei_browser, DrawableIds.about_logo, 508};
        Integer[] motionService = {StringResources.motion_settings, DrawableIds.about_logo, 508};

        settingsModuleMap.put("setting", settings);
        settingsModuleMap.put("clock", clock);
        settingsModuleMap.put("smsSetting", smsSetting);
        settingsModuleMap.put("parentcontrol", parentcontrol);
        settingsModuleMap.put("gallerySettting", galleryData);
        settingsModuleMap.put("vdriver", vdriver);
        settingsModuleMap.put("calendarSetting", calendarSetting);
        settingsModuleMap.put("hwKeyChain", hiKeyChain);
        settingsModuleMap.put("hidisk", braroDor);
        settingsModuleMap.put("smartSuggestion", suggestions);
        settingsModuleMap.put("HiAIDecision", HiAIDecision);
        settingsModuleMap.put("email", email);
        settingsModuleMap.put("dataManagementServices", dataManagementServices);
        settingsModuleMap.put("desktopMyFile", myFile);
        settingsModuleMap.put("desktopSystemUI", systemUI);
        settingsModuleMap.put("huaweiBrowser", browser);
        settingsModuleMap.put("motionService", motionService);
    }

    /**
     * Writes into the existing settings map, like initSettingsGroup. Several keys share one string
     * resource, so lookups by different keys can give the same label.
     */
    public final void initSystemModules() {
        Integer[] HwSettingOobe = {StringResources.setting, DrawableIds.about_logo, 508};
        Integer[] phoneservice = {StringResources.clone_phoneservice, DrawableIds.about_logo, 508};
        Integer[] remote = {StringResources.remote_controller_name, DrawableIds.about_logo, 508};
        Integer[] magazineUnlock = {StringResources.magazine_unlock, DrawableIds.about_logo, 508};
        Integer[] ireader = {StringResources.huawei_ireader, DrawableIds.about_logo, 508};
        Integer[] hwouc = {StringResources.hwouc, DrawableIds.about_logo, 508};
        Integer[] smartshot = {StringResources.huawei_ireader, DrawableIds.about_logo, 508};
        Integer[] hiVoice = {StringResources.huawei_hiVoice, DrawableIds.about_logo, 508};
        Integer[] screenRecorder = {StringResources.huawei_screen_recording, DrawableIds.about_logo, 508};
        Integer[] smartSwipe = {StringResources.clone_nfc_smart_swipe, DrawableIds.about_logo, 508};
        Integer[] hwDzRead = {StringResources.huawei_ireader, DrawableIds.about_logo, 508};
        Integer[] powerGenius = {StringResources.power, DrawableIds.ic_list_app_data, 508};
        Integer[] performance = {StringResources.switcher, DrawableIds.ic_list_app_data, 508};
        Integer[] assistantsc = {StringResources.form, DrawableIds.ic_list_app_data, 508};
        Integer[] aiLens = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] screenreader = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};

        settingsModuleMap.put("HwSettingOobe", HwSettingOobe);
        settingsModuleMap.put("phoneservice", phoneservice);
        settingsModuleMap.put("remoteController", remote);
        settingsModuleMap.put("magazineUnlock", magazineUnlock);
        settingsModuleMap.put("hwIReader", ireader);
        settingsModuleMap.put("hwouc", hwouc);
        settingsModuleMap.put("smartshot", smartshot);
        settingsModuleMap.put("hiVoice", hiVoice);
        settingsModuleMap.put("screenRecorder", screenRecorder);
        settingsModuleMap.put("smartSwipe", smartSwipe);
        settingsModuleMap.put("hwDzRead", hwDzRead);
        settingsModuleMap.put("HAware", powerGenius);
        settingsModuleMap.put("switcher", performance);
        settingsModuleMap.put("Form", assistantsc);
        settingsModuleMap.put("AiLens", aiLens);
        settingsModuleMap.put("ScreenReader", screenreader);
    }

    /**
     * Writes into the existing settings map. Most entries share the phone_text label and the
     * ic_list_app_data icon; a few, such as filemanager, get their own.
     */
    public final void initThirdPartyModules() {
        Integer[] aiSuggestions = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] HuaweiHiAi = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] DigitalBalance = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] CeliaKeyboard = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] NumberIdentity = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] EmergencyInfo = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] CallSetting = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] ContactSetting = {StringResources.clone_contact_settings, DrawableIds.ic_list_app_data, 508};
        Integer[] ScanBusinessCard = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] safebox = {StringResources.clone_safe, DrawableIds.ic_safe, 508};
        Integer[] HwResolver = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] AISearch = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] NavigationDock = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] MeeTime = {StringResources.smooth_connection_settings, DrawableIds.ic_list_app_data, 508};
        Integer[] iAware = {StringResources.app_name_launch_manager, DrawableIds.ic_list_app_data, 508};
        Integer[] HiNote = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};

        settingsModuleMap.put("Celia Suggestions", aiSuggestions);
        settingsModuleMap.put("HuaweiHiAi", HuaweiHiAi);
        settingsModuleMap.put("DigitalBalance", DigitalBalance);
        settingsModuleMap.put("CeliaKeyboard", CeliaKeyboard);
        settingsModuleMap.put("NumberIdentity", NumberIdentity);
        settingsModuleMap.put("EmergencyInfo", EmergencyInfo);
        settingsModuleMap.put("CallSetting", CallSetting);
        settingsModuleMap.put("ContactsSettings", ContactSetting);
        settingsModuleMap.put("ScanBusinessCard", ScanBusinessCard);
        settingsModuleMap.put("filemanager", safebox);
        settingsModuleMap.put("HwResolver", HwResolver);
        settingsModuleMap.put("AISearch", AISearch);
        settingsModuleMap.put("NavigationDock", NavigationDock);
        settingsModuleMap.put("MeeTime", MeeTime);
        settingsModuleMap.put("iAware", iAware);
        settingsModuleMap.put("HiNote", HiNote);
    }

    /**
     * The last helper called by initSettingsModuleMap. All its keys are distinct from those added
     * earlier.
     */
    public final void initAppModules() {
        Integer[] screenshot = {StringResources.app_name_screenshot, DrawableIds.ic_list_app_data, 508};
        Integer[] SuperDevice = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] Tips = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] TipsOve = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] PrivacyCenter = {StringResources.security_and_privacy, DrawableIds.ic_list_app_data, 508};
        Integer[] Wallet = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] PetalClip = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] HuaweiVideo = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] CallManager = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] HiCreate = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] ElderCare = {StringResources.clone_eldercare, DrawableIds.ic_list_app_data, 508};
        Integer[] AudioManager = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] ScamDetector = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] HuaweiHealth = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};
        Integer[] HuaWeiCloud = {StringResources.phone_text, DrawableIds.ic_list_app_data, 508};

        settingsModuleMap.put("screenshot", screenshot);
        settingsModuleMap.put("SuperDevice", SuperDevice);
        settingsModuleMap.put("Tips", Tips);
        settingsModuleMap.put("Tipsove", TipsOve);
        settingsModuleMap.put("PrivacyCenter", PrivacyCenter);
        settingsModuleMap.put("Wallet", Wallet);
        settingsModuleMap.put("PetalClip", PetalClip);
        settingsModuleMap.put("HuaweiVideo", HuaweiVideo);
        settingsModuleMap.put("CallManager", CallManager);
        settingsModuleMap.put("HiCreate", HiCreate);
        settingsModuleMap.put("ElderCare", ElderCare);
        settingsModuleMap.put("AudioManager", AudioManager);
        settingsModuleMap.put("ScamDetector", ScamDetector);
        settingsModuleMap.put("HuaweiHealth", HuaweiHealth);
        settingsModuleMap.put("HuaWeiCloud", HuaWeiCloud);
    }

    /**
     * Two-element entries. Both carry type 502, the sms type in mainModuleMap.
     */
    public final void initSmsModuleMap() {
        smsModuleMap = new HashMap<>();
        Integer[] sms = {StringResources.clone_sms_message, 502};
        Integer[] chatSms = {StringResources.clone_enhancement_information, 502};
        smsModuleMap.put("sms", sms);
        smsModuleMap.put("chatSms", chatSms);
    }


    /**
     * Two-element entries. Both carry type 500, the contact type in mainModuleMap.
     */
    public final void initContactModuleMap() {
        contactModuleMap = new HashMap<>();
        Integer[] contact = {StringResources.contact, 500};
        Integer[] contactFA = {StringResources.contactFA, 500};
        contactModuleMap.put("contact", contact);
        contactModuleMap.put("contactFA", contactFA);
    }

    /**
     * Two-element entries. Both carry type 523, the recorder type in mainModuleMap.
     */
    public final void initRecorderModuleMap() {
        recorderModuleMap = new HashMap<>();
        Integer[] recorder = {StringResources.recodering, 523};
        Integer[] callRecorder = {StringResources.call_recorder, 523};
        recorderModuleMap.put("soundrecorder", recorder);
        recorderModuleMap.put("callRecorder", callRecorder);
    }

    /**
     * SD-card counterparts of the media entries in mainModuleMap. Their keys end in _sd and their
     * types are 512 to 516 and 525, so getAllModuleMap can merge the two maps without key clashes.
     */
    public final void initSdModuleMap() {
        sdModuleMap = new HashMap<>();
        Integer[] documents = {StringResources.doc, DrawableIds.ic_list_doc, 515};
        Integer[] photo = {StringResources.item_photo, DrawableIds.ic_list_pic, 512};
        Integer[] music = {StringResources.media_music, DrawableIds.ic_music, 513};
        Integer[] video = {StringResources.item_video, DrawableIds.ic_list_video, 514};
        Integer[] otherFile = {StringResources.other_file, DrawableIds.ic_more_selector, 516};
        Integer[] gallery = {StringResources.item_photo_and_video, DrawableIds.ic_list_pic, 525};

        sdModuleMap.put("photo_sd", photo);
        sdModuleMap.put("audio_sd", music);
        sdModuleMap.put("video_sd", video);
        sdModuleMap.put("doc_sd", documents);
        sdModuleMap.put("otherFile_sd", otherFile);
        sdModuleMap.put("gallery_sd", gallery);
    }

    /**
     * All three entries share type 524, the gallery type that mergeGalleryModules folds into one
     * module.
     */
    public final void initGalleryModuleMap() {
        galleryModuleMap = new HashMap<>();
        Integer[] photo = {StringResources.item_photo, 524};
        Integer[] video = {StringResources.item_video, 524};
        Integer[] galleryData = {StringResources.gallery_setting, 524};

        galleryModuleMap.put("photo", photo);
        galleryModuleMap.put("video", video);
        galleryModuleMap.put("galleryData", galleryData);
    }

    /**
     * Both entries carry 525, the SD gallery type that mergeGalleryModules also folds into one
     * module.
     */
    public final void initGallerySdModuleMap() {
        gallerySdModuleMap = new HashMap<>();
        Integer[] photo = {StringResources.item_photo, 525};
        Integer[] video = {StringResources.item_video, 525};
        gallerySdModuleMap.put("photo_sd", photo);
        gallerySdModuleMap.put("video_sd", video);
    }

    /**
     * Adds an item and a single-entry group holding its description.
     *
     * @param item0 item0
     * @param item1 item1
     */
    public final void addPrivacyItem(ProgressCounter item0, ProgressCounter item1) {
        // Adding to both lists in one call keeps their indexes aligned. A new one-element list is
        // made for each call, so no two groups share storage.
        privacyItems.add(item0);
        List<ProgressCounter> itemList = new ArrayList<>();
        itemList.add(item1);
        groupedItems.add(itemList);
    }

    /**
     * Registers seven pairs in a fixed order. Each pair is an icon-and-title counter plus a
     * description counter built with 0 and false. Calling this again appends a second copy of all
     * seven.
     */
    public final void initPrivacyItems() {
        ProgressCounter item = new ProgressCounter(DrawableIds.not_support_privacy_icon, StringResources.clone_privacy_data);
        ProgressCounter unused_item = new ProgressCounter(StringResources.clone_privacy_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_copyright_icon, StringResources.clone_copyright_data);
        unused_item = new ProgressCounter(StringResources.clone_copyright_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_hardware_icon, StringResources.clone_hardware_data);
        unused_item = new ProgressCounter(StringResources.clone_hardware_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_fittings_icon, StringResources.clone_fittings_data);
        unused_item = new ProgressCounter(StringResources.clone_fittings_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_cloud_icon, StringResources.clone_cloud_backup_data);
        unused_item = new ProgressCounter(StringResources.clone_cloud_backup_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_statistics_icon, StringResources.clone_run_statistics_data);
        unused_item = new ProgressCounter(StringResources.clone_run_statistics_data_intro, 0, false);
        addPrivacyItem(item, unused_item);

        item = new ProgressCounter(DrawableIds.not_support_other_icon, StringResources.settings_others);
        unused_item = new ProgressCounter(StringResources.clone_not_necessary_data, 0, false);
        addPrivacyItem(item, unused_item);
    }

    public final void initImportNotices() {
        importNoticeIds.add(StringResources.clone_import_notice_one);
        importNoticeIds.add(StringResources.clone_import_notice_two);
        importNoticeIds.add(StringResources.clone_import_notice_three);
    }

    /**
     * 拿到最小的模块需要的存储空间大小
     *
     * @param module ProgressModule
     * @return 最小的模块需要的存储空间大小
     */
    public static long getModuleMinNeedSize(ProgressModule module) {
        // A null module counts as needing no space, so 0 is logged and returned instead of
        // failing.
        if (module == null) {
            Logger2.error("UiCache", "getModuleMinNeedSize error");
            return 0;
        }
        int type = module.getType();
        long dataSize = 0;
        // dataSize is the byte count passed to the storage policy. For example, a type 503 module
        // whose logic name is not galleryData gives 0.
        switch (type) {
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
            case 517:
            case 524:
            case 525:
                // 这些类型只有 galleryData 模块计算大小，其余为 0
                if (module.getLogicName().equals("galleryData")) {
                    // For galleryData, system media is excluded: a realSize of 900 with a
                    // systemMediaSize of 100 gives 800.
                    dataSize = module.getRealSize() - module.getSystemMediaSize();
                }
                break;
            // App modules use the larger of their data size and twin data size. Data 300 with twin
            // 500 gives 500; data 500 with twin 300 gives 500 as well.
            case 507:
                dataSize = module.getDataSize();
                if (module.getTwinDataSize() > dataSize) {
                    dataSize = module.getTwinDataSize();
                }
                break;
            case 508:
            case 523:
                // Type 508 and 523 modules also exclude system media: a realSize of 1000 with a
                // systemMediaSize of 200 gives 800.
                dataSize = module.getRealSize() - module.getSystemMediaSize();
                break;
            default:
                // Any type not listed, for example 500, uses the full real size.
                dataSize = module.getRealSize();
                break;
        }
        // The policy also receives the module type and whether the new phone is accessible, so the
        // same dataSize can give different minimums.
        long minNeedSize = StoragePolicyUtils.calculateRequiredSpace(
                module.getType(),
                dataSize,
                DataCache.getInstance().isAccessibleNewPhone()
        );

        // Only minimums above 536870912 bytes (512 MiB) are logged; the return value does not
        // depend on this check.
        if (minNeedSize > 536870912L) {
            Logger2.infoArgs("UiCache", "getModuleMinNeedSize, ", module.getLogicName(),
                    ", dataSize: ", Logger2.formatSize(dataSize), ", minNeedSize:", Logger2.formatSize(minNeedSize));
        }
        return minNeedSize;
    }

    public static boolean isSpecialModule(String name) {
        // Builds a list view of the array on each call and scans it. A null name gives false
        // because the array holds no null entry.
        return Arrays.asList(specialModuleNames).contains(name);
    }

    public static SpaceCache getInstance() {
        return instance;
    }

    public static String getModuleDisplayName(String logicName, String defaultName) {
        // Returns defaultName when logicName is null or empty, or when the display-name map has no
        // entry for it. If the map holds the key with a null value, that null is returned.
        if (logicName != null && !TextUtils.isEmpty(logicName)) {
            Map<String, String> map = BackupConstant.getModuleDisplayNames();
            if (map.containsKey(logicName)) {
                return map.get(logicName);
            }
        }
        return defaultName;
    }

    /**
     * 设置手机类型
     *
     * @param type 手机类型
     */
    public void setPhoneType(int type) {
        phoneType = type;
    }

    public void setSelectedModules(List<ProgressModule> selectedModules) {
        this.selectedModules = selectedModules;
    }

    public Map<String, Integer[]> getSdModuleMap() {
        return sdModuleMap;
    }

    public Map<String, Integer[]> getSmsModuleMap() {
        return smsModuleMap;
    }

    public Map<String, Integer[]> getRecorderModuleMap() {
        return recorderModuleMap;
    }

    public Map<String, Integer[]> getContactModuleMap() {
        return contactModuleMap;
    }

    public Map<String, Integer[]> getMainModuleMap() {
        return mainModuleMap;
    }

    public Map<String, Integer[]> getAllModuleMap() {
        // Builds a new map on each call. The sd entries are put after the main ones, so a shared
        // key would keep the sd value, though the shown keys do not overlap. The Integer arrays
        // themselves are shared with the source maps.
        Map<String, Integer[]> all = new HashMap<>();
        all.putAll(mainModuleMap);
        all.putAll(sdModuleMap);
        return all;
    }

    public Map<String, Integer[]> getGalleryModuleMap() {
        return galleryModuleMap;
    }

    public Map<String, Integer[]> getGallerySdModuleMap() {
        return gallerySdModuleMap;
    }

    /**
     * 获取存储空间不足的模块名称
     *
     * @param type 0 或 1
     * @return sdModuleNames
     */
    public ArrayList<String> getNotEnoughModuleNames(int type) {
        // Names come out in insertion order because both sets are LinkedHashSets. Any type other
        // than 0 or 1 yields an empty list.
        ArrayList<String> sdModuleNames = new ArrayList<>();
        Set<ProgressModule> modules = getNotEnoughModules(type);
        for (ProgressModule module : modules) {
            sdModuleNames.add(module.getLogicName());
        }

        return sdModuleNames;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void applyModuleList(List<ProgressModule> allModules) {
        // A null or empty list is ignored, which leaves allModules and the not-enough-space state
        // untouched.
        if (EmptyChecks.isCollectionEmpty(allModules)) {
            return;
        }
        // Sorts the caller's list in place with the type order that matches the feature flag, then
        // stores it. Storing clears the not-enough-space state, so filterNotEnoughModules has to
        // run after this call, not before.
        if (DataCache.getInstance().isNewPhoneFeatureEnabled()) {
            SortUtils.sortProgressModules(allModules, cloneTypesWithExtra, true);
        } else {
            SortUtils.sortProgressModules(allModules, cloneTypes, false);
        }
        setAllModules(allModules);
    }

    public void setAllModules(List<ProgressModule> allModules) {
        // A null list is ignored, so the stored list is never wiped by one. Any other list, even
        // an empty one, replaces the stored list and clears the space results tied to the previous
        // list.
        if (allModules == null) {
            return;
        }
        this.allModules = allModules;
        clearNotEnoughModules();
    }

    public List<ProgressModule> getAllModules() {
        return allModules;
    }

    public void setPendingModules(List<ProgressModule> pendingModules) {
        this.pendingModules = pendingModules;
    }

    public boolean needsAppDataClone(ProgressModule module) {
        // A module qualifies only if it is non-null and has permission granted, its type is 507,
        // app-data cloning is allowed, and its logic name is not in messengerPackages. The allowed
        // flag is read from the shared instance, not from this object.
        if (module == null) {
            return false;
        } else if (!module.isGrantPermission()) {
            return false;
        }
        return module.getType() == 507 &&
                SpaceCache.getInstance().isAppDataCloneAllowed() &&
                !messengerPackages.contains(module.getLogicName());
    }

    /**
     * 应用多开允许备份开关
     *
     * @param allow 是否允许备份
     */
    public void setAppDataCloneAllowed(boolean allow) {
        isAppDataCloneAllowed = allow;
    }

    /**
     * reset the ui cache.
     */
    public void reset() {
        // Both lists are cleared in place and the fields keep pointing at them, so the lists that
        // callers passed in become empty too. allModules and the not-enough-space sets are not
        // touched here.
        if (pendingModules != null) {
            pendingModules.clear();
        }
        if (selectedModules != null) {
            selectedModules.clear();
        }
        // Readiness goes back to true, its initial value, and the failure list cache is emptied as
        // well.
        setReadyForClone(true);
        FailListCache.getInstance().clear();
    }

    /**
     * 是否完成
     * @param finished 是否完成
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public boolean isFinished() {
        return isFinished;
    }
    public List<Integer> getImportNoticeIds() {
        return importNoticeIds;
    }

    public List<ProgressCounter> getPrivacyItems() {
        return privacyItems;
    }

    public List<List<ProgressCounter>> getGroupedItems() {
        return groupedItems;
    }

    /**
     * 判断当前是否准备好进行克隆
     *
     * @return boolean
     */
    public boolean isReadyForClone() {
        return isReadyForClone;
    }

    /**
     * 设置是否准备好进行克隆
     *
     * @param readyForClone 是否准备好进行克隆
     */
    public void setReadyForClone(boolean readyForClone) {
        isReadyForClone = readyForClone;
    }

    public void resetBeginTransferSize(long occupiedSpace) {
        // Stores the occupied size and snapshots the device-wide sent and received byte totals.
        // getLeftStorageSize measures from startTxBytes, so this call belongs at the start of the
        // transfer; until it runs, startTxBytes is 0 and the delta spans the whole counter.
        Logger2.info("UiCache", "[Space] resetBeginTransferSize");
        transferBeginSize = occupiedSpace;
        startTxBytes = TrafficStats.getTotalTxBytes();
        startRxBytes = TrafficStats.getTotalRxBytes();
    }

    public long getTransferBeginSize() {
        return transferBeginSize;
    }

    public void setOldPhoneExtras(Bundle extras) {
        oldPhoneExtras = extras;
    }

    public void setNewPhoneExtras(Bundle extras) {
        newPhoneExtras = extras;
    }

    public void addModuleToBuffer(ProgressModule module) {
        moduleBuffer.add(module);
    }

    public void clearModuleBuffer() {
        moduleBuffer.clear();
    }

    public List<ProgressModule> getModuleBuffer() {
        return moduleBuffer;
    }

    public void setCloneDataInfo(CloneProtDataDefine.CloneDataInfo cloneDataInfo) {
        this.cloneDataInfo = cloneDataInfo;
    }

    public List<ProgressModule> getSelectedModules() {
        return selectedModules;
    }

    public CloneProtDataDefine.CloneDataInfo getCloneDataInfo() {
        return cloneDataInfo;
    }

    public Bundle getNewPhoneExtras() {
        return newPhoneExtras;
    }

    public Bundle getOldPhoneExtras() {
        return oldPhoneExtras;
    }

    public Map<String, Integer[]> getSettingsModuleMap() {
        return settingsModuleMap;
    }

    public void setAutoStart(boolean isAutoStart) {
        this.isAutoStart = isAutoStart;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public void setNewPhoneBeginSize(long newPhoneBeginSize) {
        Logger2.infoArgs("UiCache", "[Space] setNewPhoneBeginStorageSize ", Logger2.formatSize(newPhoneBeginSize));
        this.newPhoneBeginSize = newPhoneBeginSize;
    }


    /**
     * 新手机剩余的空间 = 开始的时候剩余的空间 - （当前传输的总大小 - 开始传输时的大小）
     */
    public final long getLeftStorageSize() {
        // Example: a begin size of 10,000,000,000 and a startTxBytes of 1,000,000,000, with a
        // current total of 4,000,000,000, give a delta of 3,000,000,000 and leave 7,000,000,000.
        // The counter covers the whole device, so any other traffic also lowers the estimate.
        long newPhoneCurrentSize = TrafficStats.getTotalTxBytes();
        long newPhoneDeltaSize = newPhoneCurrentSize - startTxBytes;
        long newPhoneLeftSpaceSize = newPhoneBeginSize - newPhoneDeltaSize;
        // Zero or negative results are clamped to 0, so callers never see a negative free size.
        if (newPhoneLeftSpaceSize <= 0) {
            return 0;
        }

        return newPhoneLeftSpaceSize;
    }

    /**
     * Returns true when at least 2,000,000,000 bytes would be left after the module.
     */
    public boolean hasEnoughSpace(long moduleSize) {
        // Example: with 5,000,000,000 bytes left, a 2,500,000,000-byte module leaves 2,500,000,000
        // and passes. A 3,500,000,000-byte module leaves 1,500,000,000 and fails.
        long leftSpaceSize = getLeftStorageSize();
        Logger2.infoArgs("UiCache", "[Space] new phone left size ", Logger2.formatSize(leftSpaceSize),
                ", module size ", Logger2.formatSize(moduleSize));
        return (leftSpaceSize - moduleSize) >= 2000000000L;
    }

    public boolean containsNotEnoughModule(String moduleLogicName) {
        // Only the type 1 set is searched, so a module recorded only as type 0 gives false.
        for (ProgressModule module : notEnoughSdModules) {
            if (module.getLogicName().equals(moduleLogicName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTransferring() {
        return isTransferring;
    }

    public void setTransferring(boolean p) {
        isTransferring = p;
    }

    public void setOldPhoneMode(boolean oldPhoneMode) {
        isOldPhoneMode = oldPhoneMode;
    }

    public boolean isOldPhoneMode() {
        return isOldPhoneMode;
    }

    public long getOldPhoneMinSize(String moduleName) {
        // A missing name gives 0, so callers cannot tell an absent module from one recorded with
        // size 0.
        if (oldPhoneMinSizes.get(moduleName) != null) {
            return oldPhoneMinSizes.get(moduleName);
        }
        return 0;
    }

    public void setRequiredSize(long size) {
        this.requiredSize = size;
    }

    public long getRequiredSize() {
        return this.requiredSize;
    }


    /**
     * 如果当前模块大小超过手机侧剩余空间或SD卡侧剩余空间，将模块记录为空间不足
     */
    public void filterNotEnoughModules(List<ProgressModule> allModules) {
        Logger2.info("UiCache", "[Space] filterStorageNotEnoughModules");
        Context context = BackupAppManager.getInstance().getApplication();
        // Two limits are read: the free space reported for the app's storage, and the free space
        // on the path holding the parent of the app's cache directory. A module fails if its
        // minimum exceeds either one.
        long phoneMaxCapacity = StorageUtils.getAvailableSize(context);
        long sdMaxCapacity = StorageUtils.getPathAvailableSize(context.getCacheDir().getParent());
        // Null or empty input records nothing. Existing entries are not cleared here, so repeated
        // calls add to earlier results until setAllModules or clearNotEnoughModules runs.
        if (!(allModules == null || allModules.isEmpty())) {
            boolean hasContract = false;
            for (ProgressModule module : allModules) {
                long minNeedSize = getModuleMinNeedSize(module);
                // Each failing module goes into the type 1 set, and its minimum goes into
                // oldPhoneMinSizes under its logic name.
                if (minNeedSize > phoneMaxCapacity || minNeedSize > sdMaxCapacity) {
                    // 如果存在微信，标志为true
                    if ("com.tencent.mm".equals(module.getLogicName())) {
                        hasContract = true;
                    }
                    addNotEnoughModule(module, 1);
                    addOldPhoneMinSize(module.getLogicName(), minNeedSize);
                }
                // The chat-record module (type 517 in mainModuleMap) is marked whenever the flag
                // is already set, even if its own size fits. Because the flag is set in loop
                // order, this works only when the messenger module comes first. Example: the
                // messenger module failing at index 3 and the chat record at index 5 marks both;
                // with the order reversed, the chat record is marked only if it fails on its own.
                if ("wechat_record".equals(module.getLogicName())) {
                    if (hasContract) {
                        addNotEnoughModule(module, 1);
                        addOldPhoneMinSize(module.getLogicName(), minNeedSize);
                    }
                }
            }
        }
    }

    /**
     * 添加存储空间不足的模块
     *
     * @param module ProgressModule
     * @param type   0 或 1
     */
    public void addNotEnoughModule(ProgressModule module, int type) {
        // A null module is ignored. Type 0 goes to the phone set and type 1 to the SD set; any
        // other type is logged and dropped.
        if (module == null) {
            return;
        }
        Logger2.infoArgs("UiCache", "[Space] addStorageNotEnoughModule, module: ",
                module.getLogicName(), ", type: ", type);
        if (type == 0) {
            notEnoughPhoneModules.add(module);
        } else if (type == 1) {
            notEnoughSdModules.add(module);
        } else {
            Logger2.error("UiCache", "addStorageNotEnoughModule, should not get here");
        }
    }

    /**
     * 获取存储空间不足的模块
     *
     * @param type 0 或 1
     * @return 对应的模块集合，其他类型返回空集合
     */
    public Set<ProgressModule> getNotEnoughModules(int type) {
        // Types 0 and 1 return the live sets, so a caller's changes alter this cache. Any other
        // type returns a fresh empty set, so adding to it has no effect here.
        if (type == 0) {
            return notEnoughPhoneModules;
        } else if (type == 1) {
            return notEnoughSdModules;
        } else {
            Logger2.warn("UiCache", "getStorageNotEnoughModules, should not get here");
            return new LinkedHashSet<>(0);
        }
    }

    /**
     * 添加模块最小需要空间大小
     */
    public void addOldPhoneMinSize(String moduleName, long size) {
        Logger2.infoArgs("UiCache", "[Space] addModuleOldPhoneMinSize ", moduleName,
                ", minNeedSize ", Logger2.formatSize(size));
        // A second call for the same name replaces the earlier size.
        oldPhoneMinSizes.put(moduleName, size);
    }

    /**
     * 清除存储空间不足的模块及其最小需要空间大小
     */
    public void clearNotEnoughModules() {
        // All three collections are cleared together, so a stale minimum size never outlives its
        // set entry.
        Logger2.error("UiCache", "[Space] clearStorageNotEnoughModules");
        notEnoughPhoneModules.clear();
        notEnoughSdModules.clear();
        oldPhoneMinSizes.clear();
    }

    public void setChecking(boolean isCheck) {
        isChecking = isCheck;
    }

    public boolean isChecking() {
        return isChecking;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isNotified() {
        return isNotified;
    }

    public void setNotified(boolean notified) {
        isNotified = notified;
    }

    public boolean isMeeTimeNormal() {
        // Returns isNormal of the first module whose logic name matches the package string, and
        // false when none matches. allModules must have been set before this is called.
        for (ProgressModule module : allModules) {
            if ("com.huawei.meetime".equals(module.getLogicName()))
                return module.isNormal();
        }
        return false;
    }

    public boolean isAppDataCloneAllowed() {
        return isAppDataCloneAllowed;
    }

    public void loadModuleNames() {
        // For each key in the display-name map, looks up the module's package and puts the
        // installed app's label in place of the display name. The label is written into the map
        // returned by getModuleDisplayNames, which getModuleDisplayName reads later.
        PackageManager pm = BackupAppManager.getInstance()
                .getApplication()
                .getPackageManager();

        Map<String, String> map = BackupConstant.getModuleDisplayNames();
        for (String moduleName : map.keySet()) {
            // The package-name map is fetched again for each key. A missing map or a missing entry
            // leaves sName null, and the lookup then fails into one of the catch blocks.
            Map<String, String> sModuleMap = BackupConstant.getModulePackageNames();
            String sName = sModuleMap != null ? sModuleMap.get(moduleName) : null;
            try {
                PackageInfo item = pm.getPackageInfo(sName, 0);
                // 获取程序的名字
                String showName = item.applicationInfo.loadLabel(pm).toString();
                // A put on a key that already exists changes no key, so the loop over keySet
                // carries on.
                map.put(moduleName, showName);
            } catch (PackageManager.NameNotFoundException e) {
                // Any failure, such as the app not being installed, is logged, and the earlier
                // display name stays in the map.
                Logger2.errorArgs("UiCache", "initModuleName error NameNotFoundException, name = ", moduleName);
            } catch (Exception e) {
                Logger2.errorArgs("UiCache", "initModuleName error Exception, name = ", moduleName);
            }
        }
    }

    public void mergeGalleryModules(Collection<ProgressModule> modules) {
        if (modules == null) {
            return;
        }
        // Folds every type 524 module into one gallery module and every type 525 module into one
        // SD gallery module. Example: three 524 modules with real sizes 10, 20 and 30 become one
        // module, copied from the first, with realSize 60.
        ProgressModule gallery = null;
        ProgressModule gallerySd = null;
        boolean init = false;
        boolean initSd = false;
        Iterator<ProgressModule> iterator = modules.iterator();
        while (iterator.hasNext()) {
            ProgressModule module = iterator.next();
            if (module.getType() == 524) {
                // remove the original item and add new ones
                iterator.remove();
                if (!init) {
                    // The first match is copied, keeping its other fields, and given the gallery
                    // label and icon. Later matches only add their real size to the copy.
                    gallery = new ProgressModule(module);
                    gallery.setDisplayNameStrId(StringResources.item_gallery);
                    gallery.setDrawableId(DrawableIds.ic_list_pic);
                    init = true;
                } else {
                    gallery.setRealSize(gallery.getRealSize() + module.getRealSize());
                }
            } else if (module.getType() == 525) {
                iterator.remove();
                if (!initSd) {
                    // The SD copy keeps the first module's display name; only its icon is changed.
                    gallerySd = new ProgressModule(module);
                    gallerySd.setDrawableId(DrawableIds.ic_list_pic);
                    initSd = true;
                } else {
                    gallerySd.setRealSize(gallerySd.getRealSize() + module.getRealSize());
                }
            } else {
                Logger2.debug("do nothing.");
            }
        }
        // The merged modules are added once iteration is done. In a list they land at the end
        // instead of at the original positions.
        if (init) {
            modules.add(gallery);
        }
        if (initSd) {
            modules.add(gallerySd);
        }
    }

    // ---- State the clone screens keep here, and the names they use for the lists above.

    /** Device traffic counters when the transfer started. */
    public long startTxBytes;
    /**
     * Set together with startTxBytes by resetBeginTransferSize. getLeftStorageSize reads only the
     * sent counter.
     */
    public long startRxBytes;
    public boolean infoQueryComplete;
    public boolean requestOpenWifi;
    public boolean marketSupported;
    public boolean scanActivityStarted;

    public long getStartTxBytes() {
        return startTxBytes;
    }

    public long getStartRxBytes() {
        return startRxBytes;
    }

    public boolean isInfoQueryComplete() {
        return infoQueryComplete;
    }

    public void setInfoQueryComplete(boolean complete) {
        infoQueryComplete = complete;
    }

    public boolean isRequestOpenWifi() {
        return requestOpenWifi;
    }

    public void setRequestOpenWifi(boolean request) {
        requestOpenWifi = request;
    }

    public void setMarketSupported(boolean supported) {
        marketSupported = supported;
    }

    public void setScanActivityStarted(boolean started) {
        scanActivityStarted = started;
    }












    /** The time the modules of this clone still need, estimated as the receive screen does. */
    public long getRemainTime() {
        // A null or empty module list means no remaining time.
        if (EmptyChecks.isCollectionEmpty(allModules)) {
            return 0L;
        }
        // The estimate covers the full allModules list, not only the selected modules, and uses
        // RECEIVE mode.
        return ReceiveProgressCalculator.calcRemainingTime(allModules, ReceiveProgressCalculator.TransferMode.RECEIVE);
    }
}
