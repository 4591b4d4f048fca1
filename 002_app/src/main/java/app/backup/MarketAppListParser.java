/*
 * Collects the package names of a market app list into the MarketAppList passed to beginParse,
 * stopping when the named end tag closes. startTag opens a MarketApp for each package element,
 * parseAttributes sets its name from the name attribute, and endTag adds it only when that name is
 * non-empty. currentTag and currentApp carry state between these callbacks.
 */
package app.backup;

import android.text.TextUtils;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketAppListParser extends BaseParser<MarketAppListParser.MarketAppList> {

    public MarketAppList currentMarketList;

    public String currentTag;

    public MarketApp currentApp;

    @Override
    public void parseAttributes(Map<String, String> attributes) {
        if ("package".equals(this.currentTag) && attributes != null) {
            MarketApp.setPackageNameOf(this.currentApp, attributes.get("name"));
        }
    }

    @Override
    public void parseText(String text) {
    }

    @Override
    public void endTag(String tagName) {
        // A nameless package is dropped and then compared against endTagName. Anything that is
        // neither is logged as unknown.
        if ("package".equals(tagName) && !TextUtils.isEmpty(MarketApp.getPackageNameOf(this.currentApp))) {
            MarketAppList.getAppsOf(this.currentMarketList).add(this.currentApp);
            // Cleared so the next package start tag gets a fresh entry.
            this.currentApp = null;
        } else if (this.endTagName.equals(tagName)) {
            this.parsed = false;
        } else {
            Logger2.warn("MarketAppListParserImpl", "unKnow Element");
        }
    }

    @Override
    public void beginParse(MarketAppList payload, String endTagName) {
        this.currentMarketList = payload;
        this.parsed = true;
        this.endTagName = endTagName;
    }

    @Override
    public void startTag(String tagName) {
        this.currentTag = tagName;
        if ("package".equals(tagName)) {
            this.currentApp = new MarketApp();
        }
    }

    public static class MarketApp {
        public String packageName;

        public String getPackageName() {
            return this.packageName;
        }

        /**
         * Returns the name it stored, so callers can use the assignment as a value.
         */
        public static String setPackageNameOf(MarketApp marketApp, String packageName) {
            marketApp.packageName = packageName;
            return packageName;
        }

        public static String getPackageNameOf(MarketApp marketApp) {
            return marketApp.packageName;
        }
    }

    public static class MarketAppList {
        /**
         * Starts as an empty list, so a payload built with the default constructor can be filled
         * directly.
         */
        public List<MarketApp> apps = new ArrayList();

        public List<MarketApp> getApps() {
            return this.apps;
        }

        /**
         * Raw List view of apps, used by endTag to append.
         */
        public static List getAppsOf(MarketAppList marketAppList) {
            return marketAppList.apps;
        }
    }
}
