/*
 * Skips a subtree. beginParse raises parsed and stores the closing tag, and endTag lowers parsed
 * when that tag closes; the payload is unused.
 */
package app.backup;

import java.util.Map;

/**
 * Ignores all content until the given end tag is reached.
 */
public class EndTagParser extends BaseParser<Object> {

    @Override
    public void parseAttributes(Map<String, String> attributes) {
    }

    @Override
    public void parseText(String text) {
    }

    @Override
    public void startTag(String tagName) {
    }

    @Override
    public void endTag(String tagName) {
        // beginParse must run first, since endTagName is null before it.
        if (this.endTagName.equals(tagName)) {
            this.parsed = false;
        }
    }

    @Override
    public void beginParse(Object payload, String endTagName) {
        this.parsed = true;
        this.endTagName = endTagName;
    }
}
