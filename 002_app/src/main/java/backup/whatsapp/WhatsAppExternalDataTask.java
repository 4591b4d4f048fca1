/*
 * Same restore hook as the normal task but built on Q2RExternalDataBackup: after the superclass
 * restore, WhatsApp directories are moved, and backup delegates unchanged.
 */
package backup.whatsapp;

import app.backup.external.Q2RExternalDataBackup;
import app.clone.ExternalDataTask;

public class WhatsAppExternalDataTask extends Q2RExternalDataBackup {
    @Override
    public int onRestore(ExternalDataTask task) {
        super.onRestore(task);
        WhatsAppExternalUtils.adjustIfSupported(task);
        return 4;
    }

    @Override
    public int onBackup(ExternalDataTask task) {
        return super.onBackup(task);
    }
}
