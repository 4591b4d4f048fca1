package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;

/**
 * The "more" screen's handler. Its modules come with the module data of the data screen, so only
 * the end of the clone matters here.
 */
class OtherSelectHandler extends SelectScreenHandler<OtherSelectActivity> {
    OtherSelectHandler(OtherSelectActivity activity) {
        super(activity);
    }
}
