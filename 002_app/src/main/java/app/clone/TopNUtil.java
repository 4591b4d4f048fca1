/*
 * Decides whether a package is among the device's most-used apps. getTopNApps loads the list
 * lazily, once, by asking a system resource-manager class through reflection for its top 45
 * entries. If that yields nothing, or loading is turned off by a system property, the fixed
 * defaultApps set of 45 package names is used instead. isTopNApp tests membership in whichever set
 * is active.
 */
package app.clone;

import android.text.TextUtils;

import app.log.Logger2;
import app.system.SystemProperties2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopNUtil {
    /**
     * Filled only by loadTopNList; while it is empty the defaults apply.
     */
    public static final Set<String> topNApps = new HashSet<>();
    public static final Set<String> defaultApps = new HashSet<>(Arrays.asList("com.tencent.mm", "com.taobao.taobao",
            "com.baidu.searchbox", "com.xunmeng.pinduoduo", "com.ss.android.ugc.aweme", "com.tencent.mtt",
            "com.tencent.mobileqq", "com.tencent.qqlive", "com.autonavi.minimap", "com.sankuai.meituan",
            "com.smile.gifmaker", "com.eg.android.AlipayGphone", "com.ss.android.article.news", "com.qiyi.video",
            "com.kugou.android", "com.sina.weibo", "com.tencent.news", "com.snda.wifilocating", "com.wuba",
            "com.alibaba.android.rimet", "com.tencent.qqmusic", "com.baidu.haokan", "com.baidu.BaiduMap",
            "com.UCMobile", "cn.wps.moffice_eng", "tv.danmaku.bili", "com.chinamworld.main", "com.tmri.app.main",
            "com.netease.cloudmusic", "com.ximalaya.ting.android", "com.baidu.netdisk", "com.icbc",
            "com.tencent.karaoke", "com.ss.android.article.lite", "com.mt.mtxx.mtxx", "com.ss.android.article.video",
            "me.ele", "com.tencent.androidqqmail", "com.hunantv.imgo.activity", "com.dianping.v1", "com.tencent.wework",
            "com.chinamworld.bocmbci", "com.tencent.map", "ctrip.android.view", "com.ss.android.ugc.live"));

    /**
     * Read once at class initialisation; true when the property is not set.
     */
    public static final boolean TOP_N_ENABLED = SystemProperties2.getBoolean("huawei.clone.top_n_enable", true);
    public static boolean topNLoaded = false;

    public static void loadTopNList() {
        try {
            // Set before anything can fail, so getTopNApps attempts the load at most once, even
            // when it is turned off or reflection throws.
            topNLoaded = true;
            if (!TOP_N_ENABLED) {
                return;
            }
            // The class, its static getInstance and getHabitTopN(int) are all found by reflection;
            // any that is missing ends in a catch and leaves topNApps empty.
            Class hwsysresmanager = Class.forName("android.rms.HwSysResManager");
            Method getInstance = hwsysresmanager.getDeclaredMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method getHabitTopN = hwsysresmanager.getDeclaredMethod("getHabitTopN", int.class);
            Object topN = getHabitTopN.invoke(instance, 45);
            if (!(topN instanceof List)) {
                Logger2.warnMessage("GetTopNUtil", "get topN list failed");
                return;
            }
            // Elements that are not Strings are skipped, and duplicates collapse in the set.
            for (Object item : (List) topN) {
                if (item instanceof String) {
                    topNApps.add((String) item);
                }
            }
        } catch (NoSuchMethodException e) {
            Logger2.e("GetTopNUtil", "get topN list Exception: ", e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger2.e("GetTopNUtil", "get topN list Exception: ", e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.e("GetTopNUtil", "get topN list Exception: ", e.getMessage());
        } catch (IllegalAccessException e) {
            Logger2.e("GetTopNUtil", "get topN list Exception: ", e.getMessage());
        } catch (Exception e) {
            Logger2.e("GetTopNUtil", "get topN list other Exception: ", e.getMessage());
        }
    }

    public static boolean isTopNApp(String packageName) {
        // Null or empty names give false without triggering the load.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return getTopNApps().contains(packageName);
    }

    public static Set<String> getTopNApps() {
        if (!topNLoaded) {
            loadTopNList();
            Logger2.i("GetTopNUtil", "Top N list is: ", topNApps.isEmpty() ? defaultApps : topNApps);
        }
        // If the load returned ["a", "b"], only those two count; an empty or failed load falls
        // back to defaultApps.
        return topNApps.isEmpty() ? defaultApps : topNApps;
    }
}
