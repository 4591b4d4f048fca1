/*
 * Groups named int constants under one holder class so code can refer to them by name. Every
 * member is a static final int set to a literal, which makes it a compile-time constant. Java
 * copies such constants into the classes that use them, so after a value changes here, every class
 * that reads it must be recompiled, or it keeps the old number. The declarations follow no order
 * by name or value, and related names are scattered, so search by name or prefix rather than by
 * position. Nothing here reads or writes state at run time.
 */
package app.resources2;

/**
 * Attribute ids.
 */
public final class AttrIds {
    /**
     * The font-related names (fontWeight, fontStyle, font, fontVariationSettings, ttcIndex and the
     * fontProvider group) are spread through the class rather than kept together, so check the
     * whole list before adding a near-duplicate name.
     */
    public static final int fontWeight = 0x7f04002c;
    /**
     * The horizontal and vertical ratio constants form a pair. Keep them side by side when adding
     * further directions so the pairing stays visible.
     */
    public static final int hwPageTurningThresholdRatioHorizontal = 0x7f04009c;
    public static final int hwPageTurningThresholdRatioVertical = 0x7f04009d;
    public static final int hwScrollbarViewStyle = 0x7f0400d5;
    public static final int queryPatterns = 0x7f04012a;
    public static final int hwFocusedPathPadding = 0x7f04007a;
    public static final int fastScrollEnabled = 0x7f04001d;
    public static final int hwTextCursorColor = 0x7f0400f9;
    public static final int hwBarWidth = 0x7f040037;
    public static final int hwFocusGradientLinearLayoutStyle = 0x7f040072;
    public static final int hwShadowSize = 0x7f0400da;
    public static final int hwBgStartColor = 0x7f04003a;
    public static final int hwTrackWidth = 0x7f040100;
    public static final int nestedScrollViewStyle = 0x7f04011b;
    public static final int hwFocusGradientNormalElevation = 0x7f040073;
    public static final int hwScrollbarActivatedWidth = 0x7f0400ce;
    public static final int hwRecyclerViewStyle = 0x7f0400c8;
    public static final int hwFocusGradientFocusedElevation = 0x7f040070;
    public static final int hwScrollbarToUnactivatedDuration = 0x7f0400d4;
    /**
     * hwAutoSizeMinTextSize goes with hwAutoSizeStepGranularity further down. The two names belong
     * together even though the declarations are apart.
     */
    public static final int hwAutoSizeMinTextSize = 0x7f040030;
    public static final int hwProgressBarBackgroundRingStrokeWidth = 0x7f0400a4;
    public static final int hwVibrateDelayTime = 0x7f040101;
    /**
     * The fontProvider prefix covers several constants (Package, FetchTimeout, Certs,
     * SystemFontFamily, FetchStrategy, Query, Authority) at scattered positions in this list.
     */
    public static final int fontProviderPackage = 0x7f040027;
    public static final int stackFromEnd = 0x7f040149;
    public static final int hwProgressBarBackgroundRingAlpha = 0x7f0400a2;
    public static final int shortcutMatchRequired = 0x7f040143;
    public static final int hwClickEffectAlpha = 0x7f04004d;
    public static final int hwScrollbarEndMargin = 0x7f0400d0;
    public static final int fontStyle = 0x7f04002a;
    public static final int hwBlurEnable = 0x7f04003d;
    public static final int hwDrawableBitmapSize = 0x7f04005a;
    /**
     * hwStartAngle goes with hwSweepAngle further down by name.
     */
    public static final int hwStartAngle = 0x7f0400de;
    public static final int fontProviderFetchTimeout = 0x7f040026;
    public static final int hwScrollThumb = 0x7f0400c9;
    public static final int hwClickEffectForceDoScaleAnim = 0x7f040050;
    public static final int hwHoveredZoomScale = 0x7f040089;
    public static final int hwFocusedPathColor = 0x7f040079;
    public static final int hwThumbWidth = 0x7f0400fd;
    public static final int hwWidgetStyle = 0x7f040102;
    public static final int hwHoveredColor = 0x7f040086;
    public static final int fontProviderCerts = 0x7f040024;
    public static final int hwThumbTouchHotWidth = 0x7f0400fb;
    public static final int recyclerViewStyle = 0x7f04012b;
    public static final int hwCutoutMode = 0x7f040059;
    public static final int font = 0x7f040022;
    public static final int hwRecyclerViewFooterDecoration = 0x7f0400c5;
    public static final int fontVariationSettings = 0x7f04002b;
    public static final int fastScrollVerticalThumbDrawable = 0x7f040020;
    public static final int hwAutoSizeStepGranularity = 0x7f040031;
    public static final int hwProgressBarRingAlpha = 0x7f0400ad;
    public static final int hwPressedColor = 0x7f0400a1;
    public static final int hwFlickerEnable = 0x7f04006f;
    public static final int hwMinThumbLength = 0x7f040098;
    public static final int hwScrollbarInterpolator = 0x7f0400d1;
    /**
     * The delta constants come in from/to pairs for X and Y (hwFromXDelta, hwToXDelta,
     * hwFromYDelta, hwToYDelta), split between this part of the list and the end.
     */
    public static final int hwToYDelta = 0x7f0400ff;
    public static final int hwLowFrameLoadingDuration = 0x7f040095;
    /**
     * lStar and layoutManager use plain names with no prefix, like the other un-prefixed constants
     * here. A new constant needs a name that is unique across the whole class, because all names
     * share one namespace.
     */
    public static final int lStar = 0x7f04010b;
    public static final int hwBgEndColor = 0x7f040039;
    public static final int hwFocusedGradientAnimEnabled = 0x7f040077;
    public static final int hwScrollTrack = 0x7f0400cc;
    /**
     * The hwBlur names (Alpha, Enable, EffectEnable, OffsetX, OffsetY, Radius, Width) are split
     * between this point and the later block, where several are grouped together.
     */
    public static final int hwBlurAlpha = 0x7f04003b;
    public static final int hwFocusedDrawable = 0x7f040075;
    public static final int hwRecyclerViewHeaderDecoration = 0x7f0400c6;
    public static final int hwFocusedScaleAnimEnabled = 0x7f04007c;
    public static final int hwClickEffectStyle = 0x7f040053;
    public static final int hwFocusedElevationEnabled = 0x7f040076;
    public static final int reverseLayout = 0x7f04012c;
    public static final int hwSizeMode = 0x7f0400dc;
    public static final int hwScrollbarNormalWidth = 0x7f0400d2;
    public static final int hwOverScrollMinThumbLength = 0x7f04009a;
    public static final int layoutManager = 0x7f04010c;
    public static final int hwFocusedItemClickAnimEnabled = 0x7f040078;
    public static final int hwClickEffectCornerRadius = 0x7f04004f;
    public static final int hwToXDelta = 0x7f0400fe;
    public static final int fontProviderSystemFontFamily = 0x7f040029;
    public static final int hwHoveredDrawable = 0x7f040087;
    public static final int hwFlickerColor = 0x7f04006e;
    /**
     * spanCount, reverseLayout, stackFromEnd and layoutManager are plain-named constants that sit
     * next to the hw-prefixed list-related names without any grouping.
     */
    public static final int spanCount = 0x7f040146;
    public static final int hwScrollTrackTint = 0x7f0400cd;
    public static final int fastScrollHorizontalTrackDrawable = 0x7f04001f;
    public static final int hwSensitivityMode = 0x7f0400d8;
    public static final int hwScrollbarToActivatedDuration = 0x7f0400d3;
    public static final int hwPageTurningScrollEnabled = 0x7f04009b;
    public static final int hwSweepAngle = 0x7f0400f7;
    public static final int hwBlurEffectEnable = 0x7f04003c;
    public static final int alpha = 0x7f040004;
    public static final int ttcIndex = 0x7f040150;
    public static final int fontProviderFetchStrategy = 0x7f040025;
    public static final int fastScrollVerticalTrackDrawable = 0x7f040021;
    public static final int hwScrollbarColor = 0x7f0400cf;
    public static final int fontProviderQuery = 0x7f040028;
    public static final int hwClickAnimationEnabled = 0x7f04004c;
    public static final int hwMinThumbHeight = 0x7f040097;
    public static final int hwMinThumbWidth = 0x7f040099;
    /**
     * The hwProgressBar constants are the largest family by prefix. They appear in two clusters,
     * one here and one near the end, and each name is distinct.
     */
    public static final int hwProgressBarDimensionScaleBaseline = 0x7f0400a9;
    public static final int hwBlurOffsetX = 0x7f04003e;
    public static final int fastScrollHorizontalThumbDrawable = 0x7f04001e;
    public static final int hwScrollTopEnable = 0x7f0400cb;
    public static final int hwProgressBarOrbitRadius = 0x7f0400ac;
    public static final int hwRecyclerViewItemDecoration = 0x7f0400c7;
    public static final int hwProgressBarBackgroundRingBlurRadius = 0x7f0400a3;
    public static final int hwProgressBarRingRadius = 0x7f0400af;
    public static final int hwProgressBarDuration = 0x7f0400aa;
    public static final int hwProgressBarCometRadius = 0x7f0400a5;
    public static final int fontProviderAuthority = 0x7f040023;
    public static final int hwProgressBarGlowingEnabled = 0x7f0400ab;
    public static final int hwProgressBarCometTailCount = 0x7f0400a7;
    public static final int hwProgressBarCometTailAlphaTransferFactor = 0x7f0400a6;
    public static final int hwBarAutoWidth = 0x7f040036;
    public static final int hwScrollThumbTint = 0x7f0400ca;
    public static final int hwThumbType = 0x7f0400fc;
    /**
     * From here to the end, the constants mostly run in ascending numeric order, unlike the list
     * above.
     */
    public static final int hwBgColor = 0x7f040038;
    public static final int hwBlurOffsetY = 0x7f04003f;
    public static final int hwBlurRadius = 0x7f040040;
    public static final int hwBlurWidth = 0x7f040041;
    public static final int hwClickEffectColor = 0x7f04004e;
    public static final int hwClickEffectMaxRecScale = 0x7f040051;
    public static final int hwClickEffectMinRecScale = 0x7f040052;
    public static final int hwColumnEnabled = 0x7f040054;
    public static final int hwFocusGradientFocusedMaxScale = 0x7f040071;
    public static final int hwFromXDelta = 0x7f04007e;
    public static final int hwFromYDelta = 0x7f04007f;
    public static final int hwProgressBarCometTailRangeDegrees = 0x7f0400a8;
    public static final int hwProgressBarRingBlurRadius = 0x7f0400ae;
    public static final int hwProgressBarRingStrokeWidth = 0x7f0400b0;
    public static final int hwShadowEnabled = 0x7f0400d9;
}
