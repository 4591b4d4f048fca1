/*
 * Reads an iOS device list into IosDeviceModel entries. Each type element starts a new entry in
 * startTag, text of its show_name and device_model children fills the entry in parseText, and the
 * type end tag appends it to devices. The version comes from the version attribute of an
 * ios_device element. parseDevices delegates to a BackupHandler, combining its isInstalled answer
 * with its version.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IosDeviceNameParser extends AbstractXmlParser {
    public String currentTag;

    /**
     * Stays 0 if the attribute is missing or not a number.
     */
    public int version;

    /**
     * The same list is returned by getResult and filled in place.
     */
    public List<IosDeviceModel> devices = new ArrayList();

    public IosDeviceModel currentModel;

    public static class IosDeviceModel {
        public String deviceModel;

        public String showName;

        public String getDeviceModel() {
            return this.deviceModel;
        }

        public String getShowName() {
            return this.showName;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }
    }

    @Override
    public Object getResult() {
        return this.devices;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    @Override
    public void startDocument() {
        Logger2.log("just start parse ios device list.");
    }

    @Override
    public void parseAttributes(Map<String, String> attributes) {
        if ("ios_device".equals(this.currentTag) && attributes != null) {
            String versionCodeStr = attributes.get("version");
            if (versionCodeStr == null) {
                return;
            }
            try {
                this.version = Integer.parseInt(versionCodeStr);
            } catch (NumberFormatException e) {
                Logger2.error("IosDeviceNameXmlParser", "wrong version code.");
            }
        }
    }

    @Override
    public void parseText(String text) {
        // Text outside a type element finds currentModel null and is dropped. Empty text leaves
        // the field null.
        if (TextUtils.isEmpty(text) || this.currentModel == null) {
            return;
        }
        String currentTag = this.currentTag;
        // A switch on a null String would throw, but currentModel is only non-null after startTag
        // has set currentTag.
        switch (currentTag) {
            case "show_name":
                this.currentModel.setShowName(text);
                return;
            case "device_model":
                this.currentModel.setDeviceModel(text);
                return;
            // Text of any other tag is ignored.
            default:
                return;
        }
    }

    @Override
    public void startTag(String tagName) {
        this.currentTag = tagName;
        if ("type".equals(tagName)) {
            this.currentModel = new IosDeviceModel();
        }
    }

    @Override
    public void endTag(String tagName) {
        if ("type".equals(tagName)) {
            // A type element with neither child is still added, with both fields null.
            this.devices.add(this.currentModel);
            this.currentModel = null;
        }
    }

    @Override
    public void endDocument() {
    }

    /**
     * Returns false for a null context or handler or empty data. A handler version of 0 turns a
     * true isInstalled result into false.
     */
    public boolean parseDevices(Context context, BackupHandler backupHandler, String data) {
        if (context == null || backupHandler == null || TextUtils.isEmpty(data)) {
            return false;
        }
        boolean found = backupHandler.isInstalled(context, data);
        // A version of 0 means the parsed file is not usable.
        if (backupHandler.getVersion() == 0) {
            found = false;
        }
        Logger2.log("IosDeviceNameXmlParser", "parse param result is:", found);
        return found;
    }
}
