/*
 * An unbounded first-in, first-out blocking queue of UploadModule. release only empties it, so the
 * queue can be used again afterwards.
 */
package dftp;

import upload.dftp.UploadModule;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Modules waiting for their upload, in order.
 */
public class ModuleUploadQueue extends LinkedBlockingQueue<UploadModule> {
    private static final long serialVersionUID = 1L;

    public void release() {
        clear();
    }
}
