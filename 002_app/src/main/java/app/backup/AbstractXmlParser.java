/*
 * Pull-parses UTF-8 XML from an asset, a file or any stream and turns each event into a call on
 * the subclass. The calls come as startDocument, then for every element startTag followed by
 * parseAttributes, parseText for non-blank text and endTag, and finally endDocument. A set of
 * element names, filled through removeEntry or applyOptions, silences each matching element
 * together with its whole subtree. The status field moves from idle to parsing and then to done or
 * failed, so getStatus reports how the last parse ended. The entry set is kept across parses.
 */
package app.backup;

import android.content.Context;
import android.util.Xml;

import app.log.Logger2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads an XML configuration file (from the app's assets or from a file) and hands its events to
 * the subclass: start and end of the document, each tag with its attributes, and text. Elements
 * removed as entries are skipped with everything inside them.
 */
public abstract class AbstractXmlParser implements BackupHandler {
    private static final String TAG = "AbstractXmlParser";

    /** not parsed yet */
    public static final int STATUS_IDLE = 0;

    /** being parsed */
    public static final int STATUS_PARSING = 1;

    /** parsed to the end */
    public static final int STATUS_DONE = 2;

    /** the file could not be read or is no well-formed XML */
    public static final int STATUS_FAILED = -1;

    /**
     * Names whose elements are skipped. It is checked only at a start tag while no skip is active,
     * so it must be filled before parse to take effect.
     */
    private final Set<String> skippedEntries = new HashSet<>();

    /**
     * Reset by begin at each parse. Set to STATUS_FAILED by parse, or by the open or close
     * failures caught in isInstalled and isValidFile.
     */
    private int status = STATUS_IDLE;

    /**
     * Optional hook, empty here, called when the parser reports the start of the document.
     */
    public void startDocument() {
    }

    /**
     * Optional hook, called only after the whole input was read; a failed parse never reaches it.
     */
    public void endDocument() {
    }

    public abstract void startTag(String tagName);

    /**
     * Called right after startTag for the same element, with a map from attribute name to value
     * that is empty when the element has none.
     */
    public abstract void parseAttributes(Map<String, String> attributes);

    /**
     * Receives text already trimmed; whitespace-only text and text inside skipped elements never
     * arrive here.
     */
    public abstract void parseText(String text);

    /**
     * Not called for a skipped element or for anything inside it.
     */
    public abstract void endTag(String tagName);

    /** Parses the asset file at the path; @return true when it was read to its end. */
    @Override
    public boolean isInstalled(Context context, String assetPath) {
        // Stream errors during parsing are caught inside parse, so this catch sees only failures
        // to open or close the asset; a close failure turns an already successful result into
        // false.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return parse(in);
        } catch (IOException e) {
            Logger2.error(TAG, "asset not readable: " + assetPath);
            status = STATUS_FAILED;
            return false;
        }
    }

    /** Parses the file; @return true when it was read to its end. */
    @Override
    public boolean isValidFile(File file) {
        // A missing path or a directory returns false without touching the status.
        if (file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            return parse(in);
        } catch (IOException e) {
            Logger2.error(TAG, "file not readable");
            status = STATUS_FAILED;
            return false;
        }
    }

    /** Parses XML from a stream, handing its events to this parser. */
    public boolean parse(InputStream in) {
        begin();
        status = STATUS_PARSING;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Depth of the skipped element currently open, or -1 while nothing is skipped. Example
            // with "b" removed and input <a><b><c/></b><d/></a>: b opens at depth 2, so skipDepth
            // becomes 2. Neither c at depth 3 nor its end tag changes anything. The end tag of b,
            // also at depth 2, resets skipDepth to -1, and d is handed on.
            int skipDepth = -1;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_DOCUMENT) {
                    startDocument();
                } else if (event == XmlPullParser.START_TAG) {
                    // Only the outermost matching element sets the depth, so a nested element with
                    // the same removed name cannot end the skip early.
                    if (skipDepth < 0 && skippedEntries.contains(parser.getName())) {
                        skipDepth = parser.getDepth();
                    }
                    if (skipDepth < 0) {
                        startTag(parser.getName());
                        Map<String, String> attributes = new HashMap<>();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        parseAttributes(attributes);
                    }
                } else if (event == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    if (skipDepth < 0 && text != null && !text.trim().isEmpty()) {
                        parseText(text.trim());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (skipDepth < 0) {
                        endTag(parser.getName());
                    } else if (parser.getDepth() == skipDepth) {
                        skipDepth = -1;
                    }
                }
                event = parser.next();
            }
            // endDocument and finish run only when END_DOCUMENT was reached; an exception jumps
            // straight to the failed status.
            endDocument();
            finish();
            return true;
        } catch (XmlPullParserException | IOException e) {
            Logger2.error(TAG, "xml not readable: " + e.getMessage());
            status = STATUS_FAILED;
            return false;
        }
    }

    /** Starts a new parse. */
    @Override
    public void begin() {
        status = STATUS_IDLE;
    }

    /** Ends the parse. */
    @Override
    public void finish() {
        status = STATUS_DONE;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Object getPayload() {
        return getResult();
    }

    /** Elements of this name are skipped, with what they hold. */
    @Override
    public void removeEntry(String name) {
        skippedEntries.add(name);
    }

    /** Elements of this name are read again. */
    @Override
    public void selectEntry(String name) {
        // Removes the name, so an element skipped earlier is read again on the next parse; a name
        // that is not in the set changes nothing.
        skippedEntries.remove(name);
    }

    @Override
    public void clearEntry(String name) {
        skippedEntries.remove(name);
    }

    /** "false" skips the element of that name, any other value reads it. */
    @Override
    public void applyOptions(Map<String, String> names) {
        // Example: {"sms": "FALSE", "calls": "true"} skips sms elements and reads calls elements.
        // The check ignores case, and a null value counts as "read".
        for (Map.Entry<String, String> entry : names.entrySet()) {
            if ("false".equalsIgnoreCase(entry.getValue())) {
                removeEntry(entry.getKey());
            } else {
                selectEntry(entry.getKey());
            }
        }
    }
}
