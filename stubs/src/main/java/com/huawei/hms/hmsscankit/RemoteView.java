package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scan kit's scanning view. There is no camera preview here: a picture handed
 * back to the activity (onActivityResult with an image Uri) is decoded with zxing, for the formats
 * chosen, and the codes found go to the result callback. The flash light is the camera torch.
 */
public class RemoteView extends FrameLayout {
    private final int formats;
    private final boolean continuouslyScan;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightCallback;
    private boolean scanning;
    private boolean lightOn;

    RemoteView(Context context, int formats, boolean continuouslyScan) {
        super(context);
        this.formats = formats;
        this.continuouslyScan = continuouslyScan;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        lightCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        scanning = true;
    }

    public void onStart() {
        if (lightCallback != null) {
            // Called once here, by whether any camera has a flash; the scan kit calls it as the
            // scene's brightness changes.
            lightCallback.onVisibleChanged(torchCameraId() != null);
        }
    }

    public void onResume() {
        scanning = true;
    }

    public void onPause() {
        scanning = false;
    }

    public void onStop() {
        scanning = false;
        if (lightOn) {
            switchLight();
        }
    }

    public void onDestroy() {
        resultCallback = null;
        lightCallback = null;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
    }

    public void resumeContinuouslyScan() {
        scanning = true;
    }

    /** A picture picked for scanning comes back here; its codes go to the result callback. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            return;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                onBitmap(bitmap);
            }
        } catch (IOException | SecurityException e) {
            // an unreadable picture holds no code
        }
    }

    /** Decodes the bitmap; while scanning, the codes found go to the result callback. */
    public void onBitmap(Bitmap bitmap) {
        HmsScan[] result = decode(bitmap, formats);
        if (result.length > 0 && scanning && resultCallback != null) {
            scanning = continuouslyScan;
            resultCallback.onResult(result);
        }
    }

    /**
     * Only the QR and Data Matrix flags are read here; the scan kit decodes many more formats.
     */
    static HmsScan[] decode(Bitmap bitmap, int formats) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        List<BarcodeFormat> wanted = new ArrayList<>();
        if ((formats & HmsScanBase.QRCODE_SCAN_TYPE) != 0) {
            wanted.add(BarcodeFormat.QR_CODE);
        }
        if ((formats & HmsScanBase.DATAMATRIX_SCAN_TYPE) != 0) {
            wanted.add(BarcodeFormat.DATA_MATRIX);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new HmsScan[] {new HmsScan(new MultiFormatReader().decode(image, hints).getText())};
        } catch (NotFoundException e) {
            // zxing's finder takes data that looks like a finder pattern for one in some clean codes:
            // a picture of the code alone is read again as such
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        }
        try {
            return new HmsScan[] {new HmsScan(new MultiFormatReader().decode(image, hints).getText())};
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        String cameraId = torchCameraId();
        if (cameraId == null) {
            return;
        }
        try {
            getContext().getSystemService(CameraManager.class).setTorchMode(cameraId, !lightOn);
            lightOn = !lightOn;
        } catch (CameraAccessException | IllegalArgumentException e) {
            // the torch is busy or gone: the light stays as it is
        }
    }

    private String torchCameraId() {
        CameraManager manager = getContext().getSystemService(CameraManager.class);
        try {
            for (String id : manager == null ? new String[0] : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            return null;
        }
        return null;
    }

    /** Builds a RemoteView for an activity. */
    public static class Builder {
        private Activity context;
        private boolean continuouslyScan = true;
        private int formats;

        public Builder setContext(Activity activity) {
            context = activity;
            return this;
        }

        public Builder setContinuouslyScan(boolean value) {
            continuouslyScan = value;
            return this;
        }

        /**
         * The box is ignored here and the whole picture is decoded, whereas the scan kit's view
         * scans only inside the box.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... more) {
            formats = format;
            for (int value : more) {
                formats |= value;
            }
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, formats == 0 ? HmsScanBase.QRCODE_SCAN_TYPE : formats, continuouslyScan);
        }
    }
}
