/*
 * Declares the callbacks the upload client uses to report each file's start, byte progress and
 * result, delete results and socket state.
 */
package alrario;

public interface UploadListener extends DftpServerListener {
        void onUploadOneFileStart(String path, String name);

        void onUploadOneFileProgress(String path, String name, long totalRead, long fileLength);

        void onUploadOneFileFinished(int code, String message, String path, String name);

        void onDeleteFinished(int code, String message, String path);

        void onStatus(int socketState);
}
