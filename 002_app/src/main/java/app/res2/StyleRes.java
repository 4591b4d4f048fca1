/*
 * Seventeen named int constants, declared in name order with strictly increasing values from
 * 2131886087 to 2131886260. As compile-time constants their values are copied into callers, so a
 * change here needs those callers rebuilt.
 */
package app.res2;

public final class StyleRes {
    public static final int Animation_Emui_HwAlphaIndexerListView_PopupWindow = 2131886087;
    /**
     * The five TextAppearance names are not consecutive: 2131886123, 2131886124, 2131886126,
     * 2131886129 and 2131886131.
     */
    public static final int TextAppearance_Compat_Notification = 2131886123;
    public static final int TextAppearance_Compat_Notification_Info = 2131886124;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131886126;
    public static final int TextAppearance_Compat_Notification_Time = 2131886129;
    public static final int TextAppearance_Compat_Notification_Title = 2131886131;
    /**
     * The Theme name sorts between the TextAppearance and Widget names, so its value, 2131886163,
     * falls between theirs.
     */
    public static final int Theme_Emui_HwAlphaIndexerListView = 2131886163;
    public static final int Widget_Compat_NotificationActionContainer = 2131886178;
    public static final int Widget_Compat_NotificationActionText = 2131886179;
    public static final int Widget_Emui = 2131886180;
    /**
     * The indexer widget and its Dark, Light and Translucent forms hold the consecutive values
     * 2131886208 to 2131886211; the click-effect style and its two forms do the same at 2131886258
     * to 2131886260.
     */
    public static final int Widget_Emui_HwAlphaIndexerListView = 2131886208;
    public static final int Widget_Emui_HwAlphaIndexerListView_Dark = 2131886209;
    public static final int Widget_Emui_HwAlphaIndexerListView_Light = 2131886210;
    public static final int Widget_Emui_HwAlphaIndexerListView_Translucent = 2131886211;
    public static final int Widget_Emui_HwClickEffectStyle = 2131886258;
    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131886259;
    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131886260;
}
