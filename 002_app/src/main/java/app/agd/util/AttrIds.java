/*
 * Holds a table of named int constants and no methods; the values rise strictly as the names run
 * in ASCII order, from 2130968576 for agdDownloadButtonIdleText to 2130968912 for ttcIndex. Every
 * field but agdDownloadButtonStyle is a compile-time constant, so classes that read them hold
 * copies fixed when those classes were compiled, and changing a value means recompiling its
 * readers; agdDownloadButtonStyle is set in the static initializer and read from this class at run
 * time.
 */
package app.agd.util;

/**
 * Final, so it cannot be subclassed. No two fields share a value, so each can serve as a distinct
 * key, including a switch case label, except agdDownloadButtonStyle, which is not a constant
 * expression.
 */
public final class AttrIds {
    /**
     * The first four fields take 2130968576 through 2130968579 with no gap, counting the value
     * agdDownloadButtonStyle gets in the static block.
     */
    public static final int agdDownloadButtonIdleText = 2130968576;
    /**
     * Blank final with no initializer: it gets 2130968577 once, when the class initializes, so its
     * first read triggers that initialization and it cannot appear in case labels or annotation
     * values.
     */
    public static final int agdDownloadButtonStyle;
    public static final int agdDownloadButtonTextSize = 2130968578;
    public static final int agdDownloadButtonType = 2130968579;
    /**
     * The next value jumps by 30, from 2130968580 here to 2130968610 for font, with no constant of
     * this class in between.
     */
    public static final int alpha = 2130968580;
    public static final int font = 2130968610;
    public static final int fontProviderAuthority = 2130968611;
    public static final int fontProviderCerts = 2130968612;
    public static final int fontProviderFetchStrategy = 2130968613;
    public static final int fontProviderFetchTimeout = 2130968614;
    public static final int fontProviderPackage = 2130968615;
    /**
     * 2130968617 is skipped between this and fontStyle at 2130968618; such single gaps recur, for
     * example 2130968627 between hwAutoSizeTextType and hwAuxiliaryEnable.
     */
    public static final int fontProviderQuery = 2130968616;
    public static final int fontStyle = 2130968618;
    public static final int fontVariationSettings = 2130968619;
    public static final int fontWeight = 2130968620;
    public static final int hwAutoSizeMinTextSize = 2130968624;
    public static final int hwAutoSizeStepGranularity = 2130968625;
    public static final int hwAutoSizeTextType = 2130968626;
    public static final int hwAuxiliaryEnable = 2130968628;
    public static final int hwBarAutoWidth = 2130968630;
    public static final int hwBarWidth = 2130968631;
    public static final int hwBgColor = 2130968632;
    public static final int hwBgEndColor = 2130968633;
    public static final int hwBgStartColor = 2130968634;
    public static final int hwBlurAlpha = 2130968635;
    public static final int hwBlurEffectEnable = 2130968636;
    public static final int hwBlurEnable = 2130968637;
    public static final int hwBlurOffsetX = 2130968638;
    public static final int hwBlurOffsetY = 2130968639;
    public static final int hwBlurRadius = 2130968640;
    public static final int hwBlurWidth = 2130968641;
    public static final int hwButtonDrawableCenterEnabled = 2130968643;
    public static final int hwButtonStyle = 2130968644;
    public static final int hwButtonStyleType = 2130968645;
    public static final int hwButtonWaitIconColor = 2130968646;
    public static final int hwButtonWaitIconPadding = 2130968647;
    public static final int hwButtonWaitIconSize = 2130968648;
    public static final int hwButtonWaitTextColor = 2130968649;
    /**
     * Sorts after hwButtonWaitTextColor because ASCII puts lowercase f after uppercase W; its
     * value 2130968650 differs from hwFocusedPathWidth's 2130968699, so the two names cannot be
     * swapped.
     */
    public static final int hwButtonfocusedPathWidth = 2130968650;
    public static final int hwClickAnimationEnabled = 2130968652;
    public static final int hwClickEffectAlpha = 2130968653;
    public static final int hwClickEffectColor = 2130968654;
    public static final int hwClickEffectCornerRadius = 2130968655;
    public static final int hwClickEffectForceDoScaleAnim = 2130968656;
    public static final int hwClickEffectMaxRecScale = 2130968657;
    public static final int hwClickEffectMinRecScale = 2130968658;
    public static final int hwClickEffectStyle = 2130968659;
    public static final int hwColumnEnabled = 2130968660;
    public static final int hwDrawableBitmapSize = 2130968666;
    public static final int hwFillColor = 2130968685;
    public static final int hwFlickerColor = 2130968686;
    public static final int hwFlickerEnable = 2130968687;
    public static final int hwFocusGradientFocusedElevation = 2130968688;
    public static final int hwFocusGradientFocusedMaxScale = 2130968689;
    public static final int hwFocusGradientLinearLayoutStyle = 2130968690;
    /**
     * hwFocusGradient names come before hwFocused ones in ASCII since G precedes e, and the values
     * keep rising across the switch, 2130968691 here and then 2130968693.
     */
    public static final int hwFocusGradientNormalElevation = 2130968691;
    public static final int hwFocusedDrawable = 2130968693;
    public static final int hwFocusedElevationEnabled = 2130968694;
    public static final int hwFocusedGradientAnimEnabled = 2130968695;
    public static final int hwFocusedItemClickAnimEnabled = 2130968696;
    public static final int hwFocusedPathColor = 2130968697;
    public static final int hwFocusedPathPadding = 2130968698;
    public static final int hwFocusedPathWidth = 2130968699;
    public static final int hwFocusedScaleAnimEnabled = 2130968700;
    public static final int hwFromXDelta = 2130968702;
    public static final int hwFromYDelta = 2130968703;
    public static final int hwHoveredColor = 2130968710;
    public static final int hwHoveredDrawable = 2130968711;
    public static final int hwHoveredZoomScale = 2130968713;
    public static final int hwLowFrameLoading = 2130968724;
    public static final int hwLowFrameLoadingDuration = 2130968725;
    public static final int hwPressedColor = 2130968737;
    /**
     * The hwProgressBar block runs without gaps from 2130968738 to 2130968757, twenty consecutive
     * values, and the hwProgressButton block continues straight on to 2130968771.
     */
    public static final int hwProgressBarBackgroundRingAlpha = 2130968738;
    public static final int hwProgressBarBackgroundRingBlurRadius = 2130968739;
    public static final int hwProgressBarBackgroundRingStrokeWidth = 2130968740;
    public static final int hwProgressBarCometRadius = 2130968741;
    public static final int hwProgressBarCometTailAlphaTransferFactor = 2130968742;
    public static final int hwProgressBarCometTailCount = 2130968743;
    public static final int hwProgressBarCometTailRangeDegrees = 2130968744;
    public static final int hwProgressBarDimensionScaleBaseline = 2130968745;
    public static final int hwProgressBarDuration = 2130968746;
    public static final int hwProgressBarGlowingEnabled = 2130968747;
    public static final int hwProgressBarOrbitRadius = 2130968748;
    public static final int hwProgressBarRingAlpha = 2130968749;
    public static final int hwProgressBarRingBlurRadius = 2130968750;
    public static final int hwProgressBarRingRadius = 2130968751;
    public static final int hwProgressBarRingStrokeWidth = 2130968752;
    public static final int hwProgressBarRingTrackColor = 2130968753;
    public static final int hwProgressBarRingType = 2130968754;
    public static final int hwProgressBarRingWidth = 2130968755;
    public static final int hwProgressBarStyle = 2130968756;
    public static final int hwProgressBarTickWidth = 2130968757;
    public static final int hwProgressButtonBackground = 2130968758;
    public static final int hwProgressButtonBackgroundTint = 2130968759;
    public static final int hwProgressButtonBarButtonColor = 2130968760;
    public static final int hwProgressButtonBarMenuIconColor = 2130968761;
    public static final int hwProgressButtonBarMenuStyle = 2130968762;
    public static final int hwProgressButtonBarMenuTextColor = 2130968763;
    public static final int hwProgressButtonBarStyle = 2130968764;
    public static final int hwProgressButtonCornerRadius = 2130968765;
    public static final int hwProgressButtonDynamicTextColor = 2130968766;
    public static final int hwProgressButtonIsHighlight = 2130968767;
    public static final int hwProgressButtonProgressBarBackground = 2130968768;
    public static final int hwProgressButtonStaticTextColor = 2130968769;
    public static final int hwProgressButtonStrokeColor = 2130968770;
    public static final int hwProgressButtonStyle = 2130968771;
    /**
     * Steps up by 21 from hwProgressButtonStyle's 2130968771.
     */
    public static final int hwSensitivityMode = 2130968792;
    public static final int hwShadowEnabled = 2130968793;
    public static final int hwShadowSize = 2130968794;
    public static final int hwSizeMode = 2130968796;
    public static final int hwTextCursorColor = 2130968825;
    public static final int hwTextViewStyle = 2130968826;
    public static final int hwToXDelta = 2130968830;
    public static final int hwToYDelta = 2130968831;
    public static final int hwWidgetStyle = 2130968834;
    /**
     * Largest value in the class, 78 above hwWidgetStyle's 2130968834.
     */
    public static final int ttcIndex = 2130968912;

    static {
        // The only assignment of the blank final: dropping it or adding a second fails
        // compilation. 2130968577 sits one above agdDownloadButtonIdleText and one below
        // agdDownloadButtonTextSize, keeping the run unbroken.
        agdDownloadButtonStyle = 2130968577;
    }
}
