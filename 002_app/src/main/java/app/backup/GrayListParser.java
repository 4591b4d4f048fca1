/*
 * Adds the package entries of a gray list to the GrayList given to beginParse, until the named end
 * tag closes. Each package start tag creates an item, its name attribute fills packageName, and
 * its end tag adds the item only when the name is non-empty.
 */
package app.backup;

import android.text.TextUtils;

import app.log.Logger2;

import java.util.List;
import java.util.Map;

public class GrayListParser extends BaseParser<GrayListParser.GrayList> {

    public GrayList grayList;

    public String currentTag;

    public GrayListItem currentItem;

    @Override
    public void parseAttributes(Map<String, String> attributes) {
        if ("package".equals(this.currentTag) && attributes != null) {
            this.currentItem.packageName = attributes.get("name");
        }
    }

    @Override
    public void parseText(String text) {
    }

    @Override
    public void endTag(String tagName) {
        // A package without a name is not added; it falls through to the end-tag check and then to
        // the warning.
        if ("package".equals(tagName) && !TextUtils.isEmpty(this.currentItem.packageName)) {
            this.grayList.items.add(this.currentItem);
            this.currentItem = null;
        } else if (this.endTagName.equals(tagName)) {
            this.parsed = false;
        } else {
            Logger2.warn("GrayListParserImpl", "unKnow Element");
        }
    }

    @Override
    public void beginParse(GrayList payload, String endTagName) {
        // GrayList.items has no initializer, so the payload must already hold a list.
        this.grayList = payload;
        this.parsed = true;
        this.endTagName = endTagName;
    }

    @Override
    public void startTag(String tagName) {
        this.currentTag = tagName;
        if ("package".equals(tagName)) {
            this.currentItem = new GrayListItem();
        }
    }

    public static class GrayListItem {
        public String packageName;
    }

    public static class GrayList {
        public List<GrayListItem> items;
    }
}
