/*
 * Normal external-data backup for WhatsApp packages: backup and restore log, then use the
 * superclass, and restore also moves WhatsApp directories through WhatsAppExternalUtils.
 */
package backup.whatsapp;

import app.backup.external.NormalExternalDataBackup;
import app.clone.ExternalDataTask;
import app.log.Logger2;

public class WhatsAppExternalDataNormalTask extends NormalExternalDataBackup {
    @Override
    public int onRestore(ExternalDataTask task) {
        Logger2.info("BackupWhatsAppExternalDataNormal", "onRestore");
        super.onRestore(task);
        WhatsAppExternalUtils.adjustIfSupported(task);
        // Returns 4 whatever the superclass restore returned.
        return 4;
    }

    @Override
    public int onBackup(ExternalDataTask task) {
        Logger2.info("BackupWhatsAppExternalDataNormal", "onBackup");
        return super.onBackup(task);
    }
}
