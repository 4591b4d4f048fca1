/*
 * Six named int constants in name order with increasing values from 2131821242 to 2131821543,
 * inlined at compile time into every class that reads them.
 */
package app.res2;

public final class StringRes {
    public static final int emui_text_font_family_medium = 2131821242;
    public static final int emui_text_font_family_regular = 2131821243;
    public static final int hwalphaindexerlistview_label = 2131821307;
    public static final int hwalphaindexerlistview_text_medium = 2131821308;
    public static final int hwalphaindexerlistview_text_regular = 2131821309;
    public static final int status_bar_notification_info_overflow = 2131821543;
}
