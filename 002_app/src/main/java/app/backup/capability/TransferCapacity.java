/*
 * Holds transfer settings for a session, the FTP port and salt plus feature flags and a stream
 * count, and converts them through CapacityCodec. loadFromBundle fills local values from bundle
 * keys, OS checks and constants, and leaves the port and salt to the setters. toJson writes every
 * field and fromJson reads the same keys back. The stream count comes from computeDftpStreamNum,
 * which looks up the board system property in a static table.
 */
package app.backup.capability;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.OffScreenTransUtil;
import app.util3.VersionUtils;
import app.json2.BundleUtils;
import app.json2.JsonUtils;
import app.system.SystemProperties2;
import app.log.Logger2;
import app.resources.BackupAppManager;

/**
 * 端能力：传输能力
 *
 */
public class TransferCapacity implements CapacityCodec {
    private static final String TAG = "TransferCapacity";

    /**
     * dftp传输流数配置表
     */
    public static final Map<String, Integer> streamNumByBoard = new HashMap<>();

    static {
        streamNumByBoard.put("RNA", 4);
        streamNumByBoard.put("NAM", 4);
        streamNumByBoard.put("MGA", 0);
        streamNumByBoard.put("STG", 0);
    }

    // ftp salt
    public String ftpSalt;
    // ftp端口号
    public int ftpPort;
    // 是否支持传输断点续传
    public boolean transContinueSupport;
    public boolean supportDataDataTrans;
    public boolean supportDftp;
    public boolean supportDftpV2;

    public boolean supportHidiskDftp;
    // 支持dftp状态监控
    public boolean supportDftpStateMonitor;
    // 任务并行执行优化支持能力
    public boolean supportTaskParallelOptimization;
    // 支持Hidisk服务
    public boolean supportHidiskService;
    // 支持息屏
    public boolean supportOffScreen;
    // 支持mediaDb文件传输
    public boolean supportMediaDbFileTrans;
    // 支持mediaCacheDb传输
    public boolean supportMediaCacheDbTrans;

    public int dftpStreamNum;

    // 支持按代码名传输
    public boolean supportTransferByCodeName;

    /**
     * ftpPort, ftpSalt, transContinueSupport, supportHidiskDftp and dftpStreamNum are not set here
     * and start at 0, null or false.
     */
    public TransferCapacity() {
        supportDataDataTrans = false;
        supportDftp = false;
        supportDftpV2 = false;
        supportDftpStateMonitor = false;
        supportTaskParallelOptimization = false;
        supportHidiskService = false;
        supportOffScreen = false;
        supportMediaDbFileTrans = false;
        supportMediaCacheDbTrans = false;

        supportTransferByCodeName = false;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("ftpport", ftpPort);
        json.put("ftpSalt", ftpSalt);
        json.put("TransContinueSupport", transContinueSupport);
        json.put("SupportDataDataTrans", supportDataDataTrans);

        json.put("SupportDFTP", supportDftp);
        json.put("SupportDftpV2", supportDftpV2);
        json.put("SupportHidiskDFTP", supportHidiskDftp);
        json.put("isSupportDftpStateMonitor", supportDftpStateMonitor);
        json.put("SupportTaskParallelOptimization", supportTaskParallelOptimization);

        json.put("SupportHidiskService", supportHidiskService);
        json.put("SupportOffScreen", supportOffScreen);
        json.put("SupportMediaDBFileTrans", supportMediaDbFileTrans);
        json.put("SupportMediaCacheDBTrans", supportMediaCacheDbTrans);
        json.put("DftpStreamNum", dftpStreamNum);

        json.put("SupportTransferByCodeName", supportTransferByCodeName);
    }

    @Override
    public void fromJson(JSONObject json) {
        this.ftpSalt = JsonUtils.getString(json, "ftpSalt");
        this.ftpPort = JsonUtils.getInt(json, "ftpport");
        this.transContinueSupport = JsonUtils.getBoolean(json, "TransContinueSupport");
        this.supportDataDataTrans = JsonUtils.getBoolean(json, "SupportDataDataTrans");

        this.supportDftp = JsonUtils.getBoolean(json, "SupportDFTP");
        this.supportDftpV2 = JsonUtils.getBoolean(json, "SupportDftpV2");
        this.supportHidiskDftp = JsonUtils.getBoolean(json, "SupportHidiskDFTP");
        this.supportDftpStateMonitor = JsonUtils.getBoolean(json, "isSupportDftpStateMonitor");
        this.supportTaskParallelOptimization = JsonUtils.getBoolean(json,
            "SupportTaskParallelOptimization");

        this.supportHidiskService = JsonUtils.getBoolean(json, "SupportHidiskService");
        this.supportOffScreen = JsonUtils.getBoolean(json, "SupportOffScreen");
        this.supportMediaDbFileTrans = JsonUtils.getBoolean(json, "SupportMediaDBFileTrans");
        this.supportMediaCacheDbTrans = JsonUtils.getBoolean(json, "SupportMediaCacheDBTrans");

        this.dftpStreamNum = JsonUtils.getInt(json, "DftpStreamNum");

        this.supportTransferByCodeName = JsonUtils.getBoolean(json, "SupportTransferByCodeName");
    }

    @Override
    public void loadFromBundle(Bundle bundle, boolean supportBundleApp) {
        this.transContinueSupport = true;
        this.supportDataDataTrans = BundleUtils.getBoolean(bundle, "isPerformanceService");
        // DFTP support depends on the OS-version check against the application, while the V2,
        // hidisk and state-monitor flags below are fixed true.
        this.supportDftp = VersionUtils.isEmuiAndAboveNougat(BackupAppManager.getInstance().getApplication());

        this.supportDftpV2 = true;
        this.supportHidiskDftp = true;
        this.supportDftpStateMonitor = true;
        this.supportTaskParallelOptimization = BundleUtils
            .getBoolean(bundle, "SupportTaskParallelOptimization");

        this.supportHidiskService = BundleUtils.getBoolean(bundle,
            "isPerformanceHidiskService");
        this.supportOffScreen = OffScreenTransUtil.isSupportAllOffScreen();
        this.supportMediaDbFileTrans = true;
        this.supportMediaCacheDbTrans = true;

        this.dftpStreamNum = computeDftpStreamNum();
        this.supportTransferByCodeName = true;
    }

    /**
     * Starts at 4 and takes the table entry when the board property matches a key exactly: board
     * MGA gives 0, RNA gives 4, and an empty or unlisted board gives 4. The result is logged on
     * every call.
     */
    public final int computeDftpStreamNum() {
        int streamNum = 4;
        String boardCode = SystemProperties2.getProperty("ro.product.board", "");
        if (streamNumByBoard.containsKey(boardCode)) {
            streamNum = streamNumByBoard.get(boardCode);
        }
        Logger2.infoWithValue(TAG, "dftp stream num is ", streamNum);
        return streamNum;
    }

    public String getFtpSalt() {
        return ftpSalt;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public int getDftpStreamNum() {
        return dftpStreamNum;
    }

    public boolean isSupportDataDataTrans() {
        return supportDataDataTrans;
    }

    public boolean isSupportDftp() {
        return supportDftp;
    }

    public boolean isSupportDftpStateMonitor() {
        return supportDftpStateMonitor;
    }

    public boolean isSupportHidiskDftp() {
        return supportHidiskDftp;
    }

    public boolean isSupportTransferByCodeName() {
        return supportTransferByCodeName;
    }

    public boolean isTransContinueSupport() {
        return transContinueSupport;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public void setFtpSalt(String ftpSalt) {
        this.ftpSalt = ftpSalt;
    }

    public boolean isSupportDftpV2() {
        return supportDftpV2;
    }

    public boolean isSupportTaskParallelOptimization() {
        return supportTaskParallelOptimization;
    }

    public boolean isSupportHidiskService() {
        return supportHidiskService;
    }

    public boolean isSupportOffScreen() {
        return supportOffScreen;
    }

    public boolean isSupportMediaDbFileTrans() {
        return supportMediaDbFileTrans;
    }

    public boolean isSupportMediaCacheDbTrans() {
        return supportMediaCacheDbTrans;
    }
}
