/*
 * Resets controller state, publishes a ControlHandler on its own looper, loops until quit, then
 * calls finishBackup.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.Looper;

final class ControlThread extends Thread {
	@Override
	public void run() {
		BackupController.resetState();
		Looper.prepare();
		BackupController.handler = new ControlHandler(this);
		Looper.loop();
		BackupController.finishBackup();
	}
}
