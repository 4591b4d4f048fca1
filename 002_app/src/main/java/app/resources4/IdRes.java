/*
 * Holds integer identifier constants, one per name, in a final class with no methods or state, so
 * callers just read the static fields. Every value begins with the same upper 16 bits, 0x7f0a. The
 * values rise as the names go in sorted string order, and no two are equal.
 */
package app.resources4;

/**
 * These static final ints have constant initializers, so they are compile-time constants that the
 * Java compiler copies into each class that reads them. A changed value here takes effect in those
 * classes only after they are recompiled.
 */
public final class IdRes {
  public static final int accessibility_action_clickable_span = 0x7f0a0009;

  /**
   * The thirty-two custom action constants, with suffixes 0 through 31, fill the unbroken range
   * 0x7f0a000a to 0x7f0a0029. They are numbered in the string order of their names, so adding the
   * suffix to a base value does not give the constant.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a000a;

  public static final int accessibility_custom_action_1 = 0x7f0a000b;

  public static final int accessibility_custom_action_10 = 0x7f0a000c;

  public static final int accessibility_custom_action_11 = 0x7f0a000d;

  public static final int accessibility_custom_action_12 = 0x7f0a000e;

  public static final int accessibility_custom_action_13 = 0x7f0a000f;

  public static final int accessibility_custom_action_14 = 0x7f0a0010;

  public static final int accessibility_custom_action_15 = 0x7f0a0011;

  public static final int accessibility_custom_action_16 = 0x7f0a0012;

  public static final int accessibility_custom_action_17 = 0x7f0a0013;

  public static final int accessibility_custom_action_18 = 0x7f0a0014;

  public static final int accessibility_custom_action_19 = 0x7f0a0015;

  /**
   * For example, _2 is 0x7f0a0016 rather than 0x7f0a000c, because the ten names _10 through _19
   * sort between _1 and _2 and take 0x7f0a000c to 0x7f0a0015.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a0016;

  public static final int accessibility_custom_action_20 = 0x7f0a0017;

  public static final int accessibility_custom_action_21 = 0x7f0a0018;

  public static final int accessibility_custom_action_22 = 0x7f0a0019;

  public static final int accessibility_custom_action_23 = 0x7f0a001a;

  public static final int accessibility_custom_action_24 = 0x7f0a001b;

  public static final int accessibility_custom_action_25 = 0x7f0a001c;

  public static final int accessibility_custom_action_26 = 0x7f0a001d;

  public static final int accessibility_custom_action_27 = 0x7f0a001e;

  public static final int accessibility_custom_action_28 = 0x7f0a001f;

  public static final int accessibility_custom_action_29 = 0x7f0a0020;

  public static final int accessibility_custom_action_3 = 0x7f0a0021;

  public static final int accessibility_custom_action_30 = 0x7f0a0022;

  public static final int accessibility_custom_action_31 = 0x7f0a0023;

  public static final int accessibility_custom_action_4 = 0x7f0a0024;

  public static final int accessibility_custom_action_5 = 0x7f0a0025;

  public static final int accessibility_custom_action_6 = 0x7f0a0026;

  public static final int accessibility_custom_action_7 = 0x7f0a0027;

  public static final int accessibility_custom_action_8 = 0x7f0a0028;

  public static final int accessibility_custom_action_9 = 0x7f0a0029;

  /**
   * Numbering jumps here from 0x7f0a0029 to 0x7f0a002b and leaves wider gaps further down.
   * Neighbouring names need not have consecutive values, so no value can be derived from another.
   */
  public static final int action = 0x7f0a002b;

  public static final int action_container = 0x7f0a0032;

  public static final int action_divider = 0x7f0a0033;

  public static final int action_image = 0x7f0a0034;

  public static final int action_text = 0x7f0a0035;

  public static final int actions = 0x7f0a0043;

  public static final int async = 0x7f0a0082;

  public static final int blocking = 0x7f0a0088;

  public static final int cancel_bg = 0x7f0a00ab;

  public static final int cancel_imageview = 0x7f0a00ad;

  public static final int chronometer = 0x7f0a00c5;

  public static final int dialog_button = 0x7f0a00ff;

  public static final int forever = 0x7f0a0155;

  public static final int icon = 0x7f0a0192;

  public static final int icon_group = 0x7f0a0193;

  public static final int info = 0x7f0a01a7;

  public static final int italic = 0x7f0a01f8;

  public static final int line1 = 0x7f0a0245;

  public static final int line3 = 0x7f0a0246;

  public static final int normal = 0x7f0a02f6;

  public static final int notification_background = 0x7f0a0308;

  public static final int notification_main_column = 0x7f0a030e;

  public static final int notification_main_column_container = 0x7f0a030f;

  public static final int right_icon = 0x7f0a037a;

  public static final int right_side = 0x7f0a037b;

  public static final int tag_accessibility_actions = 0x7f0a03e2;

  public static final int tag_accessibility_clickable_spans = 0x7f0a03e3;

  public static final int tag_accessibility_heading = 0x7f0a03e4;

  public static final int tag_accessibility_pane_title = 0x7f0a03e5;

  public static final int tag_screen_reader_focusable = 0x7f0a03e9;

  public static final int tag_transition_group = 0x7f0a03eb;

  public static final int tag_unhandled_key_event_manager = 0x7f0a03ec;

  public static final int tag_unhandled_key_listeners = 0x7f0a03ed;

  public static final int text = 0x7f0a03ef;

  public static final int text2 = 0x7f0a03f1;

  public static final int third_app_dl_progress_text = 0x7f0a0408;

  public static final int third_app_dl_progressbar = 0x7f0a0409;

  public static final int third_app_warn_text = 0x7f0a040a;

  public static final int time = 0x7f0a040d;

  /**
   * title has the highest value in the class, 0x7f0a0419; every other constant here lies between
   * 0x7f0a0009 and it.
   */
  public static final int title = 0x7f0a0419;
}
