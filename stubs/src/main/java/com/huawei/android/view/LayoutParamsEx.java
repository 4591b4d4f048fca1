package com.huawei.android.view;

import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device maker's LayoutParamsEx: the vendor window flags of a window's layout
 * params. This system's LayoutParams has no field for them, so they are kept beside each params
 * object.
 */
public class LayoutParamsEx {
    private static final Map<WindowManager.LayoutParams, Integer> HW_FLAGS = new WeakHashMap<>();

    protected final WindowManager.LayoutParams params;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void addHwFlags(int flags) {
        synchronized (HW_FLAGS) {
            HW_FLAGS.put(params, getHwFlags() | flags);
        }
    }

    public void clearHwFlags(int flags) {
        synchronized (HW_FLAGS) {
            HW_FLAGS.put(params, getHwFlags() & ~flags);
        }
    }

    public int getHwFlags() {
        synchronized (HW_FLAGS) {
            Integer flags = HW_FLAGS.get(params);
            return flags == null ? 0 : flags;
        }
    }
}
