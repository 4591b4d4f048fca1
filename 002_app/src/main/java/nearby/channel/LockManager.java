/*
 * Per-channel lock table counting how many times each integer flag is held; a flag absent from the
 * table is not held, and isEmpty tells the owning channel that nothing holds it.
 */
package nearby.channel;

import android.util.SparseArray;
import nearby.common.NearbyLog;

/**
 * 连接信道锁管理器
 * 
 */
public class LockManager {

	private static String TAG = "LockManager";

	private final SparseArray<Integer> locks;

	public LockManager() {
		locks = new SparseArray<Integer>();
	}

	public synchronized void acquireLock(int flag) {
		if (locks.get(flag) != null) {
			Integer count = locks.get(flag);
			// Example: acquiring flag 3 twice stores 2; one release leaves 1, a second removes the
			// entry.
			locks.put(flag, ++count);
		} else {
			locks.put(flag, 1);
		}

		NearbyLog.debug(TAG, "acquireLock:" + flag + " " + locks.get(flag));
	}

	public synchronized void clearLock(int type) {
		NearbyLog.debug(TAG, "clearLock:" + type);
		locks.remove(type);
	}

	public synchronized boolean isEmpty() {
		return locks.size() == 0;
	}

	public synchronized void releaseLock(int flag) {
		if (locks.get(flag) != null) {
			Integer count = locks.get(flag);

			if (count > 1) {
				locks.put(flag, --count);
			} else {
				locks.remove(flag);
			}
		}

		NearbyLog.debug(TAG, "releaseLock:" + flag + " " + locks.get(flag));
	}
}
