/*
 * Named int constants, one per attribute name, declared in name order with strictly increasing
 * values from 2130968580 to 2130968912. They are constant variables, so Java copies each value
 * into every class that reads it at compile time, and a changed number here reaches callers only
 * after they are recompiled. The class holds no state and no methods; final blocks subclassing,
 * but the default constructor still exists.
 */
package app.res2;

public final class AttrRes {
    /**
     * alpha opens the range at 2130968580 and the next value is 2130968610, so the numbers are not
     * contiguous and no entry can be found by adding an offset to another.
     */
    public static final int alpha = 2130968580;
    /**
     * The eleven font names, from font through fontWeight, take consecutive values from 2130968610
     * to 2130968620.
     */
    public static final int font = 2130968610;
    public static final int fontProviderAuthority = 2130968611;
    public static final int fontProviderCerts = 2130968612;
    public static final int fontProviderFetchStrategy = 2130968613;
    public static final int fontProviderFetchTimeout = 2130968614;
    public static final int fontProviderPackage = 2130968615;
    public static final int fontProviderQuery = 2130968616;
    public static final int fontProviderSystemFontFamily = 2130968617;
    public static final int fontStyle = 2130968618;
    public static final int fontVariationSettings = 2130968619;
    public static final int fontWeight = 2130968620;
    public static final int hwAlphaIndexerListViewStyle = 2130968623;
    public static final int hwAutoSizeMinTextSize = 2130968624;
    public static final int hwAutoSizeStepGranularity = 2130968625;
    /**
     * After 2130968625 the values resume at 2130968630 and then run without a gap to 2130968641
     * across the bar, background and blur names.
     */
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
    /**
     * The click-effect names and the column name take the consecutive values 2130968652 to
     * 2130968660.
     */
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
    /**
     * The flicker and focus names run from 2130968686 to 2130968691, skip 2130968692, continue
     * from 2130968693 to 2130968698, then skip 2130968699 before 2130968700. Name order holds
     * throughout, but numeric adjacency does not.
     */
    public static final int hwFlickerColor = 2130968686;
    public static final int hwFlickerEnable = 2130968687;
    public static final int hwFocusGradientFocusedElevation = 2130968688;
    public static final int hwFocusGradientFocusedMaxScale = 2130968689;
    public static final int hwFocusGradientLinearLayoutStyle = 2130968690;
    public static final int hwFocusGradientNormalElevation = 2130968691;
    public static final int hwFocusedDrawable = 2130968693;
    public static final int hwFocusedElevationEnabled = 2130968694;
    public static final int hwFocusedGradientAnimEnabled = 2130968695;
    public static final int hwFocusedItemClickAnimEnabled = 2130968696;
    public static final int hwFocusedPathColor = 2130968697;
    public static final int hwFocusedPathPadding = 2130968698;
    public static final int hwFocusedScaleAnimEnabled = 2130968700;
    /**
     * The From delta pair (2130968702, 2130968703) sits far from its To counterparts (2130968830,
     * 2130968831) because sorting by name separates them.
     */
    public static final int hwFromXDelta = 2130968702;
    public static final int hwFromYDelta = 2130968703;
    /**
     * The five hovered names take the consecutive values 2130968709 to 2130968713.
     */
    public static final int hwHoveredBgDrawable = 2130968709;
    public static final int hwHoveredColor = 2130968710;
    public static final int hwHoveredDrawable = 2130968711;
    public static final int hwHoveredDrawableColor = 2130968712;
    public static final int hwHoveredZoomScale = 2130968713;
    public static final int hwInactiveAlphaColor = 2130968716;
    public static final int hwLabelShadowColor = 2130968719;
    public static final int hwLabelShadowEnabled = 2130968720;
    public static final int hwLabelShadowSize = 2130968721;
    public static final int hwLowFrameLoadingDuration = 2130968725;
    /**
     * The popup and pressed names take 2130968734 to 2130968737, immediately followed by the
     * progress-bar run.
     */
    public static final int hwPopupBgDrawable = 2130968734;
    public static final int hwPopupPosition = 2130968735;
    public static final int hwPopupTextColor = 2130968736;
    public static final int hwPressedColor = 2130968737;
    /**
     * The fifteen progress-bar names take consecutive values from 2130968738 to 2130968752.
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
    /**
     * The selected, sensitivity and shadow names take 2130968790 to 2130968794; the size-mode name
     * then skips to 2130968796.
     */
    public static final int hwSelectedAlphaColor = 2130968790;
    public static final int hwSelectedDrawable = 2130968791;
    public static final int hwSensitivityMode = 2130968792;
    public static final int hwShadowEnabled = 2130968793;
    public static final int hwShadowSize = 2130968794;
    public static final int hwSizeMode = 2130968796;
    /**
     * From here on the values are sparse: 2130968822, 2130968825, 2130968830, 2130968831 and
     * 2130968834.
     */
    public static final int hwSupportCompactMode = 2130968822;
    public static final int hwTextCursorColor = 2130968825;
    public static final int hwToXDelta = 2130968830;
    public static final int hwToYDelta = 2130968831;
    public static final int hwWidgetStyle = 2130968834;
    /**
     * The names after the h-prefixed block follow alphabetically, and their values grow with wide
     * gaps, from 2130968843 up to 2130968912.
     */
    public static final int lStar = 2130968843;
    public static final int nestedScrollViewStyle = 2130968859;
    public static final int queryPatterns = 2130968874;
    public static final int shortcutMatchRequired = 2130968899;
    /**
     * ttcIndex holds the largest value, 2130968912. That is above every AnimRes value and below
     * the lowest DimenRes value, 2131165213, so the ranges of the two classes do not overlap.
     */
    public static final int ttcIndex = 2130968912;
}
