/*
 * Loads a set of package names from an XML list stored either as an app asset or under the app's
 * files folder. parseAppSet builds the path, open picks the source, and parse walks the
 * pull-parser events, adding names into the caller's set. Failures never throw to the caller: a
 * missing or unreadable file gives whatever was collected before the failure, usually nothing, and
 * malformed XML discards everything.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import app.context.BackupServiceContext;
import app.log.Logger2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a package list configuration: an XML file whose package elements name one package each,
 * either as attribute (&lt;package name="com.example"/&gt;) or as text (&lt;package&gt;com.example&lt;/package&gt;).
 */
public final class AppListParser {
    private static final String TAG = "AppListParser";
    private static final String TAG_PACKAGE = "package";
    private static final String ATTR_NAME = "name";

    private AppListParser() {
    }

    /**
     * @param dir folder of the list (within the assets, or within the app's files folder)
     * @param fileName file name of the list
     * @param fromFilesDir true to read the copy in the app's files folder, false to read the
     *     asset shipped with the app
     * @return the package names; empty when the list is missing or unreadable
     */
    public static Set<String> parseAppSet(String dir, String fileName, boolean fromFilesDir) {
        Set<String> packages = new HashSet<>();
        Context context = BackupServiceContext.getContext();
        if (context == null || TextUtils.isEmpty(fileName)) {
            Logger2.warn(TAG, "no context or file name");
            return packages;
        }
        // With no folder the file name alone is the path, relative to the assets root or the files
        // folder; folder "lists" and file "a.xml" give "lists/a.xml" where the separator is '/'.
        String path = TextUtils.isEmpty(dir) ? fileName : dir + File.separator + fileName;
        // Try-with-resources closes the stream on every path, including a parse error.
        try (InputStream in = open(context, path, fromFilesDir)) {
            parse(in, packages);
        } catch (IOException e) {
            Logger2.warn(TAG, "app list not readable: ", path);
        } catch (XmlPullParserException e) {
            Logger2.error(TAG, "app list malformed: ", path);
            // Partially parsed names are dropped so a broken list never yields a half set, whereas
            // an IOException keeps what was read before it.
            packages.clear();
        }
        Logger2.info(TAG, "app list ", fileName, " size: ", packages.size());
        return packages;
    }

    /**
     * Assets are opened through the AssetManager, so the path must be relative to the assets root;
     * the files-folder branch resolves the path against getFilesDir().
     */
    private static InputStream open(Context context, String path, boolean fromFilesDir) throws IOException {
        if (fromFilesDir) {
            return new FileInputStream(new File(context.getFilesDir(), path));
        }
        return context.getAssets().open(path);
    }

    static void parse(InputStream in, Set<String> packages) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Tracks whether the parser is between a package start tag and its end tag, so only text
        // inside a package element is taken.
        boolean inPackage = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && TAG_PACKAGE.equals(parser.getName())) {
                String name = parser.getAttributeValue(null, ATTR_NAME);
                // An element carrying both an attribute and text adds both values; the set removes
                // duplicates, so name="a" with text "a" stores one entry.
                if (!TextUtils.isEmpty(name)) {
                    packages.add(name.trim());
                }
                inPackage = true;
            } else if (event == XmlPullParser.TEXT && inPackage) {
                String text = parser.getText();
                // Whitespace-only text such as indentation between tags is ignored, and names are
                // trimmed before they are stored.
                if (text != null && !text.trim().isEmpty()) {
                    packages.add(text.trim());
                }
            } else if (event == XmlPullParser.END_TAG && TAG_PACKAGE.equals(parser.getName())) {
                inPackage = false;
            }
            event = parser.next();
        }
    }
}
