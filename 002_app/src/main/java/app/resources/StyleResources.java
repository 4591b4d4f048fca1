/*
 * Holds a table of named int constants, one per style-like name, that other code reads as static
 * fields; it has no methods and no instance state. Values rise strictly in declaration order
 * across all 334 fields, from 2131886080 at AGD to 2131886414 at the last field, so no two names
 * share a value. Most fields are compile-time constants that the Java compiler copies into each
 * class reading them. Four are blank finals that the static initializer at the bottom assigns
 * once, when this class is initialized.
 */
package app.resources;

/**
 * 资源清单
 *
 */
public final class StyleResources {
    /**
     * Smallest value in the table and the base the rest climb from; for instance Base_CardView,
     * the tenth field, holds 2131886089, exactly nine above this one.
     */
    public static final int AGD = 2131886080;

    /**
     * As a static final int set by a literal, this is a constant expression, so any class that
     * reads it compiles the number into its own bytecode; if the value here changes, each such
     * class must be recompiled or it keeps the old number.
     */
    public static final int AGD_Widget = 2131886081;

    /**
     * Underscores join the parts of a nested name, so AGD, AGD_Widget, this field and its Normal
     * variant form one chain holding 2131886080 through 2131886083 with no value skipped.
     */
    public static final int AGD_Widget_AgdDownloadButton = 2131886082;

    public static final int AGD_Widget_AgdDownloadButton_Normal = 2131886083;

    public static final int ActivityStartStyle = 2131886084;

    public static final int AlertDialog_Emui_Style = 2131886085;

    public static final int AllStyle = 2131886086;

    public static final int Animation_Emui_HwAlphaIndexerListView_PopupWindow = 2131886087;

    public static final int ApplicationStyle = 2131886088;

    /**
     * Base_CardView sits at 2131886089 while CardView and its Dark and Light forms hold 2131886092
     * to 2131886094, so a base name and its variants need not be adjacent in value.
     */
    public static final int Base_CardView = 2131886089;

    public static final int Base_Translucent = 2131886090;

    public static final int BottomFullDialogStyle = 2131886091;

    public static final int CardView = 2131886092;

    public static final int CardView_Dark = 2131886093;

    public static final int CardView_Light = 2131886094;

    public static final int CoreServiceDialog = 2131886095;

    public static final int CoreService_GuideInstallAppGalleryAnimation = 2131886096;

    public static final int CustomDialogTheme = 2131886097;

    public static final int DataPrivacyStyle = 2131886098;

    public static final int DialogWindowTitle_Emui = 2131886099;

    public static final int DialogWindowTitleBackgroundStyle_Emui = 2131886100;

    public static final int Emui_ButtonBar = 2131886101;

    public static final int Emui_SegmentedButton = 2131886102;

    public static final int MainTitleBackground = 2131886103;

    public static final int MultiChoiceAdapter_DefaultCheckableGridItemStyle = 2131886104;

    /**
     * Declared without an initializer, so it is a blank final that the static block sets to
     * 2131886105; that makes it not a constant expression, so it cannot serve as a switch case
     * label or an annotation element value, and readers fetch it from this class at run time.
     */
    public static final int MultiChoiceAdapter_DefaultCheckableImageViewStyle;

    /**
     * With the blank final above counted, the three MultiChoiceAdapter fields still hold
     * 2131886104, 2131886105 and 2131886106 in declaration order.
     */
    public static final int MultiChoiceAdapter_DefaultSelectedItemStyle = 2131886106;

    public static final int NoActionBarStyle = 2131886107;

    public static final int Preference_Emui = 2131886108;

    public static final int Preference_Emui_Category = 2131886109;

    public static final int Preference_Emui_DialogPreference = 2131886110;

    public static final int Preference_Emui_DialogPreference_EditTextPreference = 2131886111;

    public static final int Preference_Emui_DialogPreference_YesNoPreference = 2131886112;

    public static final int Preference_Emui_Information = 2131886113;

    public static final int Preference_Emui_PreferenceScreen = 2131886114;

    public static final int Preference_Emui_RingtonePreference = 2131886115;

    public static final int PreferenceFragment_Emui = 2131886116;

    public static final int PreferenceFragmentList_Emui = 2131886117;

    public static final int PreferenceHeaderList_Emui = 2131886118;

    public static final int PrimaryColorTheme = 2131886119;

    public static final int Scankit_OnClick = 2131886120;

    public static final int SubTabBar = 2131886121;

    public static final int SubTabView = 2131886122;

    /**
     * Ten notification text entries span 2131886123 to 2131886132; Info, Line2, Time and Title are
     * each followed by a _Media partner one higher, as Info at 2131886124 and Info_Media at
     * 2131886125, while this plain entry at 2131886123 has its _Media form at 2131886128.
     */
    public static final int TextAppearance_Compat_Notification = 2131886123;

    public static final int TextAppearance_Compat_Notification_Info = 2131886124;

    public static final int TextAppearance_Compat_Notification_Info_Media = 2131886125;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886126;

    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886127;

    public static final int TextAppearance_Compat_Notification_Media = 2131886128;

    public static final int TextAppearance_Compat_Notification_Time = 2131886129;

    public static final int TextAppearance_Compat_Notification_Time_Media = 2131886130;

    public static final int TextAppearance_Compat_Notification_Title = 2131886131;

    public static final int TextAppearance_Compat_Notification_Title_Media = 2131886132;

    /**
     * The 21 entries from here through the PopupMenu_Small entry hold 2131886133 to 2131886153;
     * plain and Inverse sizes alternate, so Large is 2131886136 and Large_Inverse is 2131886137.
     */
    public static final int TextAppearance_Emui = 2131886133;

    public static final int TextAppearance_Emui_DialogWindowTitle = 2131886134;

    public static final int TextAppearance_Emui_Inverse = 2131886135;

    public static final int TextAppearance_Emui_Large = 2131886136;

    public static final int TextAppearance_Emui_Large_Inverse = 2131886137;

    public static final int TextAppearance_Emui_Medium = 2131886138;

    public static final int TextAppearance_Emui_Medium_Inverse = 2131886139;

    public static final int TextAppearance_Emui_SearchResult = 2131886140;

    public static final int TextAppearance_Emui_SearchResult_Subtitle = 2131886141;

    public static final int TextAppearance_Emui_SearchResult_Title = 2131886142;

    public static final int TextAppearance_Emui_Small = 2131886143;

    public static final int TextAppearance_Emui_Small_Inverse = 2131886144;

    public static final int TextAppearance_Emui_Widget = 2131886145;

    public static final int TextAppearance_Emui_Widget_ActionBar_Menu = 2131886146;

    public static final int TextAppearance_Emui_Widget_ActionBar_Subtitle = 2131886147;

    public static final int TextAppearance_Emui_Widget_ActionBar_Title = 2131886148;

    public static final int TextAppearance_Emui_Widget_DropDownHint = 2131886149;

    public static final int TextAppearance_Emui_Widget_IconMenu_Item = 2131886150;

    public static final int TextAppearance_Emui_Widget_PopupMenu = 2131886151;

    public static final int TextAppearance_Emui_Widget_PopupMenu_Large = 2131886152;

    public static final int TextAppearance_Emui_Widget_PopupMenu_Small = 2131886153;

    public static final int TextAppearance_Theme_Emui = 2131886154;

    public static final int TextAppearance_Theme_Emui_Dialog = 2131886155;

    public static final int TextAppearance_Theme_Emui_Dialog_AppError = 2131886156;

    public static final int TextAppearanceMedium_Emui = 2131886157;

    public static final int TextAppearanceSmall_Emui = 2131886158;

    public static final int TextCustomStyleForReadingV3_Emui = 2131886159;

    /**
     * Seventeen theme entries run from 2131886160 here to 2131886176 at
     * Theme_Emui_Light_CompactMenu, none of them carrying a Dark or Translucent suffix.
     */
    public static final int Theme_Emui_Dialog = 2131886160;

    public static final int Theme_Emui_Dialog_Alert = 2131886161;

    public static final int Theme_Emui_HwAdvancedCardView = 2131886162;

    public static final int Theme_Emui_HwAlphaIndexerListView = 2131886163;

    public static final int Theme_Emui_HwButton = 2131886164;

    public static final int Theme_Emui_HwCheckBox = 2131886165;

    public static final int Theme_Emui_HwEditText = 2131886166;

    public static final int Theme_Emui_HwEventBadge = 2131886167;

    public static final int Theme_Emui_HwHorizontalScrollView = 2131886168;

    public static final int Theme_Emui_HwProgressBar = 2131886169;

    public static final int Theme_Emui_HwProgressButton = 2131886170;

    public static final int Theme_Emui_HwRadioButton = 2131886171;

    public static final int Theme_Emui_HwRecyclerView = 2131886172;

    public static final int Theme_Emui_HwScrollbarView = 2131886173;

    public static final int Theme_Emui_HwSubTabWidget = 2131886174;

    public static final int Theme_Emui_HwTextView = 2131886175;

    public static final int Theme_Emui_Light_CompactMenu = 2131886176;

    public static final int Transparent_Emui = 2131886177;

    public static final int Widget_Compat_NotificationActionContainer = 2131886178;

    public static final int Widget_Compat_NotificationActionText = 2131886179;

    /**
     * Opens the largest block of the table: every name from here to Widget_Emui_WebTextView shares
     * this prefix, with values from 2131886180 to 2131886397.
     */
    public static final int Widget_Emui = 2131886180;

    public static final int Widget_Emui_AbsListView = 2131886181;

    public static final int Widget_Emui_ActionBar = 2131886182;

    public static final int Widget_Emui_ActionBar_SpinnerText = 2131886183;

    public static final int Widget_Emui_ActionBar_TabBarView = 2131886184;

    public static final int Widget_Emui_ActionBar_TabText = 2131886185;

    public static final int Widget_Emui_ActionBar_TabView = 2131886186;

    public static final int Widget_Emui_ActionButton = 2131886187;

    public static final int Widget_Emui_ActionButton_CloseMode = 2131886188;

    public static final int Widget_Emui_ActionButton_Overflow = 2131886189;

    public static final int Widget_Emui_AutoCompleteTextView = 2131886190;

    public static final int Widget_Emui_Button = 2131886191;

    public static final int Widget_Emui_Button_Borderless = 2131886192;

    public static final int Widget_Emui_Button_Small = 2131886193;

    public static final int Widget_Emui_Button_Toggle = 2131886194;

    public static final int Widget_Emui_CompoundButton_CheckBox = 2131886195;

    public static final int Widget_Emui_CompoundButton_RadioButton = 2131886196;

    public static final int Widget_Emui_CompoundButton_Switch = 2131886197;

    public static final int Widget_Emui_Dialog_Button_Borderless = 2131886198;

    public static final int Widget_Emui_DropDownItem = 2131886199;

    public static final int Widget_Emui_DropDownItem_Spinner = 2131886200;

    public static final int Widget_Emui_EditText = 2131886201;

    public static final int Widget_Emui_ExpandableListView = 2131886202;

    public static final int Widget_Emui_ExpandableListView_White = 2131886203;

    /**
     * For this widget the variants follow the base in the order Dark, Light, Translucent, so the
     * four values are 2131886204, 2131886205, 2131886206 and 2131886207; the alpha-indexer list
     * view below repeats that layout at 2131886208 to 2131886211.
     */
    public static final int Widget_Emui_HwAdvancedCardView = 2131886204;

    public static final int Widget_Emui_HwAdvancedCardView_Dark = 2131886205;

    public static final int Widget_Emui_HwAdvancedCardView_Light = 2131886206;

    public static final int Widget_Emui_HwAdvancedCardView_Translucent = 2131886207;

    public static final int Widget_Emui_HwAlphaIndexerListView = 2131886208;

    public static final int Widget_Emui_HwAlphaIndexerListView_Dark = 2131886209;

    public static final int Widget_Emui_HwAlphaIndexerListView_Light = 2131886210;

    public static final int Widget_Emui_HwAlphaIndexerListView_Translucent = 2131886211;

    /**
     * Another blank final, set to 2131886212 in the static block; code reading it triggers
     * initialization of this class rather than using a copied literal, so a change to its value
     * reaches readers without recompiling them.
     */
    public static final int Widget_Emui_HwButton;

    /**
     * The eleven Borderless entries hold 2131886213 to 2131886223, with a Small sub-group and a
     * Warning sub-group nested inside, each carrying its own Dark, Light or Translucent suffixes.
     */
    public static final int Widget_Emui_HwButton_Borderless = 2131886213;

    public static final int Widget_Emui_HwButton_Borderless_Dark = 2131886214;

    public static final int Widget_Emui_HwButton_Borderless_Light = 2131886215;

    /**
     * This Small sub-group lists only Dark and Translucent after its base, at 2131886217 and
     * 2131886218, with no Light entry.
     */
    public static final int Widget_Emui_HwButton_Borderless_Small = 2131886216;

    public static final int Widget_Emui_HwButton_Borderless_Small_Dark = 2131886217;

    public static final int Widget_Emui_HwButton_Borderless_Small_Translucent = 2131886218;

    public static final int Widget_Emui_HwButton_Borderless_Translucent = 2131886219;

    public static final int Widget_Emui_HwButton_Borderless_Warning = 2131886220;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Dark = 2131886221;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Light = 2131886222;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Translucent = 2131886223;

    public static final int Widget_Emui_HwButton_Dark = 2131886224;

    /**
     * Blank final assigned 2131886225 by the static block; its Dark, Light and Translucent
     * variants directly below are ordinary constants at 2131886226 to 2131886228, so only this
     * base name loses constant-expression status.
     */
    public static final int Widget_Emui_HwButton_Emphasize;

    public static final int Widget_Emui_HwButton_Emphasize_Dark = 2131886226;

    public static final int Widget_Emui_HwButton_Emphasize_Light = 2131886227;

    public static final int Widget_Emui_HwButton_Emphasize_Translucent = 2131886228;

    public static final int Widget_Emui_HwButton_Light = 2131886229;

    /**
     * Small buttons fill 2131886230 to 2131886237, and the Small_Emphasize group of four sits
     * inside that span between Small_Dark and Small_Light.
     */
    public static final int Widget_Emui_HwButton_Small = 2131886230;

    public static final int Widget_Emui_HwButton_Small_Dark = 2131886231;

    public static final int Widget_Emui_HwButton_Small_Emphasize = 2131886232;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Dark = 2131886233;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Light = 2131886234;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Translucent = 2131886235;

    public static final int Widget_Emui_HwButton_Small_Light = 2131886236;

    public static final int Widget_Emui_HwButton_Small_Translucent = 2131886237;

    public static final int Widget_Emui_HwButton_Translucent = 2131886238;

    /**
     * The Warning group closes the button family: base 2131886239, then Dark, Light and
     * Translucent up to 2131886242, giving 31 HwButton entries counted from 2131886212.
     */
    public static final int Widget_Emui_HwButton_Warning = 2131886239;

    public static final int Widget_Emui_HwButton_Warning_Dark = 2131886240;

    public static final int Widget_Emui_HwButton_Warning_Light = 2131886241;

    public static final int Widget_Emui_HwButton_Warning_Translucent = 2131886242;

    /**
     * Check boxes take 15 values, 2131886243 to 2131886257; Large, Normal and Small each bring a
     * base plus Dark, Light and Translucent, while the top-level base has only a Dark entry next
     * to it and a Translucent entry at the end.
     */
    public static final int Widget_Emui_HwCheckBox = 2131886243;

    public static final int Widget_Emui_HwCheckBox_Dark = 2131886244;

    public static final int Widget_Emui_HwCheckBox_Large = 2131886245;

    public static final int Widget_Emui_HwCheckBox_Large_Dark = 2131886246;

    public static final int Widget_Emui_HwCheckBox_Large_Light = 2131886247;

    public static final int Widget_Emui_HwCheckBox_Large_Translucent = 2131886248;

    public static final int Widget_Emui_HwCheckBox_Normal = 2131886249;

    public static final int Widget_Emui_HwCheckBox_Normal_Dark = 2131886250;

    public static final int Widget_Emui_HwCheckBox_Normal_Light = 2131886251;

    public static final int Widget_Emui_HwCheckBox_Normal_Translucent = 2131886252;

    public static final int Widget_Emui_HwCheckBox_Small = 2131886253;

    public static final int Widget_Emui_HwCheckBox_Small_Dark = 2131886254;

    public static final int Widget_Emui_HwCheckBox_Small_Light = 2131886255;

    public static final int Widget_Emui_HwCheckBox_Small_Translucent = 2131886256;

    public static final int Widget_Emui_HwCheckBox_Translucent = 2131886257;

    /**
     * Only three click-effect entries exist, 2131886258 to 2131886260, with no Translucent form,
     * unlike most neighbouring widgets.
     */
    public static final int Widget_Emui_HwClickEffectStyle = 2131886258;

    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131886259;

    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131886260;

    public static final int Widget_Emui_HwCounterTextLayout = 2131886261;

    public static final int Widget_Emui_HwCounterTextLayout_Dark = 2131886262;

    public static final int Widget_Emui_HwCounterTextLayout_Light = 2131886263;

    public static final int Widget_Emui_HwCounterTextLayout_Translucent = 2131886264;

    /**
     * The fifteen edit-text entries cover 2131886265 to 2131886279, holding Linear and Space
     * groups of four and a White group of three between the top-level variants.
     */
    public static final int Widget_Emui_HwEditText = 2131886265;

    public static final int Widget_Emui_HwEditText_Dark = 2131886266;

    public static final int Widget_Emui_HwEditText_Light = 2131886267;

    public static final int Widget_Emui_HwEditText_Linear = 2131886268;

    public static final int Widget_Emui_HwEditText_Linear_Dark = 2131886269;

    public static final int Widget_Emui_HwEditText_Linear_Light = 2131886270;

    public static final int Widget_Emui_HwEditText_Linear_Translucent = 2131886271;

    public static final int Widget_Emui_HwEditText_Space = 2131886272;

    public static final int Widget_Emui_HwEditText_Space_Dark = 2131886273;

    public static final int Widget_Emui_HwEditText_Space_Light = 2131886274;

    public static final int Widget_Emui_HwEditText_Space_Translucent = 2131886275;

    public static final int Widget_Emui_HwEditText_Translucent = 2131886276;

    /**
     * White is followed only by Dark and Translucent, at 2131886278 and 2131886279; no White_Light
     * field exists in this table.
     */
    public static final int Widget_Emui_HwEditText_White = 2131886277;

    public static final int Widget_Emui_HwEditText_White_Dark = 2131886278;

    public static final int Widget_Emui_HwEditText_White_Translucent = 2131886279;

    public static final int Widget_Emui_HwErrorTipTextLayout = 2131886280;

    public static final int Widget_Emui_HwErrorTipTextLayout_Dark = 2131886281;

    public static final int Widget_Emui_HwErrorTipTextLayout_Light = 2131886282;

    public static final int Widget_Emui_HwErrorTipTextLayout_Translucent = 2131886283;

    /**
     * The event badge has a single Light variant at 2131886285 and no Dark or Translucent one.
     */
    public static final int Widget_Emui_HwEventBadge = 2131886284;

    public static final int Widget_Emui_HwEventBadge_Light = 2131886285;

    public static final int Widget_Emui_HwHelpTextLayout = 2131886286;

    public static final int Widget_Emui_HwHelpTextLayout_Dark = 2131886287;

    public static final int Widget_Emui_HwHelpTextLayout_Light = 2131886288;

    public static final int Widget_Emui_HwHelpTextLayout_Translucent = 2131886289;

    public static final int Widget_Emui_HwHorizontalScrollView = 2131886290;

    public static final int Widget_Emui_HwHorizontalScrollView_Dark = 2131886291;

    public static final int Widget_Emui_HwHorizontalScrollView_Light = 2131886292;

    public static final int Widget_Emui_HwIconTextLayout = 2131886293;

    public static final int Widget_Emui_HwIconTextLayout_Dark = 2131886294;

    public static final int Widget_Emui_HwIconTextLayout_Light = 2131886295;

    public static final int Widget_Emui_HwIconTextLayout_Translucent = 2131886296;

    /**
     * Progress bars take 25 entries from 2131886297 to 2131886321, holding FilledRing, Horizontal,
     * Large, Small and TickRing sub-groups around the top-level Dark and Light forms.
     */
    public static final int Widget_Emui_HwProgressBar = 2131886297;

    public static final int Widget_Emui_HwProgressBar_Dark = 2131886298;

    /**
     * FilledRing and its Large and Small sizes use nine values, 2131886299 to 2131886307, each
     * size with Dark and Light but none with Translucent.
     */
    public static final int Widget_Emui_HwProgressBar_FilledRing = 2131886299;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Dark = 2131886300;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large = 2131886301;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Dark = 2131886302;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Light = 2131886303;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Light = 2131886304;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small = 2131886305;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Dark = 2131886306;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Light = 2131886307;

    /**
     * Horizontal is the one progress-bar sub-group with a Translucent entry, at 2131886311.
     */
    public static final int Widget_Emui_HwProgressBar_Horizontal = 2131886308;

    public static final int Widget_Emui_HwProgressBar_Horizontal_Dark = 2131886309;

    public static final int Widget_Emui_HwProgressBar_Horizontal_Light = 2131886310;

    public static final int Widget_Emui_HwProgressBar_Horizontal_Translucent = 2131886311;

    public static final int Widget_Emui_HwProgressBar_Large = 2131886312;

    public static final int Widget_Emui_HwProgressBar_Large_Dark = 2131886313;

    public static final int Widget_Emui_HwProgressBar_Large_Light = 2131886314;

    public static final int Widget_Emui_HwProgressBar_Light = 2131886315;

    public static final int Widget_Emui_HwProgressBar_Small = 2131886316;

    public static final int Widget_Emui_HwProgressBar_Small_Dark = 2131886317;

    public static final int Widget_Emui_HwProgressBar_Small_Light = 2131886318;

    public static final int Widget_Emui_HwProgressBar_TickRing = 2131886319;

    public static final int Widget_Emui_HwProgressBar_TickRing_Dark = 2131886320;

    public static final int Widget_Emui_HwProgressBar_TickRing_Light = 2131886321;

    /**
     * The Normal progress-button group uses 2131886323 to 2131886326, and the separately named
     * ProgressButtonBar entries follow at 2131886327 to 2131886329.
     */
    public static final int Widget_Emui_HwProgressButton = 2131886322;

    public static final int Widget_Emui_HwProgressButton_Normal = 2131886323;

    public static final int Widget_Emui_HwProgressButton_Normal_Dark = 2131886324;

    public static final int Widget_Emui_HwProgressButton_Normal_Light = 2131886325;

    public static final int Widget_Emui_HwProgressButton_Normal_Translucent = 2131886326;

    public static final int Widget_Emui_HwProgressButtonBar = 2131886327;

    public static final int Widget_Emui_HwProgressButtonBar_Button_Small = 2131886328;

    public static final int Widget_Emui_HwProgressButtonBar_Button_Small_Light = 2131886329;

    public static final int Widget_Emui_HwRadioButton = 2131886330;

    public static final int Widget_Emui_HwRadioButton_Dark = 2131886331;

    public static final int Widget_Emui_HwRadioButton_Light = 2131886332;

    public static final int Widget_Emui_HwRadioButton_Translucent = 2131886333;

    public static final int Widget_Emui_HwRecyclerView = 2131886334;

    public static final int Widget_Emui_HwRecyclerView_Dark = 2131886335;

    public static final int Widget_Emui_HwRecyclerView_Light = 2131886336;

    public static final int Widget_Emui_HwRecyclerView_Translucent = 2131886337;

    public static final int Widget_Emui_HwScrollbarDrawable = 2131886338;

    /**
     * The scrollbar view block spans 2131886339 to 2131886345, with the Arc trio at 2131886340 to
     * 2131886342 placed ahead of the plain Dark, Light and Translucent forms.
     */
    public static final int Widget_Emui_HwScrollbarView = 2131886339;

    public static final int Widget_Emui_HwScrollbarView_Arc = 2131886340;

    public static final int Widget_Emui_HwScrollbarView_Arc_Dark = 2131886341;

    public static final int Widget_Emui_HwScrollbarView_Arc_Light = 2131886342;

    public static final int Widget_Emui_HwScrollbarView_Dark = 2131886343;

    public static final int Widget_Emui_HwScrollbarView_Light = 2131886344;

    public static final int Widget_Emui_HwScrollbarView_Translucent = 2131886345;

    /**
     * Sub-tab bars use 2131886346 to 2131886353; the Headline group of four, 2131886348 to
     * 2131886351, sits between the bar's Dark and Light entries.
     */
    public static final int Widget_Emui_HwSubTabBar = 2131886346;

    public static final int Widget_Emui_HwSubTabBar_Dark = 2131886347;

    public static final int Widget_Emui_HwSubTabBar_Headline = 2131886348;

    public static final int Widget_Emui_HwSubTabBar_Headline_Dark = 2131886349;

    public static final int Widget_Emui_HwSubTabBar_Headline_Light = 2131886350;

    public static final int Widget_Emui_HwSubTabBar_Headline_Translucent = 2131886351;

    public static final int Widget_Emui_HwSubTabBar_Light = 2131886352;

    public static final int Widget_Emui_HwSubTabBar_Translucent = 2131886353;

    public static final int Widget_Emui_HwSubTabContentView = 2131886354;

    /**
     * Text-view entries run 2131886355 to 2131886361, and the TextAppearance sub-group carries
     * Dark and Translucent but no Light form.
     */
    public static final int Widget_Emui_HwTextView = 2131886355;

    public static final int Widget_Emui_HwTextView_Dark = 2131886356;

    public static final int Widget_Emui_HwTextView_Light = 2131886357;

    public static final int Widget_Emui_HwTextView_TextAppearance = 2131886358;

    public static final int Widget_Emui_HwTextView_TextAppearance_Dark = 2131886359;

    public static final int Widget_Emui_HwTextView_TextAppearance_Translucent = 2131886360;

    public static final int Widget_Emui_HwTextView_Translucent = 2131886361;

    public static final int Widget_Emui_ImageButton = 2131886362;

    public static final int Widget_Emui_Light_ListPopupWindow = 2131886363;

    public static final int Widget_Emui_Light_PopupMenu = 2131886364;

    public static final int Widget_Emui_ListPopupWindow = 2131886365;

    public static final int Widget_Emui_ListView = 2131886366;

    public static final int Widget_Emui_ListView_DropDown = 2131886367;

    public static final int Widget_Emui_ListView_MenuItem = 2131886368;

    public static final int Widget_Emui_ListView_White = 2131886369;

    public static final int Widget_Emui_PopupMenu = 2131886370;

    public static final int Widget_Emui_PopupWindow_ActionMode = 2131886371;

    public static final int Widget_Emui_PreferenceFrameLayout = 2131886372;

    public static final int Widget_Emui_ProgressBar = 2131886373;

    public static final int Widget_Emui_ProgressBar_Horizontal = 2131886374;

    public static final int Widget_Emui_ProgressBar_Large = 2131886375;

    public static final int Widget_Emui_ProgressBar_Large_White = 2131886376;

    public static final int Widget_Emui_ProgressBar_Small = 2131886377;

    public static final int Widget_Emui_ProgressBar_Small_Title = 2131886378;

    public static final int Widget_Emui_Spinner = 2131886379;

    public static final int Widget_Emui_Spinner_DropDown = 2131886380;

    public static final int Widget_Emui_Spinner_DropDown_ActionBar = 2131886381;

    public static final int Widget_Emui_Tab = 2131886382;

    public static final int Widget_Emui_TabText = 2131886383;

    public static final int Widget_Emui_TabWidget = 2131886384;

    /**
     * From here to 2131886393 sit three groups of three, for HwCounterTextLayout,
     * HwErrorTipTextLayout and HwHelpTextLayout, each with a base, Dark and Translucent value and
     * no Light one.
     */
    public static final int Widget_Emui_TextAppearance_HwCounterTextLayout = 2131886385;

    public static final int Widget_Emui_TextAppearance_HwCounterTextLayout_Dark = 2131886386;

    public static final int Widget_Emui_TextAppearance_HwCounterTextLayout_Translucent = 2131886387;

    public static final int Widget_Emui_TextAppearance_HwErrorTipTextLayout = 2131886388;

    public static final int Widget_Emui_TextAppearance_HwErrorTipTextLayout_Dark = 2131886389;

    public static final int Widget_Emui_TextAppearance_HwErrorTipTextLayout_Translucent = 2131886390;

    public static final int Widget_Emui_TextAppearance_HwHelpTextLayout = 2131886391;

    public static final int Widget_Emui_TextAppearance_HwHelpTextLayout_Dark = 2131886392;

    public static final int Widget_Emui_TextAppearance_HwHelpTextLayout_Translucent = 2131886393;

    public static final int Widget_Emui_TextView = 2131886394;

    public static final int Widget_Emui_TextView_ListSeparator = 2131886395;

    public static final int Widget_Emui_TextView_SpinnerItem = 2131886396;

    public static final int Widget_Emui_WebTextView = 2131886397;

    /**
     * Last entry whose name starts with a capital letter; every field from here down begins in
     * lower case.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131886398;

    /**
     * The last of the four blank finals, set to 2131886400 by the static block, so it cannot be a
     * switch label, unlike its ordinary neighbours such as cp3_actionBarTabBarStyle at 2131886401.
     */
    public static final int cp3_Theme_Emui;

    public static final int cp3_actionBarTabBarStyle = 2131886401;

    public static final int cp3_actionBarTabTextSubTitleStyle = 2131886402;

    public static final int cp3_actionBarTabTextTitleStyle = 2131886403;

    public static final int emptyTheme = 2131886404;

    public static final int marketinstall_DlDialog = 2131886405;

    public static final int medium_style_tv = 2131886406;

    public static final int notifaction_content = 2131886407;

    public static final int notifaction_title = 2131886408;

    public static final int text_all_caps_style = 2131886409;

    /**
     * The five text-select popup entries close the table at 2131886410 to 2131886414, with left,
     * mid and right followed by the two split entries.
     */
    public static final int text_select_popup_left_TextV3 = 2131886410;

    public static final int text_select_popup_mid_TextV3 = 2131886411;

    public static final int text_select_popup_right_TextV3 = 2131886412;

    public static final int text_select_popup_splitV3 = 2131886413;

    /**
     * Largest value in the table, 334 above AGD at 2131886080.
     */
    public static final int text_select_popup_split_centerV3 = 2131886414;

    static {
        // Runs once, when the class is first initialized, and is the only place the four blank
        // finals get values; Java requires each to be assigned exactly once, so deleting any line
        // here stops the class compiling, and each chosen value keeps the rising order, as
        // 2131886105 between 2131886104 and 2131886106.
        MultiChoiceAdapter_DefaultCheckableImageViewStyle = 2131886105;
        // 2131886212 fits between Widget_Emui_HwAlphaIndexerListView_Translucent at 2131886211 and
        // the Borderless entry at 2131886213.
        Widget_Emui_HwButton = 2131886212;
        // 2131886225 fits between Widget_Emui_HwButton_Dark at 2131886224 and the Emphasize_Dark
        // entry at 2131886226.
        Widget_Emui_HwButton_Emphasize = 2131886225;
        // 2131886400 lies above Widget_Support_CoordinatorLayout at 2131886398 and below
        // cp3_actionBarTabBarStyle at 2131886401.
        cp3_Theme_Emui = 2131886400;
    }
}
