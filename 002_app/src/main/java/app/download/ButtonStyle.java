/*
 * Holds the drawable id and pixel sizes that describe how a download button is drawn, filled in
 * through the nested builder. The builder creates a single ButtonStyle when it is constructed, and
 * each chained call writes one field through the static setters. build hands back that same
 * instance rather than a copy, so builder calls made after build still change the returned style.
 * Every size field starts at 0; selector alone has a default.
 */
package app.download;

import app.resources.DrawableIds;

public final class ButtonStyle {
    /**
     * Defaults to the common close selector, so a style built with no builder calls (as
     * createStyle returns when it has no context or resources) still names a drawable.
     */
    public int selector = DrawableIds.agddownloadbutton_close_selector_common;

    /**
     * Each static setter writes one field and returns the value it wrote; the builder ignores the
     * return value.
     */
    public static int setSelector(ButtonStyle style0, int value) {
        style0.selector = value;
        return value;
    }

    public int textSize;

    public static int setTextSize(ButtonStyle style0, int value) {
        style0.textSize = value;
        return value;
    }

    public int cancelSize;

    public static int setCancelSize(ButtonStyle style0, int value) {
        style0.cancelSize = value;
        return value;
    }

    public int margin;

    public static int setMargin(ButtonStyle style0, int value) {
        style0.margin = value;
        return value;
    }

    public int radius;

    public static int setRadius(ButtonStyle style0, int value) {
        style0.radius = value;
        return value;
    }

    public int size;

    public static int setSize(ButtonStyle style0, int value) {
        style0.size = value;
        return value;
    }

    public int padding;

    public static int setPadding(ButtonStyle style0, int value) {
        style0.padding = value;
        return value;
    }

    public int getSelector() {
        return this.selector;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getCancelSize() {
        return this.cancelSize;
    }

    public int getMargin() {
        return this.margin;
    }

    public int getRadius() {
        return this.radius;
    }

    public int getSize() {
        return this.size;
    }

    public int getPadding() {
        return this.padding;
    }

    public ButtonStyle() {
    }

    public static class Builder {
        /**
         * The one instance that every builder call writes into and that build returns.
         */
        public final ButtonStyle style;

        public Builder() {
            this.style = new ButtonStyle();
        }

        public ButtonStyle.Builder selector(int value) {
            ButtonStyle.setSelector(this.style, value);
            return this;
        }

        public ButtonStyle.Builder textSize(int value) {
            ButtonStyle.setTextSize(this.style, value);
            return this;
        }

        public ButtonStyle.Builder cancelSize(int value) {
            ButtonStyle.setCancelSize(this.style, value);
            return this;
        }

        public ButtonStyle.Builder margin(int value) {
            ButtonStyle.setMargin(this.style, value);
            return this;
        }

        public ButtonStyle.Builder radius(int value) {
            ButtonStyle.setRadius(this.style, value);
            return this;
        }

        public ButtonStyle.Builder size(int value) {
            ButtonStyle.setSize(this.style, value);
            return this;
        }

        public ButtonStyle.Builder padding(int value) {
            ButtonStyle.setPadding(this.style, value);
            return this;
        }

        /**
         * Returns the shared instance itself, not a snapshot.
         */
        public ButtonStyle build() {
            return this.style;
        }
    }
}
