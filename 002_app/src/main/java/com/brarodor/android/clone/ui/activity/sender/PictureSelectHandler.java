package com.brarodor.android.clone.ui.activity.sender;

import com.brarodor.android.clone.ui.logic.SelectScreenHandler;

/**
 * The picture screen's handler. Its pictures come with the folder it was opened for, so only the
 * end of the clone matters here.
 */
class PictureSelectHandler extends SelectScreenHandler<PictureSelectActivity> {
    PictureSelectHandler(PictureSelectActivity activity) {
        super(activity);
    }
}
