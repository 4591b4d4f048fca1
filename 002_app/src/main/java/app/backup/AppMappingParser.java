/*
 * Builds a list of package-name mappings from an app-mapping XML document. startTag records the
 * open element, parseAttributes reads the document version from app-mapping, parseText stores
 * gms-package, hms-package and rpk-package text into the PackageMapping being filled, and the end
 * tag of an app element moves that mapping into appMappingInfo and starts a new one. The callbacks
 * share currentTag and currentMapping, so startTag for an element must run before its attributes
 * and text are handled.
 */
package app.backup;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppMappingParser extends AbstractXmlParser {
    /**
     * Raw version attribute text. It stays "" when no app-mapping element carries one, and
     * getVersion turns that into 0.
     */
    public String mappingVersion = "";

    /**
     * Set only by startTag and never reset by endTag.
     */
    public String currentTag = "";

    public MappingList appMappingInfo = new MappingList();

    /**
     * Collects the three names for the app element being read, and is replaced by a fresh instance
     * at each app end tag.
     */
    public PackageMapping currentMapping = new PackageMapping();

    public AppMappingParser() {
        this.appMappingInfo.setMappingList(new ArrayList());
    }

    @Override
    public Object getResult() {
        return this.appMappingInfo;
    }

    @Override
    public void parseAttributes(Map<String, String> attributes) {
        if ("app-mapping".equals(this.currentTag) && attributes != null) {
            this.mappingVersion = attributes.get("version");
        }
    }

    @Override
    public void parseText(String text) {
        if ("gms-package".equals(this.currentTag)) {
            this.currentMapping.setGmsPackageName(text);
            Logger2.debug("AppMappingXmlParser", "mapping.gmsPackageName:", this.currentMapping.getGmsPackageName());
        } else if ("hms-package".equals(this.currentTag)) {
            this.currentMapping.setHmsPackageName(text);
            Logger2.debug("AppMappingXmlParser", "mapping.hmsPackageName:", this.currentMapping.getHmsPackageName());
        } else if ("rpk-package".equals(this.currentTag)) {
            this.currentMapping.setRpkPackageName(text);
            Logger2.debug("AppMappingXmlParser", "mapping.rpkPackageName:", this.currentMapping.getRpkPackageName());
        }
    }

    @Override
    public int getVersion() {
        // Non-numeric text falls back to 0, so "12" gives 12 but "v12" gives 0. A missing
        // attribute leaves null, which parseInt also rejects with NumberFormatException.
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(this.mappingVersion);
        } catch (NumberFormatException e) {
            Logger2.error("AppMappingXmlParser", "version in xml is not a number.");
        }
        return versionCode;
    }

    @Override
    public void startDocument() {
        Logger2.info("AppMappingXmlParser", "startDocument begins.");
    }

    @Override
    public void startTag(String tagName) {
        this.currentTag = tagName;
    }

    @Override
    public void endTag(String tagName) {
        // Each closing app tag adds one entry, even if none of its package tags appeared; that
        // entry's names then stay "".
        if ("app".equals(tagName)) {
            this.appMappingInfo.getMappingList().add(this.currentMapping);
            this.currentMapping = new PackageMapping();
        }
    }

    @Override
    public void endDocument() {
        Logger2.log("AppMappingXmlParser", "endDocument: appMappingInfo.mappingList size is:", this.appMappingInfo.getMappingList().size());
    }

    public static class MappingList {
        public List<PackageMapping> mappingList = new ArrayList();

        public List<PackageMapping> getMappingList() {
            return this.mappingList;
        }

        public void setMappingList(List<PackageMapping> list) {
            this.mappingList = list;
        }
    }

    public static class PackageMapping {
        /**
         * Defaults to "" so names absent from an app element read as empty, not null.
         */
        public String gmsPackageName = "";

        public String hmsPackageName = "";

        public String rpkPackageName = "";

        public String getGmsPackageName() {
            return this.gmsPackageName;
        }

        public void setGmsPackageName(String gmsPackageName) {
            this.gmsPackageName = gmsPackageName;
        }

        public String getHmsPackageName() {
            return this.hmsPackageName;
        }

        public void setHmsPackageName(String hmsPackageName) {
            this.hmsPackageName = hmsPackageName;
        }

        public String getRpkPackageName() {
            return this.rpkPackageName;
        }

        public void setRpkPackageName(String rpkPackageName) {
            this.rpkPackageName = rpkPackageName;
        }
    }
}
