package app.json2;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger2;

/**
 * json数据转化公共类
 */
public class JsonUtils {
    /**
     * 把json字符串转换为相应的javaBean对象。
     *
     * @param json  json数据
     * @param clazz javaBean对象
     * @param <T>   类型
     * @return 转换后的对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        // Null is returned for null arguments, unparseable text or any other failure; Gson also
        // yields null for empty input.
        if (null == json || null == clazz) {
            return null;
        }
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException je) {
            Logger2.e("JsonUtils", "fromJson class JsonSyntaxException");
        } catch (JsonIOException ie) {
            Logger2.e("JsonUtils", "fromJson class JsonIOException");
        } catch (Exception e) {
            Logger2.e("JsonUtils", "fromJson class Exception");
        }
        return result;
    }

    /**
     * 根据key从josn中查找boolean值
     *
     * @param json    json
     * @param key     键
     * @return 返回值
     */
    public static boolean getBoolean(JSONObject json, String key) {
        boolean result = false;
        try {
            // json must not be null; a missing key, or a value that is neither a boolean nor a
            // true/false string, gives false.
            if (json.has(key)) {
                result = json.getBoolean(key);
            }
        } catch (JSONException e) {
            Logger2.w("JsonUtils", "getBoolean error");
        }
        return result;
    }

    /**
     * 根据key从josn中查找boolean值，若失败，返回对应默认值
     *
     * @param json       json
     * @param key        键
     * @param def 默认值
     * @return 返回值
     */
    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean def) {
        boolean result = def;
        try {
            // The default applies only when the key is missing or can't be converted; a stored
            // false still returns false.
            if (json.has(key)) {
                result = json.getBoolean(key);
            }
        } catch (JSONException e) {
            Logger2.e("JsonUtils", "getBoolean error");
        }
        return result;
    }

    /**
     * 根据key从josn中查找Integer值
     *
     * @param json    json
     * @param key     键
     * @return 返回值
     */
    public static int getInt(JSONObject json, String key) {
        int result = 0;
        try {
            if (json.has(key)) {
                // Numbers and numeric strings are coerced and fractions truncated toward zero,
                // e.g. 3.9 gives 3.
                result = json.getInt(key);
            }
        } catch (JSONException e) {
            Logger2.w("JsonUtils", "getInt error");
        }
        return result;
    }

    /**
     * 根据key从josn中查找Long值
     *
     * @param json    json
     * @param key     键
     * @return 返回值
     */
    public static long getLong(JSONObject json, String key) {
        long result = 0;
        try {
            if (json.has(key)) {
                // A missing key or non-numeric value yields 0, which can't be told apart from a
                // stored 0.
                result = json.getLong(key);
            }
        } catch (JSONException e) {
            Logger2.w("JsonUtils", "getLong error");
        }
        return result;
    }

    /**
     * 根据key从josn中查找String值
     *
     * @param json    json
     * @param key     键
     * @return 返回值
     */
    public static String getString(JSONObject json, String key) {
        String result = "";
        try {
            if (json.has(key)) {
                // Non-string values are converted to text, e.g. 5 becomes "5"; a missing key gives
                // an empty string.
                result = json.getString(key);
            }
        } catch (JSONException e) {
            Logger2.w("JsonUtils", "getString error");
        }
        return result;
    }
}
