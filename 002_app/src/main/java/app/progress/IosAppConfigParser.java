/*
 * Reads an app-list XML at construction and maps each listed package name to an Android package
 * name. parseAppList builds appInfos keyed by package name. loadConfig then reads the
 * "ios_to_android" entries of the package_name_mapping_list config, each written as
 * "source|target", and fills packageMapping; a name with no entry maps to itself.
 * getAndroidAppList returns the mapped names that are not installed yet, and getProgressModules
 * returns one module per parsed app. Failures are logged instead of thrown, and packageMapping
 * stays empty when the list cannot be parsed or the config is missing.
 */
package app.progress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Xml;

import com.huawei.android.common.model.ProgressModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.file.FileUtils;
import app.json2.UtilException;
import app.log.Logger2;
import app.util3.ConfigManager;
import app.util3.EmptyChecks;
import app.util3.FileUtils2;
import app.util3.IoUtils;
import app.util3.XmlUtils;

public class IosAppConfigParser {
    /**
     * Keyed by the package-name text of each node; replaced as a whole only when parsing reaches
     * the end of the document.
     */
    public Map<String, AppInfo2> appInfos = new HashMap();
    /**
     * Filled only by loadConfig, with exactly one entry for each key of appInfos.
     */
    public Map<String, String> packageMapping = new HashMap();

    public static class AppInfo2 {
        public String appName;
        public String other;
        public String vendor;
        public String version;

        public AppInfo2() {
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("appName: ").append(this.appName).append(", version:").append(this.version).append(", vendor: ").append(this.vendor).append(", other: ").append(this.other);
            return sb.toString();
        }
    }

    public IosAppConfigParser(Context context, File xmlFile) {
        loadConfig(context, xmlFile);
    }

    /**
     * The root must be "app". Each "node" element starts a new record, and the pending record is
     * stored when the next node or the end of the document is reached. For example,
     * node{package-name a, app-name A} followed by node{package-name b} gives {a: appName A, b: no
     * fields}. A node without package-name is dropped, a repeated package name keeps the later
     * record, and a child tag before the first node returns false.
     */
    public final boolean parseAppList(XmlPullParser parser) {
        String packageName = null;
        Map parsedAppInfos = new HashMap();
        AppInfo2 appInfo = null;
        try {
            XmlUtils.beginDocument(parser, "app");
            while (true) {
                XmlUtils.nextElement(parser);
                String element = parser.getName();
                // A null name is taken as the end of the list: the last pending record is saved
                // and the new map is installed.
                if (element == null) {
                    if (appInfo != null && packageName != null) {
                        parsedAppInfos.put(packageName, appInfo);
                    }
                    // appInfos is assigned only here, so a failure partway through keeps the
                    // previous map.
                    appInfos = parsedAppInfos;
                    return true;
                } else if ("node".equals(element)) {
                    if (!(appInfo == null || packageName == null)) {
                        parsedAppInfos.put(packageName, appInfo);
                        Logger2.debug("IOSAppConfigParser", "Success to get app info: ", appInfo);
                    }
                    AppInfo2 appInfo2 = new AppInfo2();
                    appInfo = appInfo2;
                    packageName = null;
                } else if (appInfo != null) {
                    packageName = parseAppTag(parser, appInfo, packageName, element);
                } else {
                    Logger2.error("IOSAppConfigParser", "The app list file format is invalid.");
                    return false;
                }
            }
        } catch (XmlPullParserException e) {
            Logger2.errorArgs("IOSAppConfigParser", "XmlPullParserException occurred when do parse app list file, msg: ", e.getMessage());
            return false;
        } catch (IOException e2) {
            Logger2.errorArgs("IOSAppConfigParser", "IOException occurred when do parse app list file, msg: ", packageName);
            return false;
        } catch (Exception e3) {
            Logger2.error("IOSAppConfigParser", "Exception occurred when do parse app list file");
            return false;
        }
    }

    /**
     * Returns the new text for package-name and otherwise the packageName passed in, so the
     * caller's current name is kept while the other fields fill appInfo.
     */
    public final String parseAppTag(XmlPullParser xmlParser, AppInfo2 appInfo, String packageName, String element) throws XmlPullParserException, IOException, UtilException {
        if ("package-name".equals(element)) {
            return xmlParser.nextText();
        }
        if ("app-name".equals(element)) {
            appInfo.appName = xmlParser.nextText();
        } else if ("version".equals(element)) {
            appInfo.version = xmlParser.nextText();
        } else if ("vendor".equals(element)) {
            appInfo.vendor = xmlParser.nextText();
        } else if ("other".equals(element)) {
            appInfo.other = xmlParser.nextText();
        } else {
            throw new UtilException("The app list file tag is invalid.");
        }
        return packageName;
    }

    public List<String> getAndroidAppList(Context context) {
        if (context == null) {
            return new ArrayList(0);
        }
        List<PackageInfo> settingAppList = context.getPackageManager().getInstalledPackages(64);
        Set<String> packageNames = new HashSet(settingAppList.size());
        for (PackageInfo tempAppInfo : settingAppList) {
            packageNames.add(tempAppInfo.packageName);
        }
        // If two source names map to the same Android name, that name can appear twice in the
        // result, because appList is not deduplicated.
        List<String> appList = new ArrayList(this.packageMapping.size());
        long alreadyInstallCount = 0;
        for (Map.Entry<String, String> entry : this.packageMapping.entrySet()) {
            if (packageNames.contains(entry.getValue())) {
                Logger2.debug("IOSAppConfigParser", "The app has been installed: ", entry.getValue());
                alreadyInstallCount++;
            } else {
                appList.add(entry.getValue());
            }
        }
        Logger2.infoArgs("IOSAppConfigParser", "Success to get all android app list, size: ", Integer.valueOf(appList.size()), ", total app count in ios: ", Integer.valueOf(this.appInfos.size()), ", installed app count: ", Long.valueOf(alreadyInstallCount));
        return appList;
    }

    public List<ProgressModule> getProgressModules() {
        // With nothing parsed, the result is an immutable empty list.
        if (EmptyChecks.isMapEmpty(this.appInfos)) {
            return Collections.emptyList();
        }
        List<ProgressModule> ret = new ArrayList(this.appInfos.size());
        for (Map.Entry<String, AppInfo2> entry : this.appInfos.entrySet()) {
            ProgressModule module = new ProgressModule();
            module.setLogicName((String) entry.getKey());
            module.setAppName(((AppInfo2) entry.getValue()).appName);
            ret.add(module);
        }
        Logger2.infoArgs("IOSAppConfigParser", "Success to get all android app list, size: ", Integer.valueOf(ret.size()));
        return ret;
    }

    public final void loadConfig(Context context, File xmlFile) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(FileUtils.toFile(FileUtils2.getSafePath(xmlFile)));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            if (!parseAppList(parser)) {
                Logger2.error("IOSAppConfigParser", "Fail to parse app list file.");
                return;
            }
            HashMap<String, ArrayList<String>> configMap = ConfigManager.getInstance(context).getConfig("package_name_mapping_list");
            if (configMap == null) {
                Logger2.error("IOSAppConfigParser", "Fail to get package_name_mapping_list from clone config file.");
                return;
            }
            List<String> mapList = (List) configMap.get("ios_to_android");
            Map<String, String> mapping = new HashMap(mapList.size());
            for (String tempString : mapList) {
                // The split is on a literal '|', escaped for the regex. For example, "x.y|a.b"
                // maps x.y to a.b; an entry without '|' is skipped, and any fields after the
                // second are ignored.
                String[] configArray = tempString.split("\\|");
                if (configArray.length > 1) {
                    mapping.put(configArray[0], configArray[1]);
                }
            }
            // Every parsed app gets an entry, and an app with no configured mapping keeps its own
            // name as the Android name.
            for (String packageName : this.appInfos.keySet()) {
                if (mapping.containsKey(packageName)) {
                    this.packageMapping.put(packageName, (String) mapping.get(packageName));
                } else {
                    this.packageMapping.put(packageName, packageName);
                    Logger2.debug("IOSAppConfigParser", "unknown app: ", packageName);
                }
            }
            Logger2.info("IOSAppConfigParser", "Success to parse app list file.");
        } catch (FileNotFoundException e) {
            Logger2.errorArgs("IOSAppConfigParser", "FileNotFoundException occurred when parse app list file, msg: ", xmlFile.getName());
        } catch (XmlPullParserException e2) {
            Logger2.errorArgs("IOSAppConfigParser", "XmlPullParserException occurred when parse app list file, msg: ", e2.getMessage());
        } finally {
            // Runs on every path, including the early returns after a failed parse or a missing
            // config, so the stream opened above is always closed.
            IoUtils.closeQuietly(is);
        }
    }
}
