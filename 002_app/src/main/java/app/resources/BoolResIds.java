/*
 * Boolean resource ids kept as named int constants; each is fixed once, four at declaration and
 * one in the static block.
 */
package app.resources;

/**
 * resource ids of boolean
 *
 */
public final class BoolResIds {
    public static final int emui_stroke_enable = 0x7f050000;
    public static final int hwadvancedcardview_click_enable = 0x7f050001;
    public static final int hwedittext_is_single_line = 0x7f050002;
    public static final int hwprogressBar_glowing_enabled = 0x7f050003;
    /**
     * Left blank here, so the static block below must assign it exactly once, or the class will
     * not compile.
     */
    public static final int phoneclone_config_land_capable;

    static {
        phoneclone_config_land_capable = 0x7f050004;
    }
}
