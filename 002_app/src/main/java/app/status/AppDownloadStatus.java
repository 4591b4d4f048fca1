/*
 * Turns raw event codes from the download service into a local status code and progress percentage
 * for one package. The single-argument constructor seeds the snapshot from whether the package is
 * already installed. The four-argument one keeps the raw code in agStatus and routes it through
 * applyDownloadEvent or applyInstallEvent by its type. Status 4 is the only value treated as
 * complete.
 */
package app.status;

import app.agd.util.AppLauncher;
import app.agd.util.ContextHolder;
import app.agd.util.StatusNames;

/**
 * In-memory snapshot of a single app's download / install state.
 */
public class AppDownloadStatus {

    public String packageName;
    public int status;
    public int progress;
    /**
     * Final, so it is set once: 2 or -3 from the install check, or the raw event code in the
     * four-argument constructor.
     */
    public final int agStatus;

    public AppDownloadStatus(String pkgName) {
        this.packageName = pkgName;
        if (AppLauncher.isInstalled(ContextHolder.getInstance().getContext(), pkgName)) {
            this.status = 4;
            this.progress = 100;
            this.agStatus = 2;
        } else {
            this.status = 0;
            this.progress = 0;
            this.agStatus = -3;
        }
    }

    public int getInstallStatus() {
        return this.agStatus;
    }

    /** Apply a download-source AG event to the current snapshot. */
    public final void applyDownloadEvent(int agEvent) {
        // Events not listed in this chain leave status and progress as they were.
        if (agEvent == 0 || agEvent == 1 || agEvent == 2 || agEvent == 7) {
            this.status = 1;
        } else if (agEvent == 10 || agEvent == 100) {
            this.status = 1;
        } else if (agEvent == 6) {
            this.status = 2;
        } else if (agEvent == -1) {
            this.status = 2;
        } else if (agEvent == 3) {
            // Event 3 yields 9 when the package is already installed and 8 otherwise, with
            // progress reset to 0.
            this.status = AppLauncher.isInstalled(
                    ContextHolder.getInstance().getContext(), this.packageName) ? 9 : 8;
            this.progress = 0;
        } else if (agEvent == 4) {
            this.status = 7;
            this.progress = 100;
        } else if (agEvent == 5) {
            // Event 5 checks the device again: installed gives status 4 and progress 100,
            // otherwise 6 and 0.
            if (AppLauncher.isInstalled(
                    ContextHolder.getInstance().getContext(), this.packageName)) {
                this.status = 4;
                this.progress = 100;
            } else {
                this.status = 6;
                this.progress = 0;
            }
        } else if (agEvent == 8) {
            this.status = 6;
            this.progress = 0;
        }
    }

    public final void applyInstallEvent(int agEvent) {
        if (agEvent == 0 || agEvent == 1) {
            this.status = 3;
        } else if (agEvent == 2) {
            this.status = 4;
            this.progress = 100;
        } else if (agEvent == -1 || agEvent == -2) {
            this.status = 5;
            this.progress = 0;
        } else {
            // Unlike applyDownloadEvent, any unlisted install event resets the snapshot to status
            // 0 and progress 0.
            this.status = 0;
            this.progress = 0;
        }
    }

    public boolean isDownloadComplete() {
        return this.status == 4;
    }

    @Override
    public String toString() {
        return "DownloadStatus{"
                + "packageName='" + packageName + '\''
                + ", status=" + StatusNames.downloadStatusName(status)
                + ", progress=" + progress
                + ", agAppDownloadStatus=" + StatusNames.agDownloadStatusName(agStatus)
                + ", agAppInstallStatus=" + StatusNames.agInstallStatusName(agStatus)
                + '}';
    }

    /**
     * The passed progress stands unless the event overrides it; for example, type 2 with event 4
     * gives status 7 and progress 100, and a type other than 1 or 2 leaves status at its default
     * 0.
     */
    public AppDownloadStatus(String pkgName, int agType, int agStatus, int progress) {
        this.agStatus = agStatus;
        this.packageName = pkgName;
        this.progress = progress;
        if (agType == 2) {
            applyDownloadEvent(agStatus);
        } else if (agType == 1) {
            applyInstallEvent(agStatus);
        }
    }
}
