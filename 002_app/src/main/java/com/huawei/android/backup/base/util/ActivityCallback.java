/*
 * Declares the calls a settings fragment makes back into its host activity, which implements this
 * interface.
 */
package com.huawei.android.backup.base.util;

/**
 * What the settings fragments ask of the settings screen hosting them: the two update checks
 * and the feedback entry.
 */
public interface ActivityCallback {
    void checkUpdate();

    /**
     * Update check through the update notifier, used where the default check is not offered.
     */
    void checkNewVersion();

    boolean isFeedbackEnabled();

    void gotoFeedback();
}
