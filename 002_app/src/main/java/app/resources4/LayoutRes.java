/*
 * Holds compile-time integer constants for eight layout names, ascending in sorted name order like
 * the identifier class, but under upper bits 0x7f0d, so no value here equals one there.
 */
package app.resources4;

public final class LayoutRes {
  public static final int custom_dialog = 0x7f0d0073;

  public static final int market_install_app_dl_progress_dialog = 0x7f0d00d4;

  public static final int notification_action = 0x7f0d00db;

  public static final int notification_action_tombstone = 0x7f0d00dc;

  public static final int notification_template_custom_big = 0x7f0d00e3;

  public static final int notification_template_icon_group = 0x7f0d00e4;

  public static final int notification_template_part_chronometer = 0x7f0d00e8;

  public static final int notification_template_part_time = 0x7f0d00e9;
}
