package com.huawei.hwid.core.util;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for the account SDK's XML helper: one element holding a text; a null text writes no
 * element.
 */
public final class XmlElementWriter {
    private XmlElementWriter() {
    }

    public static void writeElement(XmlSerializer serializer, String name, String text) throws IOException {
        if (text == null) {
            return;
        }
        serializer.startTag(null, name);
        serializer.text(text);
        serializer.endTag(null, name);
    }
}
