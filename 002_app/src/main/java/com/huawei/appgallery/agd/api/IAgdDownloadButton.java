/*
 * Setters through which a caller configures a download button, and a call to refresh the status it
 * shows.
 */
package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;

/**
 * What an app may set on a download button: the app it downloads, its type, look, text size and
 * idle text, and a refresh of its status.
 */
public interface IAgdDownloadButton {
    void refreshStatus();

    void setButtonType(@ButtonType int type);

    void setStartDownloadV2IPCRequest(StartDownloadV2IPCRequest request);

    void setAgdDownloadButtonStyle(AgdDownloadButtonStyle style);

    void setTextSize(int textSize);

    void setIdleText(@IdleText int idleText);
}
