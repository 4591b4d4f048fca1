/*
 * Adds no behaviour to HashMap; the fixed version id keeps its serialized form stable.
 */
package com.brarodor.android.clone.ui.logic;

import com.brarodor.android.clone.ui.model.LogicDataInfo;

import java.util.HashMap;

/**
 * Restore results of the receiving side, by module logic name.
 */
public class RestoreDetailStore extends HashMap<String, LogicDataInfo> {
    private static final long serialVersionUID = 1L;
}
