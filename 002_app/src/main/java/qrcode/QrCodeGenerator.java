/*
 * Encodes text into a QR bit matrix with ZXing and paints each cell black or white into a pixel
 * array of the requested size. It optionally draws a picture in the centre and sets the result on
 * the view.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import app.log.Logger2;

/**
 * Draws a QR code of a text into an image view, black on white, at the given size.
 */
public class QrCodeGenerator {
    /**
     * @param content the text
     * @param logo a picture for the middle, or null for none
     * @param width width in pixels
     * @param height height in pixels
     * @param view where the code shows
     */
    public void generate(String content, Bitmap logo, int width, int height, ImageView view) {
        // Null text, a null view or a size of zero or less returns without touching the view.
        if (content == null || width <= 0 || height <= 0 || view == null) {
            return;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a border of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // Asked for width by height, so the loop below can read one matrix cell per pixel.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            Logger2.error("QrCodeGenerator", "encode failed");
            return;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: with a width of 300, the pixel at x 5, y 2 lands at index 605.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            Canvas canvas = new Canvas(bitmap);
            // Centred: a 60-pixel logo on a 300-pixel code starts at 120; an odd difference gives
            // a half-pixel offset.
            canvas.drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
        }
        view.setImageBitmap(bitmap);
    }
}
