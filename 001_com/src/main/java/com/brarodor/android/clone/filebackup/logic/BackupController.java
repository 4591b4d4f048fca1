/*
 * Runs backup and restore commands on a separate looper thread and reports progress to a caller's
 * Handler.Callback. Public entry points wrap their arguments in a BackupCommand and post it to the
 * static handler, starting the control thread when needed. ControlHandler routes each message back
 * into the static helpers here, which build the executor and run it. The running flag, handler,
 * thread, callback and executor are shared static fields, and start tears down any existing
 * looper.
 */
package com.brarodor.android.clone.filebackup.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.filebackup.store.StoreHandler;
import com.brarodor.android.clone.filebackup.utils.BackupLog;

import java.util.Map;
import java.util.Set;

public class BackupController {
	/**
	 * Set by executeCommand or startCommand on the control thread; runBackup calls it without a
	 * null check, so one of those must have run first.
	 */
	private static ControlBase executor = null;
	private static volatile boolean running = false;
	private static volatile Handler.Callback callback = null;
	/**
	 * Pairs of {internal code, reported code}. Several internal codes report the same value: 1 and
	 * 19 both report 2, and 4 and 21 both report 3.
	 */
	private static final int[][] messageCodes = {{0, 0}, {3, 1}, {1, 2},
			{4, 3}, {7, 7}, {8, 8}, {9, 9}, {2, 12}, {5, 13},
			{15, 20}, {11, 23}, {14, 21}, {16, 24},
			{12, 27}, {13, 25}, {17, 15}, {18, 28},
			{19, 2}, {20, 29}, {21, 3}};
	/**
	 * Set by the control thread once its looper is prepared; ensureHandler polls this field from
	 * another thread, so it is volatile.
	 */
	static volatile Handler handler = null;
	private static volatile Thread controlThread = null;

	private static void markRunning() {
		running = true;
	}

	/**
	 * Called when the control thread starts and from finishBackup.
	 */
	static void resetState() {
		running = false;
		BackupObject.resetAbort();
		StoreHandler.resume();
	}

	public static boolean isRunning() {
		return running;
	}

	// Translates an internal message code into the code reported to the caller; unknown codes become 6.
	private static int mapWhat(int what) {
		// For example, mapWhat(8) finds {8, 8} and returns 8, mapWhat(19) returns 2, and
		// mapWhat(10) matches no pair and falls through to 6.
		for (int[] entry : messageCodes) {
			if (entry[0] == what)
				return entry[1];
		}
		return 6;
	}

	/**
	 * The handler is cleared before its looper quits so ensureHandler waits for a fresh one, and
	 * controlThread is cleared so the next command starts a new thread; when the old loop ends,
	 * that thread runs finishBackup.
	 */
	public static void stopHandler() {
		if (handler != null) {
			Looper looper = handler.getLooper();
			handler = null;
			if (looper != null) {
				looper.quit();
			}
		}
		controlThread = null;
	}

	/**
	 * Stores the listener, sets running and calls abort and pause, then tears the looper down as
	 * stopHandler does. If a control thread existed, its exit runs finishBackup, which sees
	 * running set, sends 19 to the listener just stored and resets the state.
	 */
	public static void start(Handler.Callback listener) {
		callback = listener;
		markRunning();
		BackupObject.abort();
		StoreHandler.pause();

		if (handler != null) {
			Looper looper = handler.getLooper();
			handler = null;
			if (looper != null) {
				looper.quit();
			}
		}
		controlThread = null;
	}

	public static boolean sendCommand(int what, BackupCommand command) {
		if (!ensureHandler() || handler == null)
			return false;
		// The command travels in obj, which ControlHandler requires; what selects the action.
		return handler.sendMessage(handler.obtainMessage(what, command));
	}

	// Starts the control thread if needed and waits up to about 500 ms for its handler.
	private static boolean ensureHandler() {
		// Only a thread still in the NEW state is started; a running one is reused.
		if (controlThread == null) {
			controlThread = newControlThread();
		}
		if (Thread.State.NEW == controlThread.getState()) {
			controlThread.start();
		}
		int attempts = 0;
		// Sleeps 5 ms per attempt and gives up after the 101st sleep, about 505 ms; an interrupt
		// is only logged and still counts as an attempt.
		while (handler == null) {
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				BackupLog.logError("ControlThread", "", e);
			}
			++attempts;
			if (attempts > 100) {
				return false;
			}
		}
		return true;
	}

	static void finishBackup() {
		// Acts only while running, so a looper that quits after resetState sends nothing.
		if (isRunning()) {
			dispatchEmptyMessage(callback, 19);
			resetState();
		}
	}

	private static Thread newControlThread() {
		return new ControlThread();
	}

	/**
	 * Each dispatch helper builds a Message with no target and calls the callback directly on the
	 * current thread, returning false when the callback is null and otherwise the callback's own
	 * result.
	 */
	public static boolean dispatchMessage(Handler.Callback callback, int what, int arg1, int arg2, Bundle bundle) {
		if (callback == null)
			return false;
		Message message = Message.obtain(null, what, arg1, arg2, null);
		message.setData(bundle);
		return callback.handleMessage(message);
	}

	public static boolean dispatchMessageWithObject(Handler.Callback callback, int what, int arg1, int arg2, Object obj) {
		if (callback == null)
			return false;
		return callback.handleMessage(Message.obtain(null, what, arg1, arg2, obj));
	}

	public static boolean dispatchBundleMessage(Handler.Callback callback, int what, Bundle bundle) {
		if (callback == null)
			return false;
		Message message = Message.obtain(null, what);
		message.setData(bundle);
		return callback.handleMessage(message);
	}

	public static boolean dispatchEmptyMessage(Handler.Callback callback, int what) {
		if (callback == null)
			return false;
		return callback.handleMessage(Message.obtain(null, what));
	}

	public static boolean dispatchObjectMessage(Handler.Callback callback, int what, Object obj) {
		if (callback == null)
			return false;
		return callback.handleMessage(Message.obtain(null, what, obj));
	}

	/**
	 * Sends 28 with the name before the work and 2 with the name afterwards, even when no backup
	 * object is created; returns 0 in that case, otherwise executeBackup's result. Progress from
	 * the object passes through a relay that translates codes with mapWhat.
	 */
	static int runBackup(Context context, String type, String target, String name, Handler.Callback callback) {
		int result = 0;
		dispatchObjectMessage(callback, 28, name);
		BackupObject object = executor.createBackupObject(name, callback);
		if (object == null) {
			dispatchObjectMessage(callback, 2, name);
		} else {
			MessageRelayCallback relay = new MessageRelayCallback(callback, name);
			result = object.executeBackup(context, relay, null);
			dispatchObjectMessage(callback, 2, name);
		}
		return result;
	}

	static void executeCommand(BackupCommand command, boolean force) {
		// Does nothing for a null command or when FileUtils.canBackup rejects the type; force is
		// passed on to runTaskForced.
		if (command == null || !FileUtils.canBackup(command.type, command.callback))
			return;
		executor = BranchFactory.createControl(command.type, null);
		executor.runTaskForced(command, force);
	}

	static void startCommand(BackupCommand command) {
		// Unlike executeCommand, this passes the target to the factory and skips the canBackup
		// check.
		executor = BranchFactory.createControl(command.type, command.target);
		executor.executeTask(command);
	}

	static void applyMapping(BackupCommand command) {
		if (command == null || command.codeMap == null)
			return;
		// Keys must be Strings and values Integers, or the casts throw ClassCastException; entries
		// are added to the cache, overwriting equal keys, and older entries are kept.
		Set<Map.Entry> entries = command.codeMap.entrySet();
		for (Map.Entry entry : entries) {
			String key = (String) entry.getKey();
			Integer value = (Integer) entry.getValue();
			BackupObject.cache.put(key, value);
		}
	}

	static void applyExtras(BackupCommand command) {
		if (command == null || command.extras == null)
			return;
		// Replaces the whole extras contents, unlike applyMapping, which merges.
		BackupObject.extras.clear();
		BackupObject.extras.putAll(command.extras);
	}

	public static boolean startBackup(Context context, String type, String target, String[] files, Handler.Callback callback) {
		// A null file list is accepted here, but an empty one is rejected; startRestore rejects
		// both.
		if (files != null && files.length == 0)
			return false;
		BackupCommand command = new BackupCommand(context, type, target, files, callback);
		return sendCommand(0, command);
	}

	public static boolean startRestore(Context context, String type, String target, String[] files, Handler.Callback callback) {
		if (files == null || files.length == 0)
			return false;
		BackupCommand command = new BackupCommand(context, type, target, files, callback);
		return sendCommand(1, command);
	}

	public static boolean sendMapping(Map map) {
		// Only codeMap is set, which is the only field that ControlHandler's case 6 reads.
		BackupCommand command = new BackupCommand(map);
		return sendCommand(6, command);
	}

	public static class BackupCommand {
		String type;
		String target;
		Context context;
		String[] files;
		Handler.Callback callback;
		Bundle extras;
		Map codeMap;

		BackupCommand(Context context, String type, String target,
					  String[] files,  Handler.Callback callback) {
			super();
			this.context = context;
			this.files = files;
			this.callback = callback;
			this.type = type;
			this.target = target;
		}

		BackupCommand(Map map) {
			super();
			this.codeMap = map;
		}
	}

	/**
	 * Changes each message in place before forwarding it: a missing obj becomes the item name and
	 * what is translated by mapWhat. It always returns false, whatever the delegate returns.
	 */
	static class MessageRelayCallback implements Handler.Callback {
		Handler.Callback delegate;
		String name;

		@Override
		public boolean handleMessage(Message message) {
			if (delegate != null && message != null) {
				if (message.obj == null) {
					message.obj = name;
				}
				message.what = mapWhat(message.what);
				delegate.handleMessage(message);
			}
			return false;
		}

		MessageRelayCallback(
			Handler.Callback callback, String name) {
			delegate = callback;
			this.name = name;
		}
	}
}
