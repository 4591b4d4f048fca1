/*
 * Only holds the MenuListener interface; the private constructor keeps the class from being
 * instantiated.
 */
package com.huawei.android.common.util;

import android.view.View;

/**
 * Menu actions of the settings screens.
 */
public final class MenuHelper {
    private MenuHelper() {
    }

    /**
     * Told which menu entry was chosen, with the entry's view and list position when it has them.
     */
    public interface MenuListener {
        /**
         * With the two overloads, a caller can report an entry with or without its view and
         * position.
         */
        void onMenuAction(int menuId, View view, int position);

        void onMenuAction(int menuId);
    }
}
