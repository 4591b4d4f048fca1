/*
 * Holds three concurrent maps keyed by the same tId string (to a cId, to a DftpClientFile transfer
 * and to a response code), plus a sequence counter. Each put replaces any earlier value for that
 * key, and each remove returns the removed value, or null if there was none.
 */
package dftp.command;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.alrario.DftpClientFile;

public class SessionRegistry {

    public final ConcurrentHashMap<String, String> ids = new ConcurrentHashMap();
    public final ConcurrentHashMap<String, DftpClientFile> transfers = new ConcurrentHashMap();
    public final ConcurrentHashMap<String, String> codes = new ConcurrentHashMap();
    public final AtomicLong counter = new AtomicLong(0);

    public void putId(String tId, String cId) {
        ids.put(tId, cId);
    }

    public String removeId(String tId) {
        return ids.remove(tId);
    }

    public void putTransfer(String tId, DftpClientFile clientFile) {
        transfers.put(tId, clientFile);
    }

    public DftpClientFile getTransfer(String tId) {
        return transfers.get(tId);
    }

    public DftpClientFile removeTransfer(String tId) {
        return transfers.remove(tId);
    }

    public void putCode(String tId, String code) {
        codes.put(tId, code);
    }

    public String removeCode(String tId) {
        return codes.remove(tId);
    }

    /**
     * Returns the current value and then increments it, so the first call yields 0; concurrent
     * callers always get distinct values.
     */
    public final long nextSeq(){
        return counter.getAndIncrement();
    }
}
