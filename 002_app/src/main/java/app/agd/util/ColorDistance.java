package app.agd.util;

import android.graphics.Color;

/**
 * Computes the distance between two colors in HSV space.
 */
public class ColorDistance {
    /**
     * Color distance
     *
     * @param mColorScreen The first color
     * @param mColorCard The second color
     * @return The color distance
     */
    public static double colorDistance(int mColorScreen, int mColorCard) {
        // Equal colors return 0 at once, without the HSV conversion.
        if (mColorScreen == mColorCard) {
            return 0.0;
        }
        float[] mHSVScreen = new float[]{0.0f, 0.0f, 0.0f};
        float[] mHSVCard = new float[]{0.0f, 0.0f, 0.0f};
        Color.colorToHSV(mColorScreen, mHSVScreen);
        Color.colorToHSV(mColorCard, mHSVCard);
        return hsvDistance(mHSVScreen, mHSVCard);
    }
    /**
     * HSV Color distance
     *
     * @param mHSVScreen The hsv color value of the first color
     * @param mHSVCard The hsv color value of the second color
     * @return The hsv color distance
     */
    public static  double hsvDistance(float[] mHSVScreen, float[] mHSVCard) {
        // An array of any other length gives 1.0, the largest distance a valid pair can reach.
        if (mHSVScreen.length != 3 || mHSVCard.length != 3) {
            return 1.0;
        }
        // scaleH = cos 30° ≈ 0.866 and scaleV = sin 30° = 0.5, so each color maps onto a cone of
        // rim radius 0.5 and height 0.866.
        double scaleH = 1.0 * Math.cos(Math.PI / 6.0d);
        double scaleV = 1.0 * Math.sin(Math.PI / 6.0d);
        // Hue is in degrees and is turned into radians; the radius from the axis is 0.5 * S * V,
        // so grays and black sit on the axis.
        double xScreenFirst = scaleV * mHSVScreen[1] * mHSVScreen[2] * Math.cos(mHSVScreen[0] / 180.0f * Math.PI);
        double yScreenFirst = scaleV * mHSVScreen[1] * mHSVScreen[2] * Math.sin(mHSVScreen[0] / 180.0f * Math.PI);
        // Height grows as value falls: V = 1 gives 0, and black (V = 0) gives 0.866.
        double zScreenFirst = scaleH * (1.0f - mHSVScreen[2]);
        double xScreenSecond = scaleV * mHSVCard[1] * mHSVCard[2] * Math.cos(mHSVCard[0] / 180.0f * Math.PI);
        double yScreenSecond = scaleV * mHSVCard[1] * mHSVCard[2] * Math.sin(mHSVCard[0] / 180.0f * Math.PI);
        double zScreenSecond = scaleH * (1.0f - mHSVCard[2]);
        // Euclidean distance between the two cone points. Red vs white is 0.5, black vs white
        // 0.866, and red vs cyan or red vs black 1.0, the maximum.
        return Math.sqrt((xScreenFirst - xScreenSecond) * (xScreenFirst - xScreenSecond) +
                (yScreenFirst - yScreenSecond) * (yScreenFirst - yScreenSecond) +
                (zScreenFirst - zScreenSecond) * (zScreenFirst - zScreenSecond));
    }
}
