/*
 * Gives named int constants to a set of styles and themes. The names use underscores to separate
 * levels, so a base name is followed by variants such as Light, Dark, Translucent or Arc. Each
 * member is a compile-time constant, so classes that use these values must be recompiled after a
 * value changes.
 */
package app.resources2;

/**
 * Style ids.
 */
public final class StyleIds {
    /**
     * The one declaration in this first group is the base name that the longer Widget_Emui names
     * below extend.
     */
    public static final int Widget_Emui = 0x7f120064;

    public static final int Theme_Emui_HwRecyclerView = 0x7f12005c;
    public static final int Theme_Emui_HwScrollbarView = 0x7f12005d;

    public static final int TextAppearance_Compat_Notification = 0x7f12002b;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f120062;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f12002c;
    /**
     * The notification text constants are not in value order: Line2 sits between Info and Time.
     */
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f12002e;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f120031;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f120033;

    public static final int Widget_Emui_HwClickEffectStyle = 0x7f1200b2;
    public static final int Widget_Emui_HwClickEffectStyle_Dark = 0x7f1200b3;
    public static final int Widget_Emui_HwClickEffectStyle_Light = 0x7f1200b4;
    public static final int Widget_Emui_HwRecyclerView = 0x7f1200fe;
    public static final int Widget_Emui_HwRecyclerView_Light = 0x7f120100;
    public static final int Widget_Emui_HwRecyclerView_Translucent = 0x7f120101;
    /**
     * The Dark variant is declared after Light and Translucent even though its value is lower, so
     * declaration order does not follow value order.
     */
    public static final int Widget_Emui_HwRecyclerView_Dark = 0x7f1200ff;
    public static final int Widget_Emui_HwScrollbarDrawable = 0x7f120102;
    public static final int Widget_Emui_HwScrollbarView = 0x7f120103;
    public static final int Widget_Emui_HwScrollbarView_Arc = 0x7f120104;
    public static final int Widget_Emui_HwScrollbarView_Arc_Light = 0x7f120106;
    public static final int Widget_Emui_HwScrollbarView_Arc_Dark = 0x7f120105;
    public static final int Widget_Emui_HwScrollbarView_Light = 0x7f120108;
    public static final int Widget_Emui_HwScrollbarView_Dark = 0x7f120107;
    public static final int Widget_Emui_HwScrollbarView_Translucent = 0x7f120109;
    /**
     * This constant belongs with the notification group above by name but is declared last.
     */
    public static final int Widget_Compat_NotificationActionText = 0x7f120063;
}
