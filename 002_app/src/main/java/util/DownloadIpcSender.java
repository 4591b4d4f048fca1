/*
 * Serialises three parallel lists into an XML string, using Android's XmlSerializer to write into
 * an in-memory StringWriter. buildApplicationList writes the document and its node elements, and
 * writeTag writes each leaf element. Every node therefore gets the same three children, in the
 * order package-name, app-name, version.
 */
package util;

import android.content.Context;
import android.util.Xml;

import app.log.Logger2;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * The application list handed to the app wish list, in the app list format that
 * app.progress.IosAppConfigParser reads: root "app", one "node" per app holding its
 * package-name, app-name and version.
 */
public final class DownloadIpcSender {
    private static final String TAG = "DownloadIpcSender";

    private DownloadIpcSender() {
    }

    /**
     * The three lists are index-aligned, one entry per app; entries past the shortest list are
     * left out. Returns "" when the list cannot be written.
     *
     * @param context caller's context
     * @param appNames display names
     * @param packageNames package names
     * @param versionCodes version codes
     * @return the list as XML text
     */
    public static String buildApplicationList(Context context, List<String> appNames, List<String> packageNames,
        List<Integer> versionCodes) {
        // A null list throws here, before the try block, so a null list is not turned into an
        // empty string.
        int count = Math.min(appNames.size(), Math.min(packageNames.size(), versionCodes.size()));
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // Writes the XML declaration with UTF-8 as the encoding and standalone set to true.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "app");
            for (int i = 0; i < count; i++) {
                serializer.startTag(null, "node");
                writeTag(serializer, "package-name", packageNames.get(i));
                writeTag(serializer, "app-name", appNames.get(i));
                // A null version code becomes the text null through String.valueOf(Object).
                writeTag(serializer, "version", String.valueOf(versionCodes.get(i)));
                serializer.endTag(null, "node");
            }
            serializer.endTag(null, "app");
            serializer.endDocument();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Logger2.error(TAG, "build application list failed");
            // Any serializer failure discards the partly written text, so callers get either a
            // whole document or an empty string.
            return "";
        }
        return writer.toString();
    }

    private static void writeTag(XmlSerializer serializer, String tag, String value) throws IOException {
        serializer.startTag(null, tag);
        // A null value is written as empty text, so every node still holds all three elements.
        serializer.text(value == null ? "" : value);
        serializer.endTag(null, tag);
    }
}
