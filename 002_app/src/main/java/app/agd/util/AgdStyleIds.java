/*
 * Gives code in this package fixed names for style resource IDs as compile-time int constants,
 * covering AGD download-button styles, dialog and notification text styles, and Emui button, text
 * view and progress bar styles with their Light, Dark, Translucent and Small variants. Since they
 * are static final int literals, javac copies each value into the classes that use it, so changing
 * a value here takes effect in a caller only once that caller is recompiled.
 */
package app.agd.util;

/**
 * Style资源ID
 */
public final class AgdStyleIds {
    /**
     * AGD download-button style chain, from the base entry down to the Normal variant.
     */
    public static final int AGD = 2131886080;

    public static final int AGD_Widget = 2131886081;

    public static final int AGD_Widget_AgdDownloadButton = 2131886082;

    public static final int AGD_Widget_AgdDownloadButton_Normal = 2131886083;

    /**
     * Dialog styles used outside the Emui widget family.
     */
    public static final int marketinstall_DlDialog = 2131886405;

    public static final int CoreService_GuideInstallAppGalleryAnimation = 2131886096;

    public static final int CoreServiceDialog = 2131886095;

    /**
     * Notification text appearances: the base entry followed by its Info, Line2, Time and Title
     * variants.
     */
    public static final int TextAppearance_Compat_Notification = 2131886123;

    public static final int TextAppearance_Compat_Notification_Info = 2131886124;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886126;

    public static final int TextAppearance_Compat_Notification_Time = 2131886129;

    public static final int TextAppearance_Compat_Notification_Title = 2131886131;

    /**
     * Theme_ entries are separate IDs from the Widget_ entries of the same widget, for example
     * Theme_Emui_HwButton versus Widget_Emui_HwButton, so pick the one the API being called
     * expects.
     */
    public static final int Theme_Emui_HwButton = 2131886164;

    /**
     * Notification action container and text styles.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131886178;

    public static final int Widget_Compat_NotificationActionText = 2131886179;

    public static final int Theme_Emui_HwTextView = 2131886175;

    public static final int Theme_Emui_HwProgressButton = 2131886170;

    public static final int Widget_Emui_HwProgressButtonBar = 2131886327;

    public static final int Widget_Emui_HwProgressButton = 2131886322;

    public static final int Widget_Emui_HwProgressButton_Normal = 2131886323;

    public static final int Theme_Emui_HwProgressBar = 2131886169;

    public static final int Widget_Emui_HwProgressBar = 2131886297;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large = 2131886301;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small = 2131886305;

    public static final int Widget_Emui_HwProgressBar_TickRing = 2131886319;

    /**
     * Base Emui widget style; the Widget_Emui_ entries below extend it per widget type.
     */
    public static final int Widget_Emui = 2131886180;

    public static final int Widget_Emui_HwButton = 2131886212;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Dark = 2131886221;

    public static final int Widget_Emui_HwButton_Emphasize_Dark = 2131886226;

    public static final int Widget_Emui_HwButton_Emphasize = 2131886225;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Dark = 2131886233;

    public static final int Widget_Emui_HwButton_Small_Emphasize = 2131886232;

    public static final int Widget_Emui_HwButton_Warning = 2131886239;

    public static final int Widget_Emui_HwButton_Warning_Dark = 2131886240;

    public static final int Widget_Emui_HwButton_Warning_Light = 2131886241;

    public static final int Widget_Emui_HwClickEffectStyle = 2131886258;

    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131886260;

    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131886259;

    /**
     * FilledRing progress-bar variants in Light and Dark, for the default, Large and Small sizes.
     */
    public static final int Widget_Emui_HwProgressBar_FilledRing_Light = 2131886304;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Dark = 2131886300;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Light = 2131886303;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Dark = 2131886302;

    public static final int Widget_Emui_HwProgressBar_FilledRing = 2131886299;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Light = 2131886307;

    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Dark = 2131886306;

    /**
     * Horizontal, Large, Small, TickRing and plain progress-bar variants by theme.
     */
    public static final int Widget_Emui_HwProgressBar_Horizontal_Dark = 2131886309;

    public static final int Widget_Emui_HwProgressBar_Horizontal_Light = 2131886310;

    public static final int Widget_Emui_HwProgressBar_Horizontal_Translucent = 2131886311;

    public static final int Widget_Emui_HwProgressBar_Horizontal = 2131886308;

    public static final int Widget_Emui_HwProgressBar_Large_Dark = 2131886313;

    public static final int Widget_Emui_HwProgressBar_Large_Light = 2131886314;

    public static final int Widget_Emui_HwProgressBar_Large = 2131886312;

    public static final int Widget_Emui_HwProgressBar_Light = 2131886315;

    public static final int Widget_Emui_HwProgressBar_Small_Dark = 2131886317;

    public static final int Widget_Emui_HwProgressBar_Small_Light = 2131886318;

    public static final int Widget_Emui_HwProgressBar_Small = 2131886316;

    public static final int Widget_Emui_HwProgressBar_TickRing_Dark = 2131886320;

    public static final int Widget_Emui_HwProgressBar_TickRing_Light = 2131886321;

    public static final int Widget_Emui_HwProgressBar_Dark = 2131886298;

    /**
     * Further HwButton variants, including Borderless and Small ones in Light, Dark and
     * Translucent.
     */
    public static final int Widget_Emui_HwButton_Light = 2131886229;

    public static final int Widget_Emui_HwButton_Translucent = 2131886238;

    public static final int Widget_Emui_HwButton_Small_Dark = 2131886231;

    public static final int Widget_Emui_HwButton_Small_Light = 2131886236;

    public static final int Widget_Emui_HwButton_Small_Translucent = 2131886237;

    public static final int Widget_Emui_HwButton_Borderless_Light = 2131886215;

    public static final int Widget_Emui_HwButton_Warning_Translucent = 2131886242;

    public static final int Widget_Emui_HwButton_Dark = 2131886224;

    public static final int Widget_Emui_HwButton_Borderless = 2131886213;

    public static final int Widget_Emui_HwButton_Borderless_Dark = 2131886214;

    public static final int Widget_Emui_HwButton_Borderless_Small = 2131886216;

    public static final int Widget_Emui_HwTextView = 2131886355;

    public static final int Widget_Emui_HwTextView_Translucent = 2131886361;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Light = 2131886222;

    public static final int Widget_Emui_HwButton_Borderless_Warning = 2131886220;

    public static final int Widget_Emui_HwButton_Borderless_Warning_Translucent = 2131886223;

    public static final int Widget_Emui_HwButton_Borderless_Translucent = 2131886219;

    public static final int Widget_Emui_HwButton_Borderless_Small_Dark = 2131886217;

    public static final int Widget_Emui_HwButton_Borderless_Small_Translucent = 2131886218;

    /**
     * Progress-button Normal variants and the small buttons of the progress-button bar.
     */
    public static final int Widget_Emui_HwProgressButton_Normal_Light = 2131886325;

    public static final int Widget_Emui_HwProgressButton_Normal_Dark = 2131886324;

    public static final int Widget_Emui_HwProgressButton_Normal_Translucent = 2131886326;

    public static final int Widget_Emui_HwProgressButtonBar_Button_Small = 2131886328;

    public static final int Widget_Emui_HwProgressButtonBar_Button_Small_Light = 2131886329;

    /**
     * HwTextView text appearances and themed text view styles.
     */
    public static final int Widget_Emui_HwTextView_TextAppearance_Translucent = 2131886360;

    public static final int Widget_Emui_HwTextView_TextAppearance = 2131886358;

    public static final int Widget_Emui_HwTextView_TextAppearance_Dark = 2131886359;

    public static final int Widget_Emui_HwTextView_Light = 2131886357;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Light = 2131886234;

    public static final int Widget_Emui_HwButton_Small_Emphasize_Translucent = 2131886235;

    public static final int Widget_Emui_HwButton_Small = 2131886230;

    public static final int Widget_Emui_HwButton_Emphasize_Light = 2131886227;

    public static final int Widget_Emui_HwButton_Emphasize_Translucent = 2131886228;

    public static final int Widget_Emui_HwTextView_Dark = 2131886356;

}
