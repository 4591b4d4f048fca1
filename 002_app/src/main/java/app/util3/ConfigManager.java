/*
 * Loads a grouped string configuration from the clone_config_list.xml asset once, when the
 * instance is built, and serves it through getConfig. loadConfig opens the stream, then
 * readVersion moves the pull parser onto the root element and reads its version attribute.
 * parseConfig runs only when that version compares greater than the one already held, and it
 * continues from the same parser position. The parsed maps replace configs, and the version is
 * recorded, only after a parse with no XML or I/O error, so a failed parse keeps the previous
 * data.
 */
package app.util3;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.log.Logger2;

public class ConfigManager {

    // 配置按 <list> 的第一个属性分组，再按 <array> 的第一个属性分组，值为其下各 <item> 的文本；
    // 根元素 <clone_config_list> 的 version 属性为配置版本。
    public HashMap<String, HashMap<String, ArrayList<String>>> configs = new HashMap<String, HashMap<String, ArrayList<String>>>(2);

    /**
     * Null until the first successful parse; compareVersions ranks any non-null version above
     * null, so the first readable version always qualifies for loading.
     */
    public String version;

    /**
     * Volatile so that the unlocked null check in getInstance sees an instance fully built by
     * another thread.
     */
    public static volatile ConfigManager instance;

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both saw null from each building one. Only the call that creates the instance uses its
     * context; later calls ignore theirs.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    public ConfigManager(Context context){
        loadConfig(context);
    }

    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    public final int compareVersions(String version1, String version2) {
        // Nulls sort first.
        if (version1 == null && version2 == null) {
            return 0;
        } else if(version1 == null){
            return -1;
        } else if(version2 == null){
            return 1;
        }
        // Compares character by character, not as numbers; for example "2.1" against "2.0" differs
        // at the last character, giving '1' minus '0', which is 1.
        return version1.compareTo(version2);
    }

    /**
     * Expects the parser just past the root start tag, where readVersion leaves it. Items that
     * come before any list or array are dropped, and so are arrays that come before any list.
     * Groups and lists are created only on their first item, so a list or array with no items
     * leaves no entry. A repeated key that gets items replaces the earlier map or list, because
     * creation uses put.
     */
    public final boolean parseConfig(XmlPullParser parser) {
        boolean result = true;
        String alias = null;
        String path = null;
        HashMap<String, ArrayList<String>> list = null;
        ArrayList<String> array = null;
        // Built apart from configs so that configs is swapped only when the whole document parses.
        HashMap<String, HashMap<String, ArrayList<String>>> tmp = new HashMap<String, HashMap<String, ArrayList<String>>>(2);
        try {
            while (true) {
                XmlUtils.nextElement(parser);
                String element = parser.getName();
                // nextElement stops only on a start tag or at the document end, and getName is
                // null at the end, which ends the loop.
                if (element == null)
                    break;
                if ("item".equals(element)) {
                    if (alias != null && path != null) {
                        list = getOrCreateGroup(alias, tmp, list);
                        array = getOrCreateList(path, list, array);
                        // nextText leaves the parser on the item's end tag, so the next
                        // nextElement call moves on to the following start tag.
                        String text = parser.nextText();
                        array.add(text);
                    }
                } else if ("array".equals(element)) {
                    if (alias == null){
                        continue;
                    }
                    path = parser.getAttributeValue(0);
                    // Clearing array makes the next item create a fresh list under the new key
                    // instead of appending to the previous one.
                    array = null;
                } else if ("list".equals(element)) {
                    alias = parser.getAttributeValue(0);
                    path = null;
                    list = null;
                    array = null;
                } else{
                    Logger2.debug("ConfigUpdateManager", "unknown xml tag");
                }
            }
        }catch (XmlPullParserException e) {
            Logger2.error("ConfigUpdateManager", "doParseConfigFile XmlPullParserException");
            result = false;
        } catch (IOException e) {
            Logger2.error("ConfigUpdateManager", "doParseConfigFile IOException");
            result = false;
        }
        if(result){
            configs = tmp;
        }
        return result;
    }

    /**
     * Returns the stored map for the group, keyed by each array's first attribute, or null when
     * the group is absent.
     */
    public HashMap<String, ArrayList<String>> getConfig(String key) {
        if(!configs.containsKey(key)){
            return null;
        }
        return configs.get(key);
    }

    /**
     * Returns null when the context is null or the asset cannot be opened; the caller must close a
     * returned stream, as loadConfig does.
     */
    public final InputStream openLocalConfigStream(Context context){
        InputStream ins = null;
        // getConfigSource returns 0, so the asset branch is the one taken.
        int source = getConfigSource();
        // 0 表示使用 assets 中的本地配置文件
        if (source == 0){
            if (context == null) {
                return null;
            }
            AssetManager assets = context.getAssets();
            try {
                ins = assets.open("clone_config_list.xml");
            } catch (IOException e) {
                Logger2.warn("ConfigUpdateManager", "getLocalConfigStream error");
            }
        }
        return ins;
    }

    public final int getConfigSource() {
        return 0;
    }

    /**
     * On success the parser is left on the root start tag. Null is returned when the parser is
     * null, the root is missing or misnamed, or the attribute is absent; errors are logged, not
     * thrown.
     */
    public final String readVersion(XmlPullParser parser){
        String version = null;
        if (parser == null){
            return null;
        }
        try {
            XmlUtils.beginDocument(parser, "clone_config_list");
            version = parser.getAttributeValue(null, "version");
        } catch (XmlPullParserException e) {
            Logger2.error("ConfigUpdateManager", "found version error:XmlPullParserException");
        } catch (IOException e) {
            Logger2.error("ConfigUpdateManager", "found version error");
        }
        Logger2.info("ConfigUpdateManager", "Success to get config version: " + version);
        return version;
    }

    /**
     * Returns group as is when it is non-null. Otherwise it creates an empty map and registers it
     * under alias, so the caller must keep the returned map to avoid creating a new one for each
     * item.
     */
    public final HashMap<String, ArrayList<String>> getOrCreateGroup(String alias, HashMap<String, HashMap<String, ArrayList<String>>> list, HashMap<String, ArrayList<String>> group) {
        if (group == null) {
            group = new HashMap<String, ArrayList<String>>();
            list.put(alias, group);
        }
        return group;
    }

    /**
     * When group is null, the new list is returned without being stored anywhere.
     */
    public final ArrayList<String> getOrCreateList(String path, HashMap<String, ArrayList<String>> group, ArrayList<String> array) {
        if (array == null) {
            array = new ArrayList<String>();
            if (group != null) {
                group.put(path, array);
            }
        }
        return array;
    }

    /**
     * A null stream or parser leaves configs unchanged. If readVersion fails it yields null, which
     * never compares greater than the held version, so nothing is parsed.
     */
    public final void loadConfig(Context context) {
        InputStream in = openLocalConfigStream(context);
        if (in == null){
            return ;
        }
        try {
            XmlPullParser parser = android.util.Xml.newPullParser();
            if (parser == null){
                return;
            }
            // Errors from setInput arrive as XmlPullParserException and are only logged.
            parser.setInput(in, "UTF-8");
            String ver = readVersion(parser);
            if (compareVersions(ver, this.version) > 0) {
                Logger2.info("ConfigUpdateManager", "Try to load config, version: " + ver);
                if(parseConfig(parser)){
                    this.version = ver;
                    Logger2.info("ConfigUpdateManager", "Success to load config, version: " + this.version);
                }
            }
        } catch (XmlPullParserException e) {
            Logger2.error("ConfigUpdateManager", "parseConfigFile error:XmlPullParserException");
        } finally {
            // The finally block also runs on the early return for a null parser, so the opened
            // stream is closed on every path.
            IoUtils.close(in);
        }
    }

    /**
     * Deletes a file, such as an outdated database.
     *
     * @param path the file
     * @return true when the file is gone afterwards
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing file counts as success with no delete attempt; false comes only from an
        // existing file whose delete call failed.
        if (file.exists() && !file.delete()) {
            Logger2.warn("ConfigUpdateManager", "delete file failed");
            return false;
        }
        return true;
    }

    /**
     * Hears of the configuration through the socket listeners that take one.
     */
    public interface Callback {
    }
}
