package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Stand-in for the UI kit's HwButton: a Button whose text can shrink to fit (h) and whose text
 * size is set in a given unit (i).
 */
public class HwButton extends Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the text shrink down to minSize in steps of step (unit a TypedValue unit); a zero size turns shrinking off. */
    public void h(int minSize, int step, int unit) {
        if (minSize <= 0 || step <= 0) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
            return;
        }
        int maxSize = Math.max(minSize + step, Math.round(getTextSize()));
        setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, step, unit);
    }

    /** Sets the text size in the given TypedValue unit (0 is pixels). */
    public void i(int unit, float size) {
        setTextSize(unit == 0 ? TypedValue.COMPLEX_UNIT_PX : unit, size);
    }
}
