/*
 * Implements the IAgdDownloadButton calls by passing each one to the widget superclass, with some
 * inputs filtered first. A request with no package name, a null style or a text size of zero or
 * less is dropped without notice, so the earlier setting stays in force. The install result
 * listener is static and is handed to the shared AppStatusManager instance, not to any single
 * button.
 */
package com.huawei.appgallery.agd.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;

import app.status.AppStatusManager;

import app.download.DownloadButtonFactory;

/**
 * AgdDownloadButton
 */
public class AgdDownloadButton extends com.huawei.appgallery.agd.widget.AgdDownloadButton
        implements IAgdDownloadButton {

    /**
     * AgdDownloadButton
     * @param context context
     */
    public AgdDownloadButton(Context context) {
        super(context);
    }

    /**
     * AgdDownloadButton
     * @param context context
     * @param attrs attrs
     */
    public AgdDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * AgdDownloadButton
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public AgdDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * refreshStatus
     */
    @Override
    public void refreshStatus() {
        super.refreshStatus();
    }

    /**
     * setButtonType
     * @param type type
     */
    @Override
    public void setButtonType(@ButtonType int type) {
        // The interface's button type goes to setType. setAgdDownloadButtonStyle later reads it
        // back through getType, so set the type before the style, or the style is built for the
        // old type.
        super.setType(type);
    }

    /**
     * setStartDownloadV2IPCRequest
     * @param startDownloadV2IPCRequest request
     */
    @Override
    public void setStartDownloadV2IPCRequest(StartDownloadV2IPCRequest startDownloadV2IPCRequest) {
        // A null request, or one whose package name is null or empty, is ignored and the previous
        // request is kept.
        if (startDownloadV2IPCRequest != null
                && !TextUtils.isEmpty(startDownloadV2IPCRequest.getPackageName())) {
            super.setStartDownloadV2IPCRequest(startDownloadV2IPCRequest);
        }
    }

    /**
     * setAgdDownloadButtonStyle
     * @param style AgdDownloadButtonStyle
     */
    @Override
    public void setAgdDownloadButtonStyle(AgdDownloadButtonStyle style) {
        if (style != null) {
            // The public style object is not stored as it is. DownloadButtonFactory builds the
            // widget's styles from it, using this view's context and current type.
            super.setAgdDownloadButtonStyle(DownloadButtonFactory.createButtonStyles(getContext(),
                    getType(), style));
        }
    }

    /**
     * setTextSize
     * @param textSize size
     */
    @Override
    public void setTextSize(int textSize) {
        // For example, setTextSize(0) or setTextSize(-4) leaves the current text size unchanged.
        if (textSize > 0) {
            super.setCustomTextSize(textSize);
        }
    }

    /**
     * setIdleText
     * @param idleText idleText
     */
    @Override
    public void setIdleText(@IdleText int idleText) {
        super.setIdleText(idleText);
    }

    /**
     * setInstallResultListener
     * @param listener listener
     */
    public static void setInstallResultListener(InstallResultListener listener) {
        // This is static, so one call sets the listener for every button through the
        // AppStatusManager singleton.
        AppStatusManager.getInstance().setInstallResultListener(listener);
    }
}
