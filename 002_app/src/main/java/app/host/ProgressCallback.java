/*
 * Callback pair that supplies an OldPhoneGridOperation status and receives a percent with a
 * finished flag.
 */
package app.host;

import app.transfer.OldPhoneGridOperation;

public interface ProgressCallback {
    OldPhoneGridOperation getStatusInfo();

    void onStatusChanged(int percent, boolean finished);
}
