/*
 * Builds, encrypts, authenticates and parses the socket packets of the clone protocol, and keeps a
 * queue of outgoing commands that wait for a peer acknowledgement. Outgoing commands go through
 * constructPacket into a JSON CommonPacket. Its authCode is a keyed hash of the command number
 * plus the plain content, and its content is encrypted when isEncryptPacket accepts the command
 * and UpperEncryptManager's PBKDF2 switch is on. decryptSocketMessage, parseShakeHandPacket and
 * validSocketMessage undo and check the same steps on receipt. Handshake packets carry device, app
 * and capability data in ShakeHandPacket, which createShakehandInfo pairs with local values, and
 * the inner HeartBeatDetector polls on its own thread and escalates from missed beats to a TCP
 * heartbeat and then to a death callback.
 */
package com.huawei.android.clone.cloneprotocol.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.android.clone.cloneprotocol.model.CloneProtDataDefine;
import com.huawei.clone.connect.socket.ISocketObserver;

import app.quavalix.QuavaLixManager;
import app.resources.BackupAppManager;
import app.util3.ArkHelper;
import app.clone2.CapacityInfo;
import app.clone2.DataCache;
import app.command.data.CmdData;
import app.command.data.SocketBase;
import upper.crypto.UpperEncryptManager;
import app.device3.DeviceInfo;
import com.google.gson.annotations.SerializedName;
import app.log.Logger2;
import app.util2.OsVersionUtils;
import app.ui.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Socket 协议事件的处理相关功能类
 */
abstract class CloneProt implements ISocketObserver {
    // 协议数据发送类型-加入等待列表
    public static final int DATASEND_ADD = 1;

    // 协议数据发送类型-移出待发送列表
    public static final int DATASEND_REMOVEFIRST = 2;

    // 协议数据发送类型-清空待发送列表
    public static final int DATASEND_CLEAR = 3;

    /**
     * 当前协议版本号
     */
    public static final int PROTOCOL_VERSION = 3;

    private static final String TAG = "CloneProtocol";

    /* 待发送列表的初始容量 */
    private static final int INITIAL_CAPACITY = 16;

    /**
     * 协议版本类型变量--有效
     */
    public static final int VALID_TYPE = 2;

    /**
     * socket服务端类型APP的侦听端口号
     */
    protected static final int SOCKET_SERVER_PORT = 48080;

    /**
     * socket服务端类型USB热点的侦听端口号
     */
    protected static final int USB_TO_WIFI_SOCKET_SERVER_PORT = 48085;

    /**
     * 本品牌安卓手机的app id
     */
    protected static final String APPID_ANDROID_PHONE_HUAWEI = "A001";

    /**
     * 非本品牌安卓手机的app id
     */
    protected static final String APPID_ANDROID_PHONE_NOT_HUAWEI = "A002";

    /**
     * IPHONE手机的app id
     */
    protected static final String APPID_IPHONE = "I001";
    /**
     * 未知类型的device的app id
     */
    protected static final String APPID_UNKNOWN = "UNKNOWN";

    /**
     * 克隆应用的安装包名
     */
    protected static final String CLONE_PACKAGE_NAME = "com.brarodor.android.clone";

    /**
     * 命令号小于此值的数据包不加密
     */
    private static final int NOT_ENCRYPT_CMD_ID_RANGE = 10000;

    /**
     * 初始延后时间
     */
    private static final int INITIAL_DELAY = 3000;

    /**
     * 心跳检测默认限速值（500KB/s）
     */
    private static final int SPEED_LIMIT = 500;

    /**
     * 协议加密类型初始无加密
     */
    protected final static int PROTOCOL_ENRYPT_TYPE = 0;

    /**
     * Static, so this one lock serializes access to the waiting list of every CloneProt instance
     * in the process, on top of the list's own synchronized wrapper. operDataWaitingSend and
     * getDataWaitingSendCopy both hold it, so a copy never sees a half-applied change.
     */
    private static final Object LOCK = new Object();

    /**
     * Command numbers shared with the peer. The value decides encryption in isEncryptPacket:
     * numbers from 10000 up, such as SHAKE_HAND 80001 or CAPACITY_INFO 20001, are encrypted when
     * the PBKDF2 switch is on. The key switch commands 1001 to 1004, and the old commands 10001
     * and 10003, always go as plain text.
     */
    public static class CmdID {

        /**
         * 旧协议：命令号-握手
         */
        protected static final int SHAKE_HAND_OLD = 10001;

        /**
         * 旧协议：命令号-握手应答
         */
        protected static final int ACK_SHAKE_HAND_OLD = 10002;

        /**
         * 旧协议：命令号-密码校验
         */
        protected static final int PWD_CHECK_INFO = 10003;

        /**
         * 旧协议：命令号-密码校验应答
         */
        protected static final int PWD_CHECK_OK = 10004;

        /**
         * 旧协议：获取新版升级结果
         */
        protected static final int GET_NEW_APK = 10005;

        /**
         * 旧协议：获取新版升级结果回复
         */
        protected static final int ACK_GET_NEW_APK = 10006;

        /**
         * 命令号-握手
         */
        protected static final int SHAKE_HAND = 80001;

        /**
         * 命令号-握手回复
         */
        protected static final int ACK_SHAKE_HAND = 80002;

        /**
         * 命令号-请求切换密钥
         */
        protected static final int SWITCH_DH_KEY = 1001;

        /**
         * 命令号-请求切换密钥回复
         */
        protected static final int ACK_SWITCH_DH_KEY = 1002;

        /**
         * 命令号-HiChain身份标识
         */
        protected static final int SWITCH_HI_CHAIN_AUTH_ID = 1003;

        /**
         * 命令号-HiChain鉴权数据
         */
        protected static final int SWITCH_HI_CHAIN_AUTH_DATA = 1004;

        /**
         * 命令号-取消迁移
         */
        protected static final int CANCEL_CLONE = 12002;

        /**
         * 命令号-取消迁移回复
         */
        protected static final int ACK_CANCEL_CLONE = 12001;

        /**
         * CMDID_CAPACITY_INFO
         */
        protected static final int CAPACITY_INFO = 20001;

        /**
         * CMDID_CAPACITY_INFO_ACK
         */
        protected static final int ACK_CAPACITY_INFO = 20002;

        /**
         * 命令号-请求空间检测
         */
        protected static final int QUERY_STORAGE_SPACE_AVAILABLE = 20003;

        /**
         * 命令号-请求空间检测回复
         */
        protected static final int STORAGE_SPACE_AVAILABLE = 20004;

        /**
         * 命令号-请求风险应用数据
         */
        protected static final int QUERY_APP_RISK_INFO = 20005;

        /**
         * 命令号-请求风险应用数据回复
         */
        protected static final int APP_RISK_INFO = 20006;

        /**
         * 命令号-通知未完成任务列表
         */
        protected static final int UNCOMPLETED_TASK_LIST = 20007;

        /**
         * 命令号-传送新机当前温度
         */
        public static final int NEW_PHONE_CUR_TEMPERATURE = 20008;

        /**
         * 命令号-允许连接到dftp通道
         */
        public static final int CONNECT_TO_DFTP_CHANNEL = 20009;

        /**
         * 命令号-响应连接dftp(回复)
         */
        public static final int RESPONE_CONNECT_TO_DFTP_CHANNEL = 20010;

        /**
         * 命令号-启动160M频段的socket
         */
        protected static final int START_WIFI_160 = 20011;

        /**
         * 命令号-通知对端dftp服务
         */
        public static final int REQUEST_RESTART_DFTP_SERVER = 20012;

        /**
         * 命令号-响应dftp服务
         */
        public static final int RESPONSE_RESTART_DFTP_SERVER = 20013;

        /**
         * 命令号-请求连接wifi
         */
        protected static final int REQUEST_CONNECT_NETWORK = 20101;

        /**
         * 命令号-请求连接wifi回复
         */
        protected static final int RESULT_CONNECT_NETWORK = 20102;

        /**
         * 命令号-开启登陆页面任务
         */
        protected static final int NOTIFY_START_LOGIN = 20103;

        /**
         * 命令号-请求帐户二维码
         */
        protected static final int REQUEST_ACCOUNT_QRCODE = 20105;

        /**
         * 命令号-获取帐户二维码结果回复
         */
        protected static final int RESULT_ACCOUNT_QRCODE = 20106;

        /**
         * 命令号-请求登录帐户
         */
        protected static final int REQUEST_LOGIN_HWID = 20107;

        /**
         * 命令号-请求登录帐户回复
         */
        protected static final int RESULT_LOGIN_HWID = 20108;

        /**
         * 命令号-重试获取帐户二维码
         */
        protected static final int RETRY_REQUEST_ACCOUNT_QRCODE = 20109;

        /**
         * 命令号-重试获取帐户二维码结果回复
         */
        protected static final int RESULT_RETRY_ACCOUNT_QRCODE = 20110;

        /**
         * 帐户登录成功
         */
        protected static final int NOTIFY_LOGIN_SUCCESS = 20111;

        /**
         * 帐户成功登陆后返回登录页面
         */
        protected static final int NOTIFY_BACK_FROM_ACCOUNT = 20113;

        /**
         * 再次开启登陆页面任务
         */
        protected static final int NOTIFY_START_LOGIN_PAGE = 20115;

        /**
         * 帐户登陆失败
         */
        protected static final int NOTIFY_LOGIN_FAIL = 20116;

        /**
         * 发送媒体缓存数据库
         */
        protected static final int SEND_MEDIA_CACHE_DB = 20016;

        /**
         * 新机验证
         */
        protected static final int START_NEW_PHONE_VERIFY = 20017;

        /**
         * 新机验证回复
         */
        protected static final int RESULT_NEW_PHONE_VERIFY = 20018;

        /**
         * 启动访问证书链
         */
        protected static final int START_NEW_PHONE_CERTCHAIN = 20019;

        /**
         * 证书链回复
         */
        protected static final int RESULT_NEW_PHONE_CERTCHAIN = 20020;

        /**
         * 启动新机环境检测
         */
        protected static final int START_NEW_PHONE_CHECK = 20021;

        /**
         * 新机环境检测结果回复
         */
        protected static final int RESULT_NEW_PHONE_CHECK = 20022;

        /**
         * 新机温控级别
         */
        protected static final int NEW_PHONE_THERMAL_LEVEL = 20023;

        /**
         * 钱包数据
         */
        protected static final int REQUEST_NEW_PHONE_WALLET = 20201;

        /**
         * 钱包数据
         */
        protected static final int RECEIVE_NEW_PHONE_WALLET = 20202;

        /**
         * 打开热点
         */
        protected static final int OPEN_HOT_SPOT = 20301;

        /**
         * 打开热点结果
         */
        protected static final int OPEN_HOT_SPOT_RESULT = 20302;

        /**
         * 断开socket连接
         */
        protected static final int CLOSE_USB_SOCKET = 20303;

        /**
         * 通知usb热点wifi连接失败
         */
        protected static final int USB_TO_WIFI_FAILED = 20304;

        /**
         * 通知旧机APK升级的结果
         */
        protected static final int FTP_SERVER_NOTICE = 12021;

        /**
         * 通知新机的升级APK进度的条目
         */
        protected static final int FTP_CLIENT_UPGRADE_PROGRESS = 12022;

        /**
         * 新机通知对端APK升级的结果
         */
        protected static final int ACK_FINAL_UPGRADE_RESULT = 12023;


        /**
         * 通知对端ftp升级开始
         */
        protected static final int FTP_CLIENT_UPGRADE_START = 12024;

        /**
         * 迁移：传送全部文件完毕
         */
        protected static final int ALL_FILE_TRANSFERRED = 31001;

        /**
         * 迁移：回复该数据项全部文件传送完毕
         */
        protected static final int ACK_ALL_FILE_TRANSFERRED = 31002;

        /**
         * ACK_START_CLONE
         */
        protected static final int ACK_START_CLONE = 21002;

        /**
         * 迁移：传送全部文件
         */
        protected static final int START_CLONE = 21001;

        /**
         * 迁移：传送单个文件完毕
         */
        protected static final int ONE_FILE_TRANSFERRED = 30001;

        /**
         * 迁移：传送单个文件进度
         */
        protected static final int ONE_FILE_TRANSFER_PROGRESS = 30003;

        /**
         * 迁移：数据项开始传送文件
         */
        protected static final int ONE_DATA_ITEM_TRANSFER_START = 30004;

        /**
         * 迁移：回复单个文件传送完毕
         */
        protected static final int ACK_ONE_FILE_TRANSFERRED = 30002;

        /**
         * 迁移：传送应用进度
         */
        protected static final int SEND_PROGRESS_INFO = 30005;

        /**
         * 迁移：从新机通知一个模块被恢复完成
         */
        protected static final int ONE_MODULE_RESTORE_DONE = 20015;
    }

    /**
     * 通用数据包
     */
    public static class CommonPacket {
        // 命令号
        public int cmd;

        // 内容 json string
        public String content;
        // 授权码，用于校验消息的合法性
        private String authCode;
    }

    /**
     * 心跳检测器
     *
     */
    public abstract class HeartBeatDetector {
        /**
         * Milliseconds between the end of one check and the start of the next, as
         * scheduleWithFixedDelay counts it; the first check waits INITIAL_DELAY, 3000 ms.
         */
        private static final int DETECT_PERIOD = 4000;

        // 默认心跳命中失败检测上限
        private static final int MISS_COUNT_LIMIT_MAX = 5;

        // 用于检测的线程池
        private ScheduledThreadPoolExecutor mThreadPool;

        // 收到对端来心跳个数
        private long mBeatIndex;

        // 检测过程中记录的心跳
        private long mBeatDetectIndex;

        //心跳缺失计数
        private int mMissCount;

        // 主动启动心跳检测的标志
        private boolean mStarted;

        // 是否使用TCP的心跳机制
        private boolean isTcpHeartBeat = false;

        // 检测时上次记录的总下载量
        private long mLastTotalBytes = 0;

        // 检测时记录的时间戳
        private long mLastTimeStamp = 0;

        /**
         * 心跳开始
         */
        public final void start() {
            // A second start while running returns here, so at most one executor and one schedule
            // are live at a time; after stop, start builds a new executor.
            if (mStarted) {
                return;
            }

            Logger2.info(TAG, "HeartBeatDetector start");
            mStarted = true;
            mMissCount = 0;
            // Baseline for the first speed sample, so the first tick measures only the bytes moved
            // since start.
            mLastTimeStamp = System.currentTimeMillis();
            mLastTotalBytes = getTotalBytes();
            // A single thread means checks never run in parallel with one another.
            mThreadPool = new ScheduledThreadPoolExecutor(1);
            mThreadPool.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // stop may have run since this tick was scheduled. The second check after
                    // askHeadBeat skips the counting when stop ran while the beat request was
                    // being sent.
                    if (!mStarted) {
                        return;
                    }
                    askHeadBeat();
                    if (!mStarted) {
                        return;
                    }

                    // 每隔4s检测一次,连续5次既无心跳且网速不够快就切换心跳机制
                    long beatIndex = mBeatIndex;
                    Logger2.debugValues(TAG, "heartbeat detect,mBeatIndex:", mBeatIndex,
                            ",mBeatDetectIndex:", mBeatDetectIndex);
                    // Dead means no onBeat call raised mBeatIndex since the previous tick. Copying
                    // the index forward makes each tick compare only against the one before it.
                    boolean isDead = (mBeatDetectIndex == beatIndex);
                    mBeatDetectIndex = beatIndex;
                    long totalBytes = getTotalBytes();
                    long timeStamp = System.currentTimeMillis();
                    long speed = 0;
                    if (timeStamp > mLastTimeStamp) {
                        // Bytes per millisecond, which the log and SPEED_LIMIT treat as roughly
                        // KB/s. For example, 2,400,000 bytes over 4000 ms gives 600, which is
                        // above 500 and counts as alive even with no beat. The time check keeps
                        // the division from reaching zero when the clock has not advanced.
                        speed = (totalBytes - mLastTotalBytes) / (timeStamp - mLastTimeStamp);
                    }

                    Logger2.infoValues(TAG, "KB/S during heart beating:", speed);
                    // A tick is a miss only when no beat arrived and the speed is at most 500. Any
                    // beat or fast transfer clears the streak, so the five misses must come in a
                    // row.
                    if (!isDead || speed > SPEED_LIMIT) {
                        mMissCount = 0;
                    } else {
                        ++mMissCount;
                        Logger2.warn(TAG, "heartBeat:missCount =" + mMissCount);
                    }

                    // 连续多次未检测到心跳后处理
                    if (mMissCount >= MISS_COUNT_LIMIT_MAX) {
                        // mMissCount is not cleared here. If the tick after a switch to TCP is
                        // still a miss, the count becomes 6, which again reaches the limit, and
                        // that second call reports death.
                        useHeartbeat();
                    }

                    // Baseline taken after this tick's work, so the next speed sample covers only
                    // the following period.
                    mLastTimeStamp = System.currentTimeMillis();
                    mLastTotalBytes = getTotalBytes();
                }
            }, INITIAL_DELAY, DETECT_PERIOD, TimeUnit.MILLISECONDS);
        }

        /**
         * Clears the running flag first, so a tick already in progress returns at its next check.
         * Resetting the TCP mode means a later start begins with the normal heartbeat. shutdown
         * stops the periodic schedule, and a null pool (stop before start) is skipped.
         */
        public final void stop() {
            mStarted = false;
            isTcpHeartBeat = false;
            mMissCount = 0;
            if (mThreadPool != null) {
                mThreadPool.shutdown();
            }
        }

        /**
         * The first escalation switches to the TCP heartbeat and re-syncs mBeatDetectIndex, so
         * beats counted before the switch do not count as fresh. A second escalation while still
         * in TCP mode calls onDeath. Only stop clears the TCP flag.
         */
        public void useHeartbeat() {
            Logger2.infoValues(TAG, "using tcp heart beat:", isTcpHeartBeat);
            if (isTcpHeartBeat) {
                // TCP心跳也失败，通知死亡
                onDeath();
            } else {
                isTcpHeartBeat = true;
                mBeatDetectIndex = mBeatIndex;
                // 检查网络速度过低，切换网络心跳
                switchToTcpHeartDetector();
            }
        }

        /**
         * 子类扩展--切换TCP心跳机制
         */
        public abstract void switchToTcpHeartDetector();

        /**
         * 子类扩展--给定总的下载量
         *
         * @return long 总的下载量
         */
        public abstract long getTotalBytes();

        /**
         * 子类扩展--死亡提示
         */
        public abstract void onDeath();

        /**
         * 发送心跳
         */
        public abstract void askHeadBeat();

        /**
         * 当前已经收到了对端来心跳的个数++
         */
        public final void onBeat() {
            // Beats reported while stopped are ignored. The counter is not reset by start, so
            // checks after a restart compare from the count left at stop.
            if (mStarted) {
                mBeatIndex += 1;
            }
        }

        /**
         * 重置心跳缺失计数为0
         */
        public final void resetHeartMissBeat() {
            // Clears only the miss streak from outside the timer; the beat counters and the TCP
            // mode stay as they are.
            mMissCount = 0;
        }
    }

    /**
     * 切换密钥的内容
     */
    public static class SwitchKeyContent {
        /**
         * Gson writes this under its field name, so the JSON key is mDhPubKey and renaming the
         * field changes the wire format.
         */
        private String mDhPubKey;

        public SwitchKeyContent(String dhPubKey) {
            mDhPubKey = dhPubKey;
        }

        public String getDhPubKey() {
            return mDhPubKey;
        }

        /**
         * Uses a fresh Gson each call; a null key is left out of the JSON under Gson's default
         * settings.
         */
        public String convertToString() {
            Gson gson = new Gson();
            return gson.toJson(this, SwitchKeyContent.class);
        }
    }

    /**
     * 握手的内容
     */
    public static class ShakeHandContent {
        private String content; // 设备能力数据

        private String cloneSession; // 本次迁移的session

        private String ftpSalt;     //记录本次连接的ftp salt

        /**
         * authSalt and authHash are copied into the outgoing handshake by
         * constructShankeHandPacket.
         */
        private String authHash;
        private String authSalt;
        /**
         * Not set by the constructor; it stays null until setAuthHashNew is called, and Gson's
         * defaults then leave it out of the JSON.
         */
        private String authHashNew; // 发送端新增字段

        /**
         * The parameter order is content, session, FTP salt, auth salt, auth hash. The two auth
         * strings share a type, so swapping them at a call site still compiles.
         */
        public ShakeHandContent(String content, String session, String ftpupsalt, String authSalt,
                                String authHash) {
            this.content = content;
            this.cloneSession = session;
            this.ftpSalt = ftpupsalt;
            this.authSalt = authSalt;
            this.authHash = authHash;
        }

        public String getContent() {
            return content;
        }

        public String getCloneSession() {
            return cloneSession;
        }

        public String getFtpSalt() {
            return ftpSalt;
        }

        public String getAuthHash() {
            return authHash;
        }

        public String getAuthSalt() {
            return authSalt;
        }

        public String getAuthHashNew() {
            return authHashNew;
        }

        public void setAuthHashNew(String hashNew) {
            this.authHashNew = hashNew;
        }
    }

    /**
     * Transport set by subclasses; every send, cancel and disconnect in this class is skipped
     * while it is null.
     */
    protected SocketBase mSocket;

    /**
     * mFtpSalt and mFtpPort stay at their defaults until setFtpInfo copies them from the peer's
     * capacity info.
     */
    protected String mFtpSalt;

    protected int mFtpPort;

    /**
     * False until setBothSupportSocketAck copies the peer's handshake flag. While it is false,
     * sendData marks every command as type 0 and queues nothing.
     */
    protected boolean isBothSupportSocketAck;

    // 需要等待回复才能发送的数据
    private List<CmdData> mDataWaitingSend;

    public CloneProt() {
        // The list is synchronized for single calls, and LOCK additionally groups the compound
        // steps in operDataWaitingSend.
        mDataWaitingSend = Collections.synchronizedList(new ArrayList<>(INITIAL_CAPACITY));
    }

    /**
     * 将model转换为string
     */
    public String constructPacket(int cmdId, String code) {
        // authCode is a keyed hash of the command number joined to the plain content. For example,
        // command 20001 with content "{}" hashes "20001{}", and a null content hashes just
        // "20001". validSocketMessage on the peer rebuilds the same string after decryption, so
        // the hash must cover the plain text and not the ciphertext.
        CommonPacket pkt = new CommonPacket();
        pkt.cmd = cmdId;

        if (code != null) {
            pkt.authCode = UpperEncryptManager.getInstance().hashWithKey(cmdId + code);
        } else {
            pkt.authCode = UpperEncryptManager.getInstance().hashWithKey(String.valueOf(cmdId));
        }

        // 需要加密发送,存在密钥可用才加密, 否则存明文
        if (isEncryptPacket(cmdId) && UpperEncryptManager.getInstance().isPbkdf2Switch()) {
            // Same condition as decryptSocketMessage. Both sides must agree on isEncryptPacket and
            // the PBKDF2 switch, or the peer reads ciphertext as plain text.
            pkt.content = UpperEncryptManager.getInstance().encryptSocketMessage(code);
        } else {
            pkt.content = code; // 明文发送
        }
        Gson gson = new Gson();
        return gson.toJson(pkt, CommonPacket.class);
    }

    public String constructPacket(int cmdId, CloneProtDataDefine.QuavaLixFinalResult finalResult) {
        // Sends the result string of the QuavaLix final result as the content; finalResult itself
        // must not be null.
        return constructPacket(cmdId, finalResult.result);
    }

    /**
     * 构造握手结果的Packet
     */
    public String constructShankHandResultPacket(int ackShakeHandOld,
        CloneProtDataDefine.ClientInfo selfClientInfo, CloneProtDataDefine.ShakehandInfo shakehandInfo,
        int validType) {
        // Reply to a received handshake. It fills the same fields as constructShankeHandPacket,
        // but takes the app data from DataCache's new app info, takes the QuavaLix flag and
        // upgrade result from the given ShakehandInfo, and sends a fixed content.
        ShakeHandPacket packet = new ShakeHandPacket();
        packet.cmd = ackShakeHandOld;
        packet.version = PROTOCOL_VERSION;

        packet.encrypt = PROTOCOL_ENRYPT_TYPE; // 不加密
        packet.appId = deviceType2AppId(selfClientInfo.getDeviceType());
        packet.name = selfClientInfo.getName();
        packet.photoId = selfClientInfo.getPhotoId();

        packet.content = "1011"; // 成功

        CloneProtDataDefine.PhoneCloneAppInfo appInfo = DataCache.getInstance().getNewAppInfo();
        packet.versioncode = appInfo.getVerCode();
        packet.versionname = appInfo.getVerName();
        packet.apksize = appInfo.getApkSize();
        packet.md5 = appInfo.getMd5();
        packet.sha256 = appInfo.getSha256();
        packet.deviceModel = Build.MODEL;
        packet.deviceTypeName = OsVersionUtils.getPhoneShowName();
        packet.deviceSoftName = OsVersionUtils.getOsShowVersionName();
        packet.osver = Build.VERSION.RELEASE;

        packet.isSupportArk = ArkHelper.isArkSupported();
        packet.arkVersion = ArkHelper.getArkVersion();
        packet.arkMinVersion = ArkHelper.getArkMinVersion();
        packet.sdkVer = Build.VERSION.SDK;
        packet.isSupportQuavaLix = shakehandInfo.selfisSupportQuavaLix;

        packet.upgradeResult = shakehandInfo.upgradeResut;

        packet.newprotVersion = UiUtil.getProtVersion();
        packet.session = shakehandInfo.session;
        packet.isSupportSocketAck = true;
        packet.packagename = BackupAppManager.getInstance().getApplication().getPackageName();
        // A caller value of 2 is answered with 1 (VALID_TYPE - 1), and any other value with 2,
        // which is what constructShankeHandPacket always sends. A peer that sent 2 therefore gets
        // 1 back.
        if (validType == 2) {
            packet.validType = VALID_TYPE - 1;
        } else {
            packet.validType = VALID_TYPE;
        }

        Gson gson = new Gson();
        String para = gson.toJson(packet, ShakeHandPacket.class);

        // 加密加持种子需要加密
        if (UpperEncryptManager.getInstance().isPbkdf2Switch()) {
            // With the PBKDF2 switch on, the whole handshake JSON becomes the content of a
            // CommonPacket under the same command number, which constructPacket hashes and, for
            // numbers isEncryptPacket accepts, encrypts. Otherwise the bare JSON is sent, and
            // parseShakeHandPacket on the peer returns it unchanged.
            return constructPacket(ackShakeHandOld, para);
        }

        return para;
    }

    public String constructShankeHandPacket(int cmdId,
            CloneProtDataDefine.ClientInfo selfClientInfo, ShakeHandContent shakeHandContent) {
        // Opening handshake. It is built from DataCache's old app info, the caller's content,
        // session and salts, and this device's build, Ark and QuavaLix data. upgradeResult is a
        // fixed string, and validType is always VALID_TYPE. Fields left null, such as authHashNew
        // when it is never set, are omitted by Gson's defaults.
        ShakeHandPacket packet = new ShakeHandPacket();
        packet.cmd = cmdId;
        packet.version = PROTOCOL_VERSION;

        packet.encrypt = PROTOCOL_ENRYPT_TYPE; // 不加密

        packet.appId = deviceType2AppId(selfClientInfo.getDeviceType());
        packet.name = selfClientInfo.getName();
        packet.photoId = selfClientInfo.getPhotoId();

        packet.content = shakeHandContent.getContent();
        CloneProtDataDefine.PhoneCloneAppInfo appInfo = DataCache.getInstance().getOldAppInfo();
        packet.versioncode = appInfo.getVerCode();
        packet.versionname = appInfo.getVerName();
        packet.apksize = appInfo.getApkSize();
        packet.md5 = appInfo.getMd5();
        packet.sha256 = appInfo.getSha256();
        packet.deviceModel = Build.MODEL;
        packet.deviceTypeName = OsVersionUtils.getPhoneShowName();
        packet.deviceSoftName = OsVersionUtils.getOsShowVersionName();
        packet.osver = Build.VERSION.RELEASE;
        packet.isSupportArk = ArkHelper.isArkSupported();
        packet.arkVersion = ArkHelper.getArkVersion();
        packet.arkMinVersion = ArkHelper.getArkMinVersion();
        packet.sdkVer = Build.VERSION.SDK;

        packet.isSupportQuavaLix = String.valueOf(QuavaLixManager.isSupportSync()); // 是否支持应用同步
        packet.upgradeResult = "unknow";

        packet.newprotVersion = UiUtil.getProtVersion();
        packet.session = shakeHandContent.getCloneSession();
        packet.isSupportSocketAck = true;
        packet.ftpSalt = shakeHandContent.getFtpSalt();
        packet.packagename = BackupAppManager.getInstance().getApplication().getPackageName();
        packet.isSupportSenderAuth = true;
        packet.authSalt = shakeHandContent.getAuthSalt();
        packet.authHash = shakeHandContent.getAuthHash();
        packet.authHashNew = shakeHandContent.getAuthHashNew();
        packet.validType = VALID_TYPE;
        Gson gson = new Gson();
        String para = gson.toJson(packet, ShakeHandPacket.class);

        // 加密加持种子需要加密
        if (UpperEncryptManager.getInstance().isPbkdf2Switch()) {
            return constructPacket(cmdId, para);
        }

        return para;
    }

    /**
     * 解密收到的数据包内容，无需加密或未开启加密时返回原内容
     */
    public String decryptSocketMessage(CommonPacket packet) {
        // The command number of the same packet decides the path, so a packet whose command is
        // plain keeps its content exactly as received.
        String content = packet.content;
        return isEncryptPacket(packet.cmd) && UpperEncryptManager.getInstance().isPbkdf2Switch()
                ? UpperEncryptManager.getInstance().decryptSocketMessage(content) : content;
    }

    /**
     * 解析shankhand的传来的packet
     *
     * @return validatedContent
     */
    public String parseShakeHandPacket(String data) {
        // With encryption off, handshake data arrives as bare ShakeHandPacket JSON and is returned
        // as is.
        if (!UpperEncryptManager.getInstance().isPbkdf2Switch()) {
            return data;
        }

        Gson gson = new Gson();
        CommonPacket pkt = null;
        try {
            // Gson returns null for empty input and throws JsonSyntaxException on malformed JSON.
            // Both cases give the empty string, which is this method's failure result.
            pkt = gson.fromJson(data, CommonPacket.class);
            if (pkt == null) {
                Logger2.error(TAG, "Packet is null.");
                return "";
            }
        } catch (JsonSyntaxException e) {
            Logger2.error(TAG, "parseShakeHandPacket parse Json error");
            return "";
        }

        // Only the two new handshake commands are unwrapped. Any other command, including the old
        // handshake, returns the original wrapper JSON unchanged.
        if (pkt.cmd == CmdID.SHAKE_HAND || pkt.cmd == CmdID.ACK_SHAKE_HAND) {
            // 先判断密钥是否协商完
            if (!isBelbeLorAuthSuccess(pkt)) {
                // Both handshake commands are in the encrypted range, so this refuses the packet
                // when the socket encryption keys cannot be used yet.
                Logger2.error(TAG, "[BelbeLor] auth fail, refuse process this message");
                return "";
            }
            String packetStr = UpperEncryptManager.getInstance().decryptSocketMessage(pkt.content);
            // 校验消息的合法性
            if (validSocketMessage(pkt, packetStr)) {
                // The authCode is checked against the decrypted text, matching how constructPacket
                // computed it on the sending side.
                return packetStr;
            } else {
                Logger2.error(TAG, "valid shake hand packet error");
                return "";
            }
        }
        return data;
    }

    public void setBothSupportSocketAck(ShakeHandPacket shakeHandPacket) {
        // This side always advertises true, so the stored flag ends up true exactly when the
        // peer's handshake said so.
        isBothSupportSocketAck = shakeHandPacket.isSupportSocketAck;
    }

    /**
     * Takes the FTP port and salt the peer's capacity info carries.
     */
    public void setFtpInfo(CapacityInfo info) {
        // Overwrites any earlier values; the port and salt are kept for later use by subclasses.
        mFtpPort = info.getFtpPort();
        mFtpSalt = info.getFtpSalt();
    }

    public void sendData(CmdData data) {
        // With no socket set, the data is dropped without error, and an entry that sendData
        // already queued stays in the waiting list.
        if (mSocket != null) {
            mSocket.sendPacket(data);
        }
    }

    /**
     * Single entry point for the waiting list. ADD appends data, REMOVEFIRST removes and returns
     * the oldest entry or null when the list is empty, and CLEAR empties the list; any other type
     * only logs. Every type except REMOVEFIRST returns null, and ADD accepts duplicates and null.
     */
    public CmdData operDataWaitingSend(int type, CmdData data) {
        synchronized (LOCK) {
            CmdData cmd = null;
            switch (type) {
                case DATASEND_ADD:
                    mDataWaitingSend.add(data);
                    break;
                case DATASEND_REMOVEFIRST:
                    if (!mDataWaitingSend.isEmpty()) {
                        cmd = mDataWaitingSend.remove(0);
                    }
                    break;
                case DATASEND_CLEAR:
                    mDataWaitingSend.clear();
                    break;
                default:
                    Logger2.info(TAG, "unknown type");
                    break;
            }
            return cmd;
        }
    }

    public List<CmdData> getDataWaitingSendCopy() {
        synchronized (LOCK) {
            // Snapshot taken under the lock, so callers can iterate it while the live list keeps
            // changing.
            List<CmdData> data = new ArrayList<>(INITIAL_CAPACITY);
            data.addAll(mDataWaitingSend);
            return data;
        }
    }

    public void sendData(String request, boolean needBackResponse) {
        // 0: 对端不支持Ack, 1: 需要等待应答, 2: 无需等待应答
        int type = 0;
        // With ack support on both sides, needBackResponse true gives 1 and false gives 2. Without
        // that support the flag is ignored and the type is 0.
        if (isBothSupportSocketAck) {
            type = needBackResponse ? 1 : 2;
        }

        CmdData data = new CmdData(request, type);
        if (type == 1) {
            // 此发送待回复命令缓存
            operDataWaitingSend(DATASEND_ADD, data);
            onSendDataNeedArc(request);
        }
        sendData(data);
    }

    public void sendFile(String filePath, String remoteRelativePath) {
        // Type 2 is the value sendData uses when no reply is awaited, so files are never queued.
        // The payload is the local path, and the response field carries the remote relative path.
        CmdData data = new CmdData(filePath, 2);
        // 发送文件需要远端路径
        data.setResponse(remoteRelativePath);
        sendData(data);
    }

    /**
     * 记录需要等待对端应答的命令号
     *
     */
    private void onSendDataNeedArc(String request) {
        // Only logs the command number. A request that is not CommonPacket JSON, or that parses to
        // null, is logged as command 0 and is still sent by the caller.
        Gson gson = new Gson();
        CommonPacket pkt;
        try {
            pkt = gson.fromJson(request, CommonPacket.class);
        } catch (JsonSyntaxException e) {
            pkt = null;
            Logger2.info(TAG, "sendData: data is not CommonPacket");
        }
        int cmd = pkt == null ? 0 : pkt.cmd;
        Logger2.infoValues(TAG, "send data,wait for receiver response, cmd: ", cmd);
    }

    public void shutdownSocket() {
        if (mSocket != null) {
            // cancel and disconnect are separate SocketBase operations; each wrapper is skipped
            // when no socket is set.
            mSocket.cancel();
        }
    }

    public void disconnectSocket() {
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }

    /**
     * 等待对端回复命令的超时时间。如超过这个时间，则执行发送下一条
     */
    @Override
    public abstract void onSocketOneDataSendTimeout();

    /**
     * Subclasses supply every socket event handler except onSocketOneDataSend, which this class
     * implements to pop the waiting list.
     */
    @Override
    public abstract void onSocketBindFail();

    @Override
    public abstract void onSocketBindSuccess();

    @Override
    public abstract void onSocketClosed();

    @Override
    public abstract void onSocketConnectFailed(String reason);

    @Override
    public abstract void onSocketConnected();

    @Override
    public abstract void onSocketDisConnected(int reason);

    @Override
    public abstract void onSocketRecvData(String data);

    @Override
    public abstract void onSocketRecvHeartBeat();

    /**
     * Removes only the oldest waiting entry, so each completed send is matched to commands in the
     * order they were queued. With nothing queued, the call does nothing.
     */
    @Override
    public void onSocketOneDataSend() {
        // 删除该发送命令ID
        operDataWaitingSend(DATASEND_REMOVEFIRST, null);
    }

    /**
     * 构造旧协议的握手包
     *
     */
    public String constructOldShankeHandPacket(int ackShakeHandOld) {
        // Old-protocol handshake, never wrapped or encrypted here. encrypt carries the local flags
        // for negotiation, and authCode hashes the command, the fixed package name, the flags and
        // the salts list text. For example, command 10002, flags 1 and salts [a, b] hash
        // "10002ANDROID1[a, b]".
        ShakeHandPacket packet = new ShakeHandPacket();
        packet.encrypt = UpperEncryptManager.getInstance().getSelfFlags(); // 和对端开始协商加密传输数据信息
        packet.cmd = ackShakeHandOld;
        packet.packagename = "ANDROID";

        ArrayList<String> salts = UpperEncryptManager.getInstance().getSalts();
        // Copies the manager's salts into the packet's own list, which starts empty, so the hashed
        // text lists exactly these salts.
        packet.salts.addAll(salts);
        String strKey = ackShakeHandOld + packet.packagename + packet.encrypt + packet.salts.toString();
        packet.authCode = UpperEncryptManager.getInstance().hashWithKey(strKey);
        Gson gson = new Gson();
        return gson.toJson(packet, ShakeHandPacket.class);
    }

    /**
     * Inverse of deviceType2AppId for 0 to 2. A null or any other id gives -1.
     */
    public static int appId2DeviceType(String appId) {
        if (APPID_ANDROID_PHONE_HUAWEI.equals(appId)) {
            return 0;
        } else if (APPID_ANDROID_PHONE_NOT_HUAWEI.equals(appId)) {
            return 1;
        } else if (APPID_IPHONE.equals(appId)) {
            return 2;
        } else {
            Logger2.info(TAG, "device type unknown");
            return -1;
        }
    }

    /**
     * Any type outside 0 to 2 becomes UNKNOWN, which appId2DeviceType maps back to -1, so only 0,
     * 1, 2 and -1 survive a round trip.
     */
    private String deviceType2AppId(int deviceType) {
        String id;

        switch (deviceType) {
            case 0: // ANDROID_PHONE_HUAWEI
                id = APPID_ANDROID_PHONE_HUAWEI;
                break;
            case 1: // ANDROID_PHONE_NOT_HUAWEI
                id = APPID_ANDROID_PHONE_NOT_HUAWEI;
                break;
            case 2: // IPHONE
                id = APPID_IPHONE;
                break;
            default:
                id = APPID_UNKNOWN;
                break;
        }

        return id;
    }

    /**
     * 判断当前cmd是否需要加密链接下传送
     *
     * @return true :即需要加密，false :为明文传送
     */
    private boolean isEncryptPacket(int cmd) {
        // 10001 and 10003 sit above the 10000 threshold but stay plain. Every command below 10000,
        // such as 1001 to 1004, is plain too.
        if (cmd == CmdID.SHAKE_HAND_OLD || cmd == CmdID.PWD_CHECK_INFO) {
            return false;
        }
        return cmd >= NOT_ENCRYPT_CMD_ID_RANGE;
    }

    /**
     * BelbeLor 密钥协商是否成功标识
     *
     * @return true : HI_CHAIN端到端密钥协商成功,false:  HI_CHAIN端到端密钥协商失败
     */
    public boolean isBelbeLorAuthSuccess(CommonPacket packet) {
        // For encrypted commands the answer comes from canUseSocketEncryption. Plain commands
        // always pass, since they are sent before keys are agreed.
        if (isEncryptPacket(packet.cmd)) {
            // 加密数据检查密钥是否可以使用
            return UpperEncryptManager.getInstance().canUseSocketEncryption();
        }

        // 对于裸发数据为true,此时为通信的第一个数据包或者协商密钥阶段
        return true;
    }

    /**
     * 验证Socket传送数据包的合法性
     *
     * @return true ： 数据包合法
     */
    public boolean validSocketMessage(CommonPacket packet, String packetStr) {
        // 收到数据后才能验证
        if (TextUtils.isEmpty(packet.authCode)) {
            // 无授权码时视为非法数据包
            Logger2.error(TAG, "msg auth code is empty, return");
            return false;
        }

        // The checked string is the command number followed by the plain content, the same string
        // constructPacket hashed; for example, 80001 and "{...}" give "80001{...}". A null
        // packetStr becomes the text null in this string.
        String authStr = packet.cmd + packetStr;
        if (!UpperEncryptManager.getInstance().verify(authStr, packet.authCode)) {
            Logger2.error(TAG, "msg auth fail, return");
            return false;
        }

        return true;
    }


    /**
     * JSON shape of both the old and the new handshakes. Gson uses the SerializedName keys where
     * they are given and field names otherwise, and it also reads and writes private fields such
     * as authCode, validType and salts.
     */
    public static class ShakeHandPacket {
        // 版本号
        public int version;

        // 命令号
        public int cmd;

        // 应用标识
        public String appId;

        // 设备名称
        public String name;

        // 设备头像id
        public String photoId;

        // 加密类型
        public int encrypt;

        // 内容
        public String content;

        // 版本号
        public String versioncode;

        public String versionname;

        public String apksize; // apk大小

        @SerializedName("Md5")
        public String md5;

        @SerializedName("Sha256")
        public String sha256;

        @SerializedName("DeviceModel")
        public String deviceModel;

        @SerializedName("DeviceTypeName")
        public String deviceTypeName;

        @SerializedName("DeviceSoftName")
        public String deviceSoftName;

        @SerializedName("Osver")
        public String osver;

        @SerializedName("IsSupportArk")
        public boolean isSupportArk;

        @SerializedName("arkVersion")
        public long arkVersion;

        @SerializedName("arkMinVersion")
        public long arkMinVersion;

        public String sdkVer;

        public String isSupportQuavaLix;

        @SerializedName("UpgradeResult")
        public String upgradeResult; // APK 升级结果

        @SerializedName("NewprotVersion")
        public String newprotVersion;

        public String session;

        public boolean isSupportSocketAck;   // 是否支持收到回复才发送下一条

        public String ftpSalt;

        private String authCode;    // 授权码，用于校验消息的合法性

        /**
         * Read by getValidType on the receiving side; constructShankHandResultPacket answers a
         * value of 2 with 1.
         */
        private int validType;  // 维护信息，用于区别连接的是服务端还是客户端

        private String authHashNew;

        public String packagename;

        /**
         * A packet parsed without a salts key keeps this empty list, because Gson builds the
         * object through the default constructor.
         */
        private ArrayList<String> salts = new ArrayList<>();

        // 是否支持本次克隆数据发送方身份认证
        public boolean isSupportSenderAuth;

        // 给对端客户端提供的加持种子
        public String authSalt;

        // 基于authSalt加持本次克隆发送方的密钥
        public String authHash;

        public void setAuthHashNew(String hashNew) {
            authHashNew = hashNew;
        }

        public void setClonePackageName() {
            // Overwrites packagename with the fixed clone package name, so checkNameIsNull reports
            // false afterwards.
            packagename = CLONE_PACKAGE_NAME;
        }

        public DeviceInfo createDeviceInfo() {
            // The device type comes from appId, so an unknown or missing appId gives type -1.
            return new DeviceInfo(getDeviceType(), name, photoId);
        }

        /**
         * 构造对端握手信息
         *
         * @param selfAppInfo 本机应用信息
         * @param isDataSynced 为true时同时记录对端的升级结果
         * @return 对端握手信息对象
         */
        public CloneProtDataDefine.ShakehandInfo createShakehandInfo(
                CloneProtDataDefine.PhoneCloneAppInfo selfAppInfo, boolean isDataSynced) {
            // Pairs each peer value taken from this packet with the matching local value. The
            // local side comes from selfAppInfo, Build, ArkHelper, OsVersionUtils, QuavaLixManager
            // and UiUtil.
            CloneProtDataDefine.ShakehandInfo shakehandInfo =
                    new CloneProtDataDefine.ShakehandInfo();
            shakehandInfo.selfProtVer = PROTOCOL_VERSION;
            shakehandInfo.anotherProtVer = this.version;
            shakehandInfo.anotherClientInfo = new CloneProtDataDefine.ClientInfo(getDeviceType(),
                    this.name, this.photoId);

            // Compatible only when the peer's version equals PROTOCOL_VERSION, 3. A peer that
            // omitted version parses as 0 and is incompatible.
            shakehandInfo.isCompatible = shakehandInfo.selfProtVer == shakehandInfo.anotherProtVer;

            shakehandInfo.anotherOsver = this.osver;
            shakehandInfo.selfOsver = Build.VERSION.RELEASE;

            shakehandInfo.isAnotherSupportArk = this.isSupportArk;
            shakehandInfo.isSelfSupportArk = ArkHelper.isArkSupported();
            shakehandInfo.anotherArkVersion = this.arkVersion;
            shakehandInfo.selfArkVersion = ArkHelper.getArkVersion();
            shakehandInfo.anotherArkMinVersion = this.arkMinVersion;
            shakehandInfo.selfArkMinVersion = ArkHelper.getArkMinVersion();

            shakehandInfo.anotherversioncode = this.versioncode;
            shakehandInfo.selfversioncode = selfAppInfo.getVerCode();
            shakehandInfo.anotherversionname = this.versionname;
            shakehandInfo.selfversionname = selfAppInfo.getVerName();

            shakehandInfo.anothersdkVer = this.sdkVer;
            shakehandInfo.selfsdkVer = Build.VERSION.SDK;

            shakehandInfo.anotherMd5 = this.md5;
            shakehandInfo.selfMd5 = selfAppInfo.getMd5();
            shakehandInfo.anotherSha256 = this.sha256;
            shakehandInfo.selfSha256 = selfAppInfo.getSha256();
            shakehandInfo.anotherDeviceModel = this.deviceModel;
            shakehandInfo.selfDeviceModel = Build.MODEL;
            shakehandInfo.anotherDeviceTypeName = this.deviceTypeName;
            shakehandInfo.selfDeviceTypeName = OsVersionUtils.getPhoneShowName();
            shakehandInfo.anotherDeviceOsSoftName = this.deviceSoftName;
            shakehandInfo.selfDeviceOsSoftName = OsVersionUtils.getOsShowVersionName();

            shakehandInfo.anotherapksize = this.apksize;
            // The local size goes through String.valueOf, so a null size becomes the text null,
            // while the peer's size is copied as received.
            shakehandInfo.selfapksize = String.valueOf(selfAppInfo.getApkSize());

            shakehandInfo.selfisSupportQuavaLix = String.valueOf(QuavaLixManager.isSupportSync());
            shakehandInfo.anotherisSupportQuavaLix = this.isSupportQuavaLix;

            shakehandInfo.selfNewProtVer = UiUtil.getProtVersion();
            shakehandInfo.anotherNewProtVer = this.newprotVersion;
            shakehandInfo.session = this.session;
            shakehandInfo.ftpSalt = this.ftpSalt;
            shakehandInfo.packagename = this.packagename;
            shakehandInfo.anotherIsSupportSenderAuth = this.isSupportSenderAuth;
            shakehandInfo.authSalt = this.authSalt;
            shakehandInfo.authHash = this.authHash;
            shakehandInfo.setAuthHashNew(this.authHashNew);
            // The peer's upgrade result is taken only when isDataSynced is true; otherwise
            // upgradeResut keeps the value ShakehandInfo starts with.
            if (isDataSynced) {
                shakehandInfo.upgradeResut = this.upgradeResult;
            }
            return shakehandInfo;
        }

        public boolean checkNameIsNull() {
            // True when the parsed packet had no packagename key or an explicit null.
            return packagename == null;
        }

        public boolean checkCmdVal(int cmdVal) {
            return cmdVal == this.cmd;
        }

        public ArrayList<String> getSalts() {
            // Returns the live list and not a copy, so a caller's changes alter this packet.
            return salts;
        }

        public int getDeviceType() {
            return CloneProt.appId2DeviceType(appId);
        }

        public int getValidType() {
            return validType;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getAuthHashNew() {
            return authHashNew;
        }
    }
}
