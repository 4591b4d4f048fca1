/*
 * Reduces decrypt-progress calls to an occasional local broadcast that carries the decrypted size
 * and the file path.
 */
package app.crypto;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.context.BackupServiceContext;

public class ProgressListener {
    /**
     * Static and incremented without locking, so every caller in the process shares one count.
     */
    public static int progressCounter = 0;
     
    // Broadcasts progress only on every 128th call
    public static void sendDecryptProgress(long decryptedSize, String path)
    {
        progressCounter++ ;
        // Calls 1 to 127 return here. The 128th call resets the counter and broadcasts, and the
        // sizes from the skipped calls are not sent.
        if (progressCounter < 128)
        {
            return;
        }
        
        progressCounter = 0;
        
        Intent intentBroadcst = new Intent();
        intentBroadcst.setAction("DecryptProgressBroadcast");
        intentBroadcst.putExtra("KeyDecryptedSize", decryptedSize);
        intentBroadcst.putExtra("KeyFilePath", path);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(BackupServiceContext.getContext());
        if (manager != null)
        {
            manager.sendBroadcast(intentBroadcst);
        }
    }
}
