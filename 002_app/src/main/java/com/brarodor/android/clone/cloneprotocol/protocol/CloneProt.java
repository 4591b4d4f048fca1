/*
 * Base class for both sides of the clone protocol. It fixes the command ids, the JSON keys and the
 * values, builds packets as JSON with Gson, and sends them through the SocketBase held in mSocket.
 * A message that needs an ack stays in a pending list until the socket observer callback
 * onSocketOneDataSend removes the oldest entry, so callbacks are matched to pending units in send
 * order. The ack mode depends on mBothSupportSocketAck, which starts false, so every message goes
 * out as type 0 until a subclass sets it. The nested HeartBeatDetector checks for beats on one
 * background thread and reports death after repeated misses.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import android.os.Build;

import com.google.gson.Gson;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.PhoneCloneAppInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ShakehandInfo;
import com.brarodor.android.clone.cloneprotocol.socket.ISocketObserver;
import com.brarodor.android.clone.cloneprotocol.socket.SocketBase;
import com.brarodor.android.clone.cloneprotocol.socket.SocketBase.CmdDataUnit;
import com.brarodor.android.clone.logic.CloneConfig;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 旧手机（请求方）与新手机（等待方）协议模块
 */
abstract class CloneProt implements ISocketObserver {
    
    private static final String TAG = "CloneProtocol";
    
    /**
     * 协议版本号
     */
    public static final int PROTOCOL_VERSION = 3;
    
    /**
     * 协议加密类型
     */
    protected static final int PROTOCOL_ENRYPT_TYPE = 0;
    
    protected static final int SOCKET_SERVER_PORT = 48080;
    
    //华为手机的APPID
    protected static final String APPID_ANDROID_PHONE_HUAWEI = "A001";
    //非华为手机的APPID
    protected static final String APPID_ANDROID_PHONE_NOT_HUAWEI = "A002";
    
    //iphone的APPID
    protected static final String APPID_IPHONE = "I001";
    //未知设备
    protected static final String APPID_UNKNOWN = "UNKNOWN";
    
    //是否双方都支持socket ack
    protected boolean mBothSupportSocketAck;
    
    /**
     * This field can stay null. While it is null, sendData, shutdownSocket and disconnectSocket do
     * nothing.
     */
    protected SocketBase mSocket;

    //当前协议没有ack确认的数据
    private ArrayList<SocketBase.CmdDataUnit> mDataWaitingSend = new ArrayList<SocketBase.CmdDataUnit>();
    
    
    /**
     * Envelope for every command except the handshake. Gson writes it as {"cmd":...,"content":...}
     * and content is itself a string, so any structured payload travels nested as text.
     */
    protected static class CommonPacket {
        public int cmd;
        
        public String content;
    }
    

    /**
     * These are the exact key strings matched inside content payloads. The spelling is part of
     * what the peer reads, so a key may only be changed on both sides together.
     */
    protected static class ContentKey {
        
        
        /*****************是否支持某个业务模块*******************/
        protected static final String SUPPORTMODULE = "supportModule";
        
        
        /********************广播容量信息*************************/
        protected static final String APP = "App";

        protected static final String INSTALLEDAPP = "InstaledlAPP";

        protected static final String INSD = "inSD";

        protected static final String EXSD = "exSD";
        
        /********************广播查询空间信息*********************/
        protected static final String TOTALSIZE = "totalSize";
        
        
        /*********************(APK下载)*************************/
        protected static final String DOWNLOADFLAG = "downloadFlag";

        protected static final String SUCCESS = "success";

        protected static final String FAIL = "fail";

        protected static final String VERSIONNAME = "versionName";

        protected static final String VERSIONCODE = "versionCode";

        protected static final String APKSIZE = "ApkSize";

        protected static final String MD5 = "Md5";

        
        /*****************APP、联系人等数据文件传输********************/
        protected static final String MODULE = "module";

        protected static final String FILEPATH = "filepath";

        protected static final String RESULT = "result";

        protected static final String ANDROIDSDK = "androidSDK";
        

        /**************打开旧手机数据上传通道************************/
        protected static final String FTPPORT = "ftpport";

        
        /***************旧手机已卸载APP数据********************** *****/
        protected static final String UPLOADED = "uploaded";

        protected static final String TOTAL = "total";

        protected static final String APPDATAFLAG = "APPDataFlag";
        
        /****************旧手机上传APP数据内容**************************/
        protected static final String DATALENGTH = "dataLength";

        protected static final String DATA = "data";
        
        /****************包文中公用的字段**************************/
        protected static final String STATE = "state";

        protected static final String STARTPOS = "startPos";
        
    }
    
    /**
     * Handshake results are strings ("1011"/"1012"), while start-clone results are ints
     * (2121/2122). Each must be sent and compared in its own type.
     */
    protected static class ContentVal {
        
        protected static final String SHAKE_HAND_OK = "1011";
        
        protected static final String SHAKE_HAND_IMCOMPATIBLE = "1012";
        
        protected static final int START_CLONE_OK = 2121;

        protected static final int START_CLONE_FAILED = 2122;

        protected static final int FLAG_ONE_MODULE_TRANSF_COMPLETED = 1;

        protected static final int FLAG_ONE_MODULE_TRANSF_NOT_COMPLETED = 0;

        protected static final int FLAG_ONE_FILE_TRANSF_SUCCESS = 1;

        protected static final int FLAG_ONE_FILE_TRANSF_FAIL = 0;

    }
    
    
    /**
     * Most requests pair with an ack one above them, for example SHAKE_HAND 10001 and
     * ACK_SHAKE_HAND 10002. Cancel is the exception: CANCEL_CLONE is 12002 and its ack is 12001.
     */
    protected static class CmdID {
        
        protected static final int SHAKE_HAND = 10001;
        
        protected static final int ACK_SHAKE_HAND = 10002;
        
        protected static final int GET_NEW_APK = 10005;

        protected static final int ACK_GET_NEW_APK = 10006;
        
        protected static final int CAPACITY_INFO = 20001;
        
        protected static final int ACK_CAPACITY_INFO = 20002;

        protected static final int QUERY_STORAGE_SPACE_AVAILABLE = 20003;
        
        protected static final int STORAGE_SPACE_AVAILABLE = 20004;
        
        protected static final int HEART_BEAT = 40001;
        
        protected static final int ACK_HEART_BEAT = 40002;
        
        
        protected static final int START_CLONE = 21001;
        
        protected static final int ACK_START_CLONE = 21002;
        
        protected static final int ONE_FILE_TRANSFED = 30001;
        
        protected static final int ACK_ONE_FILE_TRANSFED = 30002;
        
        protected static final int ALL_FILE_TRANSFED = 31001;
        
        protected static final int ACK_ALL_FILE_TRANSFED = 31002;
        
        protected static final int CANCEL_CLONE = 12002;
        
        protected static final int ACK_CANCEL_CLONE = 12001; 
        
        
        //一个文件迁移时反馈迁移进度
        protected static final int ONE_FILE_TRNASF_PROGRESS = 30003;
        
        //一个数据项（目录）的文件开始传输
        protected static final int ONE_DATAITEM_TRNASF_START = 30004;
        
        //FTP服务端发送过来的通知
        protected static final int FTP_SERVER_NOTICE = 12021;
        
        //FTP客户端升级或迁移时的进度
        protected static final int FTP_CLIENT_UPGRADE_PROGRESS = 12022;
        
        //最终的升级结果
        protected static final int ACK_FINAL_UPGRADE_RESULT = 12023;
        
    }
    

    /**
     * Gson turns each field name straight into a JSON key, so names with mixed capitals such as
     * Md5, DeviceModel and Osver are part of the wire format. Numeric facts such as versioncode
     * and apksize travel as strings.
     */
    protected static class ShakeHandPacket {
        public int cmd;
        
        public int version;
        
        public int encrypt;
        
        public String appId;
        
        public String name;
        
        public String photoId;
        
        public String content;
        
        //版本码
        public String versioncode;
        
        //版本名称
		public String versionname;
        
        //Apk文件大小
		public String apksize;
        
        //APk文件的Md5值
		public String Md5;
        
        //设备型号
		public String DeviceModel;
        
        //操作系统版本，如：2.0、2.1、3.0、……
		public String Osver;
        
        //SDK版本
		public String sdkVer;
        
        //是否支持APK同步
		public String isSupportQuavaLix;
        
        //旧手机APP升级结果
		public String UpgradeResult;
        
        //支持的协议版本
		public String NewprotVersion;
        
        //会话标识
		public String session;
        
        //是否支持socket message Ack机制
        public boolean isSupportSocketAck;
        
        
        
    }
    
    
    /**
     * Each call drops the oldest pending ack-required unit. It does nothing when the list is
     * empty.
     */
    @Override
    public void onSocketOneDataSend() {
        removeFirstDataWaitingSend();
    }

    
    
    /**
     * Every access to the list locks the list itself, so additions from sendData cannot interleave
     * with removals from the send callback.
     */
    private void addOneDataWaitingSend(CmdDataUnit cmd) {
        synchronized (mDataWaitingSend) {
            mDataWaitingSend.add(cmd);
        }
    }
    
    
    /**
     * Returns null instead of throwing when the list is empty. onSocketOneDataSend ignores the
     * returned unit.
     */
    private CmdDataUnit removeFirstDataWaitingSend() {
        synchronized (mDataWaitingSend) {
            CmdDataUnit cmd = null;
            if (!mDataWaitingSend.isEmpty()) {
                cmd = mDataWaitingSend.remove(0);
            }
            return cmd;
        }
    }
    
    
    /**
     * After clearing, later send callbacks find the list empty and do nothing.
     */
    protected void clearDataWaitingSend() {
        synchronized (mDataWaitingSend) {
            mDataWaitingSend.clear();
        }
    }
    
    
    /**
     * The snapshot is taken under the lock. Callers can then iterate it without holding the lock
     * and without seeing concurrent additions or removals.
     */
    protected ArrayList<CmdDataUnit> getDataWaitingSendCopy() {
        ArrayList<CmdDataUnit> ret = new  ArrayList<CmdDataUnit>();
        
        synchronized (mDataWaitingSend) {
            ret.addAll(mDataWaitingSend);
        }
        return ret;
    }
    
    /**
     * Example: if both sides support acks and needAck is true, msgType is 1 and the unit is queued
     * and sent; if needAck is false, it is 2 and not queued. If mBothSupportSocketAck is false, it
     * is 0 whatever needAck says. The unit is queued before it is sent, so a quick send callback
     * finds it to remove.
     */
    protected void sendData(String data, boolean needAck) {
        //0：不使用ack机制；1：需要ack确认；2：不需要ack确认
        int msgType = 0;
        
        if (mBothSupportSocketAck) {
            msgType = needAck ? 1 : 2;
        }
        
        CmdDataUnit cmd = new CmdDataUnit(data, msgType);
        
        if (1 == msgType) {
            addOneDataWaitingSend(cmd);
        }
        
        sendData(cmd);
    }
    
    /**
     * When mSocket is null the unit is dropped here. A type-1 unit queued by the caller still
     * stays in the pending list.
     */
    protected void sendData(CmdDataUnit data) {
        if (mSocket != null) {
            mSocket.sendCmd(data);
        }
    }
    
    
    /**
     * 构造握手包报文
     */
    protected String constructShankeHandPacket(int cmd,
            int version,
            int encrypt,
            int deviceType,
            String name,
            String photoId,
            String content,
            String session) {
        
        // Version, size and checksum come from this device's own app info, device model, OS and
        // SDK come from android.os.Build, and numbers are turned into strings. UpgradeResult is
        // always "unknow" here and isSupportSocketAck is always true, which advertises ack support
        // to the peer.
        ShakeHandPacket packet = new ShakeHandPacket();
        packet.cmd = cmd;
        packet.version = version;
        packet.encrypt = encrypt;
        packet.appId = deviceType2AppId(deviceType);
        packet.name = name;
        packet.photoId = photoId;
        packet.content = content;
        PhoneCloneAppInfo info = AppInfoManager.getInstance().getAppInfo();
        packet.versioncode = String.valueOf(info.verCode);
        packet.versionname = info.verName;
        packet.apksize = String.valueOf(info.apkSize);
        packet.Md5 = info.md5;
        packet.DeviceModel = Build.MODEL;
        packet.Osver = Build.VERSION.RELEASE;
        packet.sdkVer = Build.VERSION.SDK;
        packet.isSupportQuavaLix = String.valueOf(CloneConfig.supportQuavaLix);
        packet.UpgradeResult = "unknow";
        packet.NewprotVersion = CloneConfig.newProtVersion;
        packet.session = session;
        packet.isSupportSocketAck = true;
        
        return new Gson().toJson(packet, ShakeHandPacket.class);
    }
    
    
    
    /**
     * Reply form of the handshake with the same layout. App version, size, checksum, sync support,
     * upgrade result and session are copied from sourceInfo, while the device fields still come
     * from this device. A null sourceInfo throws NullPointerException.
     */
    protected String constructShankeHandResultPacket(int cmd,
            int version,
            int encrypt,
            int deviceType,
            String name,
            String photoId,
            String content,
            ShakehandInfo sourceInfo) {
        
        ShakeHandPacket packet = new ShakeHandPacket();
        packet.cmd = cmd;
        packet.version = version;
        packet.encrypt = encrypt;
        packet.appId = deviceType2AppId(deviceType);
        packet.name = name;
        packet.photoId = photoId;
        packet.content = content;
        packet.versioncode = sourceInfo.selfversioncode;
        packet.versionname = sourceInfo.selfversionname;
        packet.apksize = sourceInfo.selfapksize;
        packet.Md5 = sourceInfo.selfMd5;
        packet.DeviceModel = Build.MODEL;
        packet.Osver = Build.VERSION.RELEASE;
        packet.sdkVer = Build.VERSION.SDK;
        packet.isSupportQuavaLix = sourceInfo.selfisSupportQuavaLix;
        packet.UpgradeResult = sourceInfo.UpgradeResut;
        packet.NewprotVersion = CloneConfig.newProtVersion;
        packet.session = sourceInfo.session;
        packet.isSupportSocketAck = true;
        return new Gson().toJson(packet, ShakeHandPacket.class);
    }
    
    
    /**
     * Example: constructPacket(40001, "") yields {"cmd":40001,"content":""}. With default Gson
     * settings, a null content is left out of the JSON.
     */
    protected String constructPacket(int cmd, String content) {
        CommonPacket packet = new CommonPacket();
        packet.cmd = cmd;
        packet.content = content;
        return new Gson().toJson(packet, CommonPacket.class);
    }
    
    
    
    /**
     * Inverse of deviceType2AppId: "A001" maps to 0, "A002" to 1 and "I001" to 2. Anything else,
     * including "UNKNOWN" and null, gives -1.
     */
    protected int appId2DeviceType(String appId) {
        
        int type = -1;
        
        if (APPID_ANDROID_PHONE_HUAWEI.equals(appId)) {
            type = 0;
        } else if (APPID_ANDROID_PHONE_NOT_HUAWEI.equals(appId)) {
            type = 1;
        } else if (APPID_IPHONE.equals(appId)) {
            type = 2;
        }
        
        return type;
    }
    
    
    /**
     * Any type other than 0, 1 or 2 maps to "UNKNOWN", which appId2DeviceType reads back as -1.
     */
    private String deviceType2AppId(int deviceType) {
        String appId = APPID_UNKNOWN;
        
        switch (deviceType) {
            case 0:
                appId = APPID_ANDROID_PHONE_HUAWEI;
                break;
                
            case 1:
                appId = APPID_ANDROID_PHONE_NOT_HUAWEI;
                break;
                
            case 2:
                appId = APPID_IPHONE;
                break;
                
            default:
                break;
        }
        
        return appId;
    }
    
    /**
     * Counts beats reported through onBeat and, every 30 s starting at once, compares the count
     * with the value seen at the last check. Five checks in a row without a change mark the peer
     * dead. Subclasses supply askHeadBeat to request a beat and onDeath to react.
     */
    protected abstract class HeartBeatDetector {
        
        private static final int MISS_COUNT_LIMIT_MAX = 5;

        private static final int DETECT_PERIOD = 30000; //检测周期30s
        
        private ScheduledThreadPoolExecutor mThreadPoorl;
        
        /**
         * Beat count seen at the previous check. Only the scheduler thread reads or writes it.
         */
        long mBeatDetectIndex;
        
        /**
         * Volatile because onBeat increments it on caller threads while the scheduler thread reads
         * it.
         */
        volatile long mBeatIndex;

        boolean mIsDead;

        /**
         * Stops a second start from creating another executor. Clearing it in stop also makes any
         * run that is still pending skip its work.
         */
        boolean mStarted;
        
        int mMissCount;
        
        public final void start() {
            
            if (!mStarted) {
                mStarted = true;
                mIsDead = false;
                mMissCount = 0;
                // A single thread means checks never overlap, so mBeatDetectIndex and mMissCount
                // need no lock.
                mThreadPoorl = new ScheduledThreadPoolExecutor(1);
                
                mThreadPoorl.scheduleWithFixedDelay(new Runnable() {
                    
                    @Override
                    public void run() {
                        //开始探测时刻
                       if (mStarted) {
                            // The request goes out before the check, so a reply to it can only
                            // count at the next check. If the peer answers every request within 30
                            // s, each check sees a moved index and resets mMissCount.
                            askHeadBeat();
                          boolean haveNewBeat = false;
                            
                            // The volatile count is read once so that the comparison and the
                            // stored value agree, even if onBeat runs in between.
                            long tmp = mBeatIndex;
                          if (mBeatDetectIndex != tmp) {
                                haveNewBeat = true;
                            }
                            
                            mBeatDetectIndex = tmp;
                            
                            //统计
                            if (haveNewBeat) {
                                mMissCount = 0;
                            } else {
                                // Example: with no beats at all, checks at 0, 30, 60, 90 and 120 s
                                // each add one, and the count reaches the limit of 5 at 120 s.
                                ++mMissCount;
                                if (Logger.isLoggable()) {
                                    Logger.d(TAG, "heartBeat:missCount =" + mMissCount);
                                }
                            }
                            
                            //连续多个周期无响应则判定死亡
                            if (mMissCount >= MISS_COUNT_LIMIT_MAX) {
                                mIsDead = true;
                                onDeath();
                            }
                            
                           } 
                    }
                }, 0, DETECT_PERIOD, TimeUnit.MILLISECONDS);
            }
                
        } 
        
        /**
         * Beats that arrive before start or after stop are not counted.
         */
        public final void onBeat() {
            if (mStarted) {
                mBeatIndex++;
            }
        }
        
        /**
         * Shutting down the executor ends the periodic task. mIsDead and the beat counters are
         * kept, and a later start creates a fresh executor.
         */
        public final void stop() {
            mStarted = false;
            mMissCount = 0;
            if (mThreadPoorl != null) {
                mThreadPoorl.shutdown();
            }
        }
        
        public final boolean isDead() {
            return mIsDead;
        }

        /**
         * 询问心跳
         * 
         **/
        protected abstract void askHeadBeat();
        
        
        /**
         * 心跳死亡时被通知
         * 
         */
        protected abstract void onDeath();
    }

    
    
    /**
     * Does nothing while mSocket is null.
     */
    protected void shutdownSocket() {
        if (mSocket != null) {
            mSocket.cancel();
        }
    }
    
    protected void disconnectSocket() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }
    
    
}
