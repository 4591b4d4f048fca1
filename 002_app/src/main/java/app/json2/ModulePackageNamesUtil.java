/*
 * Loads JSON from the app's assets and returns the map under its modulePackages key, mapping each
 * key to a string array. getModulePackageNames picks a file by the ro.product.manufacturer
 * property, and getModuleSignatures reads one fixed file. Both go through parseModulePackageNames,
 * which reads the asset as UTF-8, parses it with Gson and gives an empty map when the file is
 * missing, unreadable or lacks the key.
 */
package app.json2;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import app.log.Logger2;
import app.system.SystemProperties2;
import app.util3.IoUtils;

/**
 * Description: 读取module_package_names_xxx.json及module_signature.json文件中数据
 */
public class ModulePackageNamesUtil {
    private static final String TAG = "ModulePackageNamesUtil";
    private static final String SIGNATURE_PATH = "configParam/module_signature.json";
    private static final String JSON_PATH = "configParam/module_package_names_";
    private static final String HUAWEI = "huawei";
    private static final String HONOR = "honor";

    /**
     * Description:
     * 获取配置文件中各应用的包名，元素的接口等信息。路径：configParam/module_package_names_xxx.json
     * xxx为合作商厂商名称
     *
     * @param context 上下文
     * @return HashMap<String, String[]> map key为应用关键字，value为包名,接口，保留字等数据
     */
    public static HashMap<String, String[]> getModulePackageNames(Context context) {
        // When the property is unset the default "HUAWEI" is used, which lowercases to the huawei
        // case.
        String manufacturer = SystemProperties2.get("ro.product.manufacturer", "HUAWEI");
        manufacturer = manufacturer.toLowerCase(Locale.ROOT);
        // Only huawei and honor keep their own file; any other manufacturer falls back to the
        // huawei file, so a new vendor file also needs a case here.
        switch (manufacturer){
            case HUAWEI:
            case HONOR:
                break;
            default:
                manufacturer = HUAWEI;
                Logger2.w(TAG, "getModulePackageNamesMap use default policy.");
                break;
        }
        // For example, a manufacturer of Honor gives configParam/module_package_names_honor.json.
        String jsonPath = JSON_PATH + manufacturer + ".json";
        return parseModulePackageNames(context, jsonPath);
    }

    /**
     * Description:
     * 获取配置文件中各应用的签名信息。路径：configParam/module_signature.json
     *
     * @param context 上下文
     * @return HashMap<String, String[]> map key为应用关键字，value为签名
     */
    public static HashMap<String, String[]> getModuleSignatures(Context context) {
        return parseModulePackageNames(context, SIGNATURE_PATH);
    }

    /**
     * Description:
     * 根据文件路径 解析出json文件中 key为modulePackages 的对应的内容
     *
     * @param context 上下文
     * @param jsonPath  文件路径
     * @return HashMap<String, String[]> map key为应用关键字，value为包名,接口，保留字等数据
     */
    public static HashMap<String, String[]> parseModulePackageNames(Context context, String jsonPath){
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager manager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(
                    manager.open(jsonPath), StandardCharsets.UTF_8));
            String line;
            // readLine drops line terminators, so the file is rebuilt as one line before parsing.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String jsonString = stringBuilder.toString();

            // 开始获取json文件中 modulePackages对应的内容
            Gson gson = new Gson();
            // The root must be an object of objects whose values are string arrays; any other
            // shape makes Gson throw a JsonParseException, caught below.
            HashMap<String, HashMap<String, String[]>> rootMap = gson.fromJson(jsonString,
                    new TypeToken<HashMap<String, HashMap<String, String[]>>>(){}.getType());
            HashMap<String, String[]> resultMap = null;
            // An empty asset makes Gson return null, which this check covers.
            if (rootMap != null) {
                resultMap = rootMap.get("modulePackages");
            }
            if (resultMap == null) {
                resultMap = new HashMap<>();
            }
            return resultMap;
        } catch (JsonParseException | IOException e) {
            Logger2.e(TAG, "parseModulePackageNamesJson error.");
        } finally {
            // The reader is closed on every path, including the return from inside the try block.
            IoUtils.closeQuietly(reader);
        }
        // Reached only after a caught exception, so callers get an empty map, never null.
        return new HashMap<>();
    }
}
