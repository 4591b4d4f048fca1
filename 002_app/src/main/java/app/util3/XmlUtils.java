/*
 * Helpers that advance an XmlPullParser to start tags, skipping text, end tags and other events.
 * beginDocument stops on the first start tag and checks its name. nextElement moves to the next
 * start tag or the document end, which callers detect because getName is then null. Both log and
 * return without moving when given a null parser.
 */
package app.util3;

import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.Logger2;

/**
 * XML文件解析时专用的工具类.
 *
 */
public final class XmlUtils {

    /**
     * Throws when the document has no start tag, or when the first start tag has a non-empty name
     * other than firstElementName; an empty name is accepted.
     */
    public static void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        if (parser == null){
            Logger2.info("XMLAnalyser", "beginDocument parser is null");
            return;
        }
        int type;
        // next() does all the work, and stopping at END_DOCUMENT keeps a document without elements
        // from looping forever.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!TextUtils.isEmpty(parser.getName()) && !parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag, found: "
                    + parser.getName() + ", expected: " + firstElementName);
        }
    }

    public static void nextElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser == null){
            Logger2.info("XMLAnalyser", "nextElement parser is null");
            return;
        }

        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }
    }
}
