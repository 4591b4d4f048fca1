package com.brarodor.android.clone.ui.logic;

/**
 * Slot of the start screen for a restore run; the start screen keeps the field but starts none.
 */
public class RestoreTask {
}
