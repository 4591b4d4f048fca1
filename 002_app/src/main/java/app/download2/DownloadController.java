package app.download2;

import java.util.HashMap;
import java.util.List;

/**
 * Download Controller
 * ● Responsible for app details query and download
 *
 */
public interface DownloadController {

    /**
     * Initiate task
     * @param pkgNames
     */
    void startTask(List<String> pkgNames);

    /**
     *  Obtain the progress information of the downloaded apk and refresh the progress data.
     *
     */
    void queryDownloadProgress();

    /**
     * Stop downloads and install tasks
     * @param isStopDownload
     */
    void stopDownload(boolean isStopDownload);

    /**
     * Reset the controller
     */
    void reset();

    /**
     *  Returns the Downloadcontroller status
     * @return
     */
    int getState();

    /**
     * Update the status and list values of the downloadcontroller
     * @param state
     * @param appDetails
     */
    void updateAppDetails(int state, HashMap<String, AppDetails> appDetails);

    /**
     *  Clear the download path
     */
    void clearDownloadDir();
}
