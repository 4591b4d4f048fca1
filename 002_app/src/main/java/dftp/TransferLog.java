/*
 * Counts files sent, receive starts and receive finishes during a transfer, and tracks the sent
 * paths that have not finished yet. A Timer created in the constructor checks once a minute and
 * logs the counters and pending paths once no file has finished for more than three minutes. Every
 * counter update, reset and periodic check holds the static LOCK; stopTimer ends the periodic
 * checks.
 */
package dftp;

import app.log.Logger2;
import app.util3.FileUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TransferLog {

    public int cloneSendFileCount;
    public int hasReceiveStartFileCount;
    public int hasReceiveFinishFileCount;
    /**
     * A path is added on each send and removed on finish; a path sent twice appears twice, and
     * each finish removes only one copy.
     */
    public List<String> unFinishFiles = new ArrayList<String>();
    /**
     * Stays 0 until the first finish or reset, so the first check at 60 s already logs, because
     * now minus 0 exceeds 180000.
     */
    public long lastActivityTime;
    /**
     * Static, so every TransferLog instance serializes on the same lock.
     */
    public static final Object LOCK = new Object();
    public Timer timer;
    public class PeriodicLogTask extends TimerTask {
        @Override
        public void run() {
            logPeriodically();
        }
    }
    // Checks every minute whether the counters should be logged
    public TransferLog() {
        timer = new Timer();
        // First check after 60 s, then every 60 s on the Timer's own thread, which keeps running
        // until stopTimer cancels it.
        timer.schedule(new PeriodicLogTask(), 60000, 60000);
    }

    public void onFileSent(String path) {
        synchronized (LOCK) {
            cloneSendFileCount ++;
            unFinishFiles.add(path);
        }
    }

    public void onReceiveStart(){
        synchronized (LOCK) {
            hasReceiveStartFileCount ++;
        }
    }

    // Logs the counters and unfinished files once no file has finished for three minutes
    public void logPeriodically(){
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            // The difference must be strictly greater than 180000 ms; for example, after a finish
            // at time t the checks near t+60 s, t+120 s and t+180 s stay silent and logging starts
            // at about t+240 s, repeating each minute until another finish.
            if (now - lastActivityTime > 180000) {
                Logger2.infoParts("PrintDftpLogPeriod","cloneSendFileCount = " , cloneSendFileCount ,
                        ";hasReceiveStartFileCount = ",hasReceiveStartFileCount,
                        ":hasReceiveFinishFileCount = ",hasReceiveFinishFileCount);
                if (unFinishFiles.size() > 0){
                    Iterator<String> iterator = unFinishFiles.iterator();
                    while (iterator.hasNext()) {
                        Logger2.infoParts("PrintDftpLogPeriod","unFinishFile path = ",FileUtils2.formatPathForLog(iterator.next()));
                    }
                }else{
                    Logger2.info("PrintDftpLogPeriod","no unFinishFile");
                }
            }
        }
    }

    public void onFileFinished(String path) {
        synchronized (LOCK) {
            hasReceiveFinishFileCount ++;
            // Removes the first equal path; a path that was never sent leaves the list as it is,
            // but the finish count still rises.
            unFinishFiles.remove(path);
            lastActivityTime = System.currentTimeMillis();
        }
    }

    public void reset(){
        synchronized (LOCK) {
            cloneSendFileCount = 0;
            hasReceiveStartFileCount = 0;
            hasReceiveFinishFileCount = 0;
            unFinishFiles.clear();
            lastActivityTime = System.currentTimeMillis();
        }
    }
    /**
     * The null check makes a second call a no-op; the periodic checks are not started again
     * afterwards.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
