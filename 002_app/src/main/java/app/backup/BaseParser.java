/*
 * Base for sub-parsers that fill a caller-supplied payload until a named closing tag is reached.
 * Its defaults report no valid file, version -1, nothing installed and no result, so subclasses
 * need only beginParse and the tag callbacks.
 */
package app.backup;

import android.content.Context;

import java.io.File;

public abstract class BaseParser<T> extends AbstractXmlParser {

    // True from beginParse until the closing end tag has been met.
    public boolean parsed;

    /**
     * Tag whose end stops parsing. It stays null until beginParse sets it.
     */
    public String endTagName;

    @Override
    public boolean isValidFile(File checkedFile) {
        return false;
    }

    @Override
    public int getVersion() {
        return -1;
    }

    @Override
    public boolean isInstalled(Context context, String regulation) {
        return false;
    }

    @Override
    public Object getResult() {
        return null;
    }

    public boolean isParsed() {
        return parsed;
    }

    public abstract void beginParse(T payload, String endTagName);
}
