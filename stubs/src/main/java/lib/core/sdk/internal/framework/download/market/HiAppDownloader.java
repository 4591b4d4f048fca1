package lib.core.sdk.internal.framework.download.market;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the app market SDK's downloader of the market app: fetches the file over HTTP into
 * the given path, reports each new percent, and checks the size and SHA-256 before it reports the
 * file complete (-2); any failure reports -1.
 */
public class HiAppDownloader {
    private static final String TAG = "HiAppDownloader";
    private static final int FAILED = -1;
    private static final int COMPLETE = -2;
    private static final int TIMEOUT_MS = 30000;

    private final HiAppInfo appInfo;
    private final String filePath;
    private final DownloadProgressListener listener;

    public HiAppDownloader(Context context, HiAppInfo appInfo, String filePath,
            DownloadProgressListener listener) {
        this.appInfo = appInfo;
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Blocks until the file is complete or the download failed; run it off the main thread.
     */
    public void download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(appInfo.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download refused: " + connection.getResponseCode());
                listener.onProgress(FAILED);
                return;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long received = copy(connection.getInputStream(), digest);
            if (received != appInfo.getSize()
                    || !toHex(digest.digest()).equalsIgnoreCase(appInfo.getSha256())) {
                Log.e(TAG, "downloaded file does not match, size " + received);
                listener.onProgress(FAILED);
                return;
            }
            listener.onProgress(COMPLETE);
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            Log.e(TAG, "download failed: " + e.getMessage());
            listener.onProgress(FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private long copy(InputStream stream, MessageDigest digest) throws IOException {
        long received = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = stream; OutputStream out = new FileOutputStream(filePath)) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                digest.update(buffer, 0, count);
                received += count;
                int percent = appInfo.getSize() > 0
                        ? (int) Math.min(100, received * 100 / appInfo.getSize()) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        }
        return received;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
