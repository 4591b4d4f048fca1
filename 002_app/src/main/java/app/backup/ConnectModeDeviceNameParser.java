/*
 * Reads a device-name XML list into DeviceModel entries. startTag opens a new entry at each
 * device_model element, parseText gives it the element's text as its name, and endTag appends it
 * to devices. The version comes from the version attribute of a device_name element. parseDevices
 * does no parsing itself; it asks a BackupHandler whether data is installed and what version it
 * holds.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectModeDeviceNameParser extends AbstractXmlParser {
    public String currentTag;

    /**
     * Stays 0 when the attribute is absent or not a number.
     */
    public int version;

    /**
     * getResult hands out this same list, not a copy.
     */
    public final List<DeviceModel> devices = new ArrayList();

    public DeviceModel currentDevice;

    public static class DeviceModel {
        public String name;

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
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
        Logger2.log("just start parse connect mode device list.");
    }

    @Override
    public void parseAttributes(Map<String, String> attributes) {
        if ("device_name".equals(this.currentTag) && attributes != null) {
            String versionCodeStr = attributes.get("version");
            if (versionCodeStr == null) {
                return;
            }
            try {
                this.version = Integer.parseInt(versionCodeStr);
            } catch (NumberFormatException e) {
                Logger2.error("ConnectModeDeviceNameXmlParser", "wrong version code.");
            }
        }
    }

    @Override
    public void parseText(String text) {
        // Empty text is skipped, so a device_model without text is still added with a null name.
        // Text outside a device_model finds currentDevice null and is ignored.
        if (TextUtils.isEmpty(text) || this.currentDevice == null) {
            return;
        }
        // currentTag is non-null here because currentDevice is only set after startTag has stored
        // a tag.
        if (this.currentTag.equals("device_model")) {
            this.currentDevice.setName(text);
        }
    }

    @Override
    public void startTag(String tagName) {
        this.currentTag = tagName;
        if ("device_model".equals(tagName)) {
            this.currentDevice = new DeviceModel();
        }
    }

    @Override
    public void endTag(String tagName) {
        if ("device_model".equals(tagName)) {
            this.devices.add(this.currentDevice);
            this.currentDevice = null;
        }
    }

    @Override
    public void endDocument() {
    }

    /**
     * Returns false at once for a null context or handler or empty data. Otherwise it returns the
     * handler's isInstalled answer, so a true from isInstalled with getVersion 0 still ends as
     * false.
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
        Logger2.log("ConnectModeDeviceNameXmlParser", "parse param result is:", found);
        return found;
    }
}
