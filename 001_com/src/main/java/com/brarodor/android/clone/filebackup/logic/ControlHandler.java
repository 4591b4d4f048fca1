/*
 * Runs on the control thread's looper and turns each posted message into a BackupController call:
 * 0 executes a command, 1 starts one, 6 merges a code map and 25 replaces extras. Messages without
 * a command object are logged and dropped, and other codes are ignored.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.os.Handler;
import android.os.Message;

import com.brarodor.android.clone.filebackup.utils.BackupLog;

class ControlHandler extends Handler {
	final ControlThread thread;

	ControlHandler(ControlThread controlthread) {
		thread = controlthread;
	}
	
	@Override
	public void handleMessage(Message msg) {
		BackupLog.logInfo("ControlThread", "msg.what=" + msg.what);
		if (msg.obj == null) {
			BackupLog.logError("ControlThread", "BackupCmd cmd is null!");
			return;
		}

		BackupController.BackupCommand command = (BackupController.BackupCommand) msg.obj;
	    switch(msg.what) {
	     	case 0:
				BackupController.executeCommand(command, false);
				break;
			case 1:
				BackupController.startCommand(command);
				break;
	    	case 6:
				BackupController.applyMapping(command);
				break;
			case 25:
				BackupController.applyExtras(command);
				break;
			default:
		}
	    
	}
}
