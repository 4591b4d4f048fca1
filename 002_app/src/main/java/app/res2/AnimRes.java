/*
 * Four int constants with consecutive values from 2130771973 to 2130771976, one for each name.
 */
package app.res2;

public final class AnimRes {
    public static final int hwalphaindexerlistview_popup_window_hide = 2130771973;
    public static final int hwalphaindexerlistview_popup_window_show = 2130771974;
    public static final int hwalphaindexerlistview_translate_bottom2top = 2130771975;
    public static final int hwalphaindexerlistview_translate_top2bottom = 2130771976;
}
