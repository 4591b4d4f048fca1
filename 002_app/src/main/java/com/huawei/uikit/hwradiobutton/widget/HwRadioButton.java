package com.huawei.uikit.hwradiobutton.widget;

import android.widget.RadioButton;

/**
 * type of PlaceHolder class
 */
public class HwRadioButton extends RadioButton {
    /**
     * type of PlaceHolder class
     */
    protected HwRadioButton() {
        // Passes a null context to the superclass; this class declares no other constructor.
        super(null);
    }
}
