/*
 * Holds the look of a download button for three states: normal, processing and waiting. Each
 * state's Style is a background drawable plus a text color. The constructor ignores its Context
 * and builds the three Style objects once. Because these are final, callers change them in place
 * through setters or the public fields. AgdDownloadButton hands the whole object to
 * DownloadButtonFactory.
 */
package com.huawei.appgallery.agd.api;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * AgdDownloadButtonStyle
 */
public class AgdDownloadButtonStyle {

    public final Style normalStyle;
    public final Style processingStyle;
    public final Style waitingStyle;

    /**
     * AgdDownloadButtonStyle
     * @param context context
     */
    public AgdDownloadButtonStyle(Context context) {
        normalStyle = new Style();
        processingStyle = new Style();
        waitingStyle = new Style();
    }

    public Style getNormalStyle() {
        return normalStyle;
    }

    public Style getProcessingStyle() {
        return processingStyle;
    }

    public Style getWaitingStyle() {
        return waitingStyle;
    }

    /**
     * Style
     */
    @SuppressWarnings("JavadocType")
    public static class Style {
        public Drawable background;
        /**
         * Until they are set, background is null and textColor is 0.
         */
        public int textColor;

        public Drawable getBackground() {
            return background;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setBackground(Drawable background) {
            this.background = background;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }
}
