/*
 * Runs the new-phone side of the clone protocol: it listens for the old phone on a socket server,
 * parses the JSON packets it receives, answers them and reports events to an observer. Socket
 * callbacks and packet handlers do little work themselves; they post inner messages through
 * mInnerMsgSender, and procInnerMsg later sends each message to a procMsg handler that checks
 * mCurState before calling the observer. mCurState moves from normal to reconnecting when the link
 * drops mid-clone or the peer asks to reconnect. It returns to normal on a new connection, moves
 * to a timeout state after 60 seconds without one, and becomes shutdown once the socket closes. A
 * heartbeat detector, a reconnect timer and a map of expected sizes per module or package are
 * shared between the receive path and the message handlers.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import android.os.Build;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarodor.android.clone.action.ActionHelper;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CapacityInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ClientInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CloneDataAppItem;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CloneDataInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CloneDataItem;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfProgress;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfedInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.PhoneCloneAppInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ShakehandInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.SingleAppInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.StorageAvailable;
import com.brarodor.android.clone.cloneprotocol.socket.SocketBase;
import com.brarodor.android.clone.cloneprotocol.socket.SocketServer;
import com.brarodor.android.clone.util.Logger;
import com.brarodor.android.clone.logic.CloneConfig;
import com.brarodor.android.clone.ui.CloneApplication;
import app.prefs.NamedPrefs;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**复制协议中新机一端的逻辑类**/
public class CloneProtNewPhone extends CloneProt implements Runnable
{
	private static final String TAG = "CloneProtocolNewPhone";
	
	/**
	 * Inner message codes posted by socket callbacks, packet handlers, the heartbeat detector and
	 * the reconnect timer, and decoded in procInnerMsg.
	 */
	private static final int INNER_MSG_SOCKET_CONNECTED = 1000;  //收到旧机一端的连接
	private static final int INNER_MSG_SOCKET_DISCONNECTED = 1002; //旧机一端的连接断开
	private static final int INNER_MSG_SOCKET_BINDSUCCESS = 1003; //开始监听
	private static final int INNER_MSG_SOCKET_BINDFAIL = 1004; //监听失败
	private static final int INNER_MSG_SOCKET_CLOSED = 1005; //关闭监听，若socket是关闭的，则新机无法重连

	private static final int INNER_MSG_SOCKET_RECV_RECONNECTREQ = 1006;
	private static final int INNER_MSG_RECV_SHAKEHAND = 1007;
	private static final int INNER_MSG_RECV_APPVER = 1008;
	private static final int INNER_MSG_RECV_CLONEDATA_LIST = 1009;
	private static final int INNER_MSG_RECV_ONE_FILE_TRANSFED = 1011;
	private static final int INNER_MSG_RECV_ONE_FILE_TRANSF_PROGRESS = 1012;
	private static final int INNER_MSG_RECV_ALL_FILE_TRANSFED = 1013;
	private static final int INNER_MSG_RECV_CANCEL_CLONE = 1014;	//旧机一端发起取消复制
	private static final int INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED = 1015;	//新机一端发起取消复制，旧机一端已经收到并确认
	private static final int INNER_MSG_RECV_GETNEWAPK = 1017; //旧机一端通知获取新机的apk版本
	private static final int INNER_MSG_RECV_FTPSERVER_NOTICE = 1018; //旧机一端通知已经开启ftpserver
	private static final int INNER_MSG_RECV_FTPCLIENT_PROGRESS = 1019;
	private static final int INNER_MSG_RECV_ONE_DATAITEM_TRANSF_START = 1020;
	private static final int INNER_MSG_OFFLINE = 1021;
	private static final int INNER_MSG_RECONNECT_TIMEOUT = 1022;
	private static final int INNER_MSG_RECV_ACK_FINAL_UPGRAGE_RESULT = 1023;
	private static final int INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE = 1024; //新机接收到旧机的storage状态查询
	
	/**
	 * 4 GiB, or 4294967296 bytes. When the peer's client type is 2, this size replaces a module's
	 * negative reported size, so progress estimates start from a worst case.
	 */
	private static final long SIZE_4G = 4L*1024*1024*1024;
	
	/**
	 * Values of mCurState. Most procMsg handlers act only in STATE_NORMAL, so messages that arrive
	 * in the other states are dropped.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_RECONECTING = 1;
	private static final int STATE_RECONNECT_TIMEOUT = 2;
	private static final int STATE_SHUTDOWN = 3;
	
	/**
	 * Every socket callback, packet handler, heartbeat death and reconnect timeout goes through
	 * this sender before reaching procInnerMsg; each use is skipped when it is null.
	 */
	final IInnerMsgSender mInnerMsgSender;

	final private ICloneProtNewPhoneObserver mObserver;
	final private ClientInfo mClientInfo;
	final private PhoneCloneAppInfo mAppInfo;
	
	/**
	 * Started on each first or restored connection and stopped on disconnect and after all files
	 * are transferred; any received packet or heartbeat counts as a beat.
	 */
	private MyHeartBeatDetector mHeartBeatDetector = new MyHeartBeatDetector();
	/**
	 * Set when either side starts a cancel; while it is set, a dropped connection is reported as a
	 * disconnect instead of starting a reconnect.
	 */
	private boolean mFlagCanceling;
	/**
	 * Set when the peer sends 20002; a link loss only triggers a reconnect attempt once this is
	 * set.
	 */
	private boolean mFlagSendCapacity;
	private int mCurState;
	/**
	 * Stored by sendCapacityInfo, then sent in the start-clone confirmation and passed to
	 * onCloneStarted; it stays 0 if capacity was never sent.
	 */
	private int mFtpPort;
	/**
	 * Device type derived from the peer's appId during the handshake. Type 2 switches progress
	 * reporting from the peer's progress packets to the estimate in procMsgRecvOneFileTransfed.
	 */
	private int mAnotherClientType;
	/**
	 * Expected byte size per module name or app package name, filled by procStartClone and read
	 * when estimating per-file progress; a repeated key keeps the last size.
	 */
	private HashMap<String, Long> mDataitemSize = new HashMap<String, Long>();
	/**
	 * Non-null only while a reconnect timeout is pending, so startReconnectTimer does nothing
	 * while one is running.
	 */
	private Timer mReconnectTimer;
	
	public CloneProtNewPhone(ICloneProtNewPhoneObserver observer,
			IInnerMsgSender sender, ClientInfo clientInfo, PhoneCloneAppInfo appInfo)
	{
		mObserver = observer;
		mInnerMsgSender = sender;
		mClientInfo = clientInfo;
		mAppInfo = appInfo;
		mCurState = STATE_NORMAL;
	}
	
	/**
	 * Creates the listening server only when no socket exists; procMsgSocketClosed clears mSocket
	 * so a later call can listen again. The state is reset to normal first so that bind results
	 * reach the observer.
	 */
	public void startClient()
	{
		if(null == mSocket) {
			mCurState = STATE_NORMAL;
			mSocket = new SocketServer(48080, this);
			mSocket.run();
		}
	}
	
	/**
	 * Keeps the FTP port for the later start-clone reply before sending the capacity packet.
	 */
	public void sendCapacityInfo(CapacityInfo capacityInfo, int ftpport)
	{
		mFtpPort = ftpport;
		this.sendData(constructPacket(20001, packCapacityInfo(capacityInfo)), true);
		
		ActionHelper.recordCapacitySent();
	}
	
	/**
	 * The flag is set before sending, so a disconnect that follows the cancel is not treated as a
	 * link loss; the peer's 12001 answer is handled by procAckOfCancelClone.
	 */
	public void cancelClone()
	{
		mFlagCanceling = true;
		sendData(constructPacket(12002, ""), true);
	}
	
	/**
	 * When already shut down, the observer is told at once; otherwise the socket is closed and
	 * onShutdown arrives later through onSocketClosed and procMsgSocketClosed.
	 */
	public void shutdown()
	{
		if(STATE_SHUTDOWN == mCurState) {
			if(null != mObserver) {
				mObserver.onShutdown();
			}
		}
		else {
			this.shutdownSocket();
		}
	}
	
	public void getUpgradeApk(int newversion)
	{
		sendData(constructPacket(10005, String.valueOf(newversion)), true);
	}
	
	public void ftpserverNotice(String flag)
	{
		sendData(constructPacket(12021, flag), true);
	}
	
	public void ftpClientProgress(String strProgress)
	{
		sendData(constructPacket(12022, strProgress), false);
	}
	
	/**
	 * Answers the peer's handshake with this phone's protocol version 3 and client details,
	 * together with the info built in procShakeHand.
	 */
	public void shakeHandResult(ShakehandInfo info)
	{
		sendData(constructShankeHandResultPacket(10002, 3, 0,
				mClientInfo.deviceType, mClientInfo.name, mClientInfo.photoId,
				"1011", info), false);
	}
	
	/**
	 * Answer to the peer's storage query (20003), which reaches the observer through
	 * onRecvQueryStorageAvailable; if building the JSON fails, nothing is sent.
	 */
	public void sendStorageAvailableInfo(StorageAvailable storage)
	{
		// 1.构造json串
		JSONObject jsonStorage = new JSONObject();
		try {
			jsonStorage.put("inSD", storage.inSD);
			jsonStorage.put("exSD", storage.exSD);
			// 2.发送query response数据包
			sendData(constructPacket(20004, jsonStorage.toString()), true);
		}
		catch(JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[sendStorageAvailableInfo] catch Exception", e);
		}
	}
	
	public void sendConfirmStartCloneReq()
	{
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("state", 2121);
			jsonObj.put("ftpport", mFtpPort);
		} 
		catch (JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procStartClone] catch Exception", e);
		}
		
		// Sent even when a put above failed, so the payload may lack keys; ftpport is the value
		// saved by sendCapacityInfo, or 0 if none was saved.
		sendData(constructPacket(21002, jsonObj.toString()), true);
	}
	
	/**
	 * Socket callbacks only log and post; the state-dependent work happens later in procInnerMsg.
	 */
	@Override
	public void onSocketConnected()
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketConnected...");
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CONNECTED, 0, null);
		}
	}
	
	/**
	 * Only logged; no inner message is posted, so the state is unchanged.
	 */
	@Override
	public void onSocketConnectFailed(String ip)
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketConnectFailed...");
	}
	
	/**
	 * The reason code travels in arg1, and procMsgSocketDisconnected uses it to decide whether a
	 * reconnect is attempted.
	 */
	@Override
	public void onSocketDisConnected(int reason)
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketDisconnected...");
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_DISCONNECTED, reason, null);
		}
	}
	
	@Override
	public void onSocketBindSuccess()
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketBindSuccess...");
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_BINDSUCCESS, 0, null);
		}
	}
	
	@Override
	public void onSocketBindFail()
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketBindFail...");
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_BINDFAIL, 0, null);
		}
	}
	
	@Override
	public void onSocketClosed()
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "SocketClosed...");
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CLOSED, 0, null);
		}
	}
	
	/**
	 * Any non-empty packet counts as a heartbeat. The common parser runs first and declines cmd
	 * 10001, which the handshake parser then takes; text that neither parser can read as JSON is
	 * logged as invalid.
	 */
	@Override
	public void onSocketRecvData(String recvData)
	{
		//套接字收到数据
		if(null == recvData || recvData.isEmpty())
			return;
		
		mHeartBeatDetector.onBeat();
		if(onReceiverCommonPacket(recvData)) {
			//do nothing here
		}
		else if(onReceiverShakehandPacket(recvData)) {
			return;
		}
		else {
			if(Logger.isWarnEnabled())
				Logger.warn(TAG, "[onSocketRecvData] recv invalid data: " + recvData);
		}
	}
	
	@Override
	public void onSocketRecvHeartBeat()
	{
		mHeartBeatDetector.onBeat();
	}

	@Override
	public void onSocketRecvReconnectReq()
	{
		if(Logger.isInfoEnabled())
			Logger.info(TAG, "onSocketRecvReconnectReq...");

		if (null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_RECV_RECONNECTREQ, 0, null);
		}
	}
	
	/**
	 * Returns true whenever the text parses as a handshake packet, even if its cmd is not 10001,
	 * in which case it is only logged; false means the JSON could not be parsed.
	 */
	private boolean onReceiverShakehandPacket(String recvPacket)
	{
		Gson gson = new Gson();
		
		try 
		{
			ShakeHandPacket packet = gson.fromJson(recvPacket, ShakeHandPacket.class);
			
			if (10001 == packet.cmd) {
				procShakeHand(packet);
			}
			else {
				if(Logger.isWarnEnabled())
					Logger.warn(TAG, "[onReceiverShakehandPacket] recv unknown data: " + recvPacket);
			}
			
			return true;
		}
		catch(JsonParseException e)
		{
			//转换错误不理它
		}
		
		return false;
	}
	
	/**
	 * Returns false both for handshake packets (cmd 10001) and for unparsable text, so the caller
	 * then tries the handshake parser; every other parsed cmd, known or not, returns true.
	 */
	private boolean onReceiverCommonPacket(String recvPacket)
	{
		Gson gson = new Gson();
		try 
		{
			CommonPacket packet = gson.fromJson(recvPacket, CommonPacket.class);
			if (10001 == packet.cmd) {
				return false;
			}
			
			if(Logger.isInfoEnabled())
				Logger.info(TAG, "onReceiverCommonPacket: " + recvPacket);
			
			switch(packet.cmd)
			{
			// The peer's heartbeat is answered with 40002.
			case 40001: //心跳
				procHeartBeat();
				break;
				
			// Nothing to do for this cmd; it is the same code this side sends in
			// procAckOfGetNewApk.
			case 10006:
				//不做任何处理
				break;
				
			// Receiving 20002 enables reconnect attempts in procMsgSocketDisconnected.
			case 20002:
				mFlagSendCapacity = true;
				break;
				
			case 21001:  //旧机一端发起开始复制
				procStartClone(packet.content);
				break;
				
			case 12001:
				procAckOfCancelClone();
				break;
				
			case 30001:
				procOneFileTransfed(packet.content);
				break;
				
			case 31001:
				procAllFileTransfed();
				break;
				
			case 12002:
				procCancelClone();
				break;
				
			case 30003:
				procOneFileTransfProgress(packet.content);
				break;
				
			case 10005:
				procAckOfGetNewApk(packet.content);
				break;
				
			case 12021:
				procFtpServerNotice(packet.content);
				break;
				
			case 12022:
				procFtpClientProgress(packet.content);
				break;
				
			case 30004:
				procOneDataItemTransfStart(packet.content);
				break;
				
			case 12023:
				procAckFinalUpgradeResult(packet.content);
				break;
				
			case 20003:
				procQueryStorageAvailable();
				break;

			default:
				if(Logger.isWarnEnabled())
					Logger.warn(TAG, "[onReceiverCommonPacket] recv unknown data: " + recvPacket);
				break;
			}
			
			return true;
		}
		catch(JsonParseException e)
		{
			//转换错误不理它
		}
		
		return false;
	}

	/**
	 * Expects a JSON object with a module string. A missing key or bad JSON is logged, and nothing
	 * is posted.
	 */
	private void procOneDataItemTransfStart(final String content)
	{
		JSONObject jsonObj;
		try 
		{
			jsonObj = new JSONObject(content);
			String strModule = jsonObj.getString("module");
			
			if(null != mInnerMsgSender) {
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ONE_DATAITEM_TRANSF_START, 0, strModule);
			}
		} 
		catch (JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procOneDataItemTransfStart] catch Exception", e);
		}
	}
	
	private void procFtpServerNotice(final String strContent)
	{
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_FTPSERVER_NOTICE, 0, strContent);
		}
	}
	
	private void procFtpClientProgress(final String strProgress)
	{
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_FTPCLIENT_PROGRESS, 0, strProgress);
		}
	}
	
	private void procAckFinalUpgradeResult(final String strContent)
	{
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ACK_FINAL_UPGRAGE_RESULT, 0, strContent);
		}
	}
	
	/**
	 * Acknowledges with 10006 before posting, so the ack is sent even if the state later blocks
	 * the observer call.
	 */
	private void procAckOfGetNewApk(final String content)
	{
		//发送应答包
		sendData(constructPacket(10006, ""), true);
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_GETNEWAPK, 0, content);
		}
	}
	
	/**
	 * For peer type 2, progress packets are ignored here because that peer's progress is estimated
	 * per completed file instead. totalSize and uploaded are required, and module is optional.
	 */
	private void procOneFileTransfProgress(final String content)
	{
		if(2 == mAnotherClientType) {
			//该类型客户端的进度在procMsgRecvOneFileTransfed中计算
			return;
		}
		
		OneFileTransfProgress fileTransfProgress = new OneFileTransfProgress();
		try {
			JSONObject jsonObj = new JSONObject(content);
			fileTransfProgress.byteTotal = jsonObj.getLong("totalSize");
			fileTransfProgress.byteTrasnfed = jsonObj.getLong("uploaded");
			if(jsonObj.has("module")) {
				fileTransfProgress.modulename = jsonObj.getString("module");
			}
		
			if(null != mInnerMsgSender) {
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ONE_FILE_TRANSF_PROGRESS, 0, fileTransfProgress);
			}
		}
		catch(JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procOneFileTransfProgress] catch Exception", e);
		}	
	}
	
	/**
	 * Copies the peer's fields next to this phone's values; isCompatible holds only when the
	 * peer's protocol version equals 3. The peer's client type is stored for later progress
	 * handling, and mBothSupportSocketAck is taken from the packet.
	 */
	private void procShakeHand(ShakeHandPacket packet)
	{
		mBothSupportSocketAck = packet.isSupportSocketAck;
		
		ShakehandInfo info = new ShakehandInfo();
		info.selfProtVer = 3;
		info.anotherProtVer = packet.version;
		info.anotherClientInfo = new ClientInfo(appId2DeviceType(packet.appId), packet.name, packet.photoId);
		info.isCompatible = (info.selfProtVer == info.anotherProtVer);
		info.anotherOsver = packet.Osver;
		info.selfOsver = Build.VERSION.RELEASE;
		info.anotherversioncode = packet.versioncode;
		info.selfversioncode = String.valueOf(mAppInfo.verCode);
		info.anotherversionname = packet.versionname;
		info.selfversionname = mAppInfo.verName;
		info.anothersdkVer = packet.sdkVer;
		info.selfsdkVer = Build.VERSION.SDK;
		info.anotherMd5 = packet.Md5;
		info.selfMd5 = mAppInfo.md5;
		info.anotherDeviceModel = packet.DeviceModel;
		info.selfDeviceModel = Build.MODEL;
		info.anotherapksize = packet.apksize;
		info.selfapksize = String.valueOf(mAppInfo.apkSize);
		info.selfisSupportQuavaLix = String.valueOf(CloneConfig.supportQuavaLix);
		info.anotherisSupportQuavaLix = packet.isSupportQuavaLix;
		info.selfNewProtVer = CloneConfig.newProtVersion;
		info.anotherNewProtVer = packet.NewprotVersion;
		info.session = packet.session;
		mAnotherClientType = appId2DeviceType(packet.appId);
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_SHAKEHAND, 0, info);
		}
	}
	
	private void procHeartBeat()
	{
		mHeartBeatDetector.onBeat();
		sendData(constructPacket(40002, ""), false);
	}
	
	private void procAckOfCancelClone()
	{
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED, 0, null);
		}
	}
	
	private void procCancelClone()
	{
		//发送应答包
		this.sendData(this.constructPacket(12001, ""), true);
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE, 0, null);
		}
	}
	
	/**
	 * The detector is stopped before acking with 31002, so a peer that falls silent after the
	 * transfer does not produce an offline event.
	 */
	private void procAllFileTransfed()
	{
		//停止心跳及时检测
		mHeartBeatDetector.stop();
		
		//发送应答包
		sendData(constructPacket(31002, ""), true);
		
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ALL_FILE_TRANSFED, 0, null);
		}
	}
	
	/**
	 * Acks with 30002 before parsing, so the ack goes out even when the content is malformed. A
	 * result of 1 marks the file successful and a state of 1 marks its module complete; any
	 * missing key drops the whole notice.
	 */
	private void procOneFileTransfed(final String content)
	{
		sendData(constructPacket(30002, ""), false);
		
		OneFileTransfedInfo info = new OneFileTransfedInfo();
		try {
			JSONObject jsonObj = new JSONObject(content);
			info.module = jsonObj.getString("module");
			info.ftpPath = jsonObj.getString("filepath");
			info.isSuccess = (1 == jsonObj.getInt("result"));
			info.total = jsonObj.getInt("total");
			info.successCount = jsonObj.getInt("success");
			info.failCount = jsonObj.getInt("fail");
			
			info.isModuleCompleted = (1 == jsonObj.getInt("state"));
			
			if(null != mInnerMsgSender) {
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ONE_FILE_TRANSFED, 0, info);
			}
		} catch (JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procOneFileTransfed] catch Exception", e);
		}
	}

	/**
	 * Module entries are name#type#count#size, and app entries are
	 * appName#package#hasData#hasApk#apkSize with an optional sixth field for data size. Entries
	 * with too few fields are skipped, but a non-numeric number aborts the whole list and nothing
	 * is posted, though sizes already stored in mDataitemSize stay.
	 */
	private void procStartClone(final String content)
	{
		CloneDataInfo cloneDataInfo = new CloneDataInfo();
		
		try {
			JSONObject jsonObj = new JSONObject(content);
			
			JSONArray moduleList = jsonObj.getJSONArray("module");
			int count = moduleList.length();
			for(int i = 0; i < count; ++i) {
				String item = moduleList.getString(i);
				String[] parts = item.split("#");
				if(parts.length < 4) {
					if(Logger.isWarnEnabled())
						Logger.warn(TAG, "[procStartClone] invalid module item: " + item);
					continue;
				}
				
				CloneDataItem cloneDtItem = new CloneDataItem();
				cloneDtItem.moduleName = parts[0];
				// For example, a#1#120#45000 gives type 1, 120 items and 45000 bytes.
				cloneDtItem.moduleType = Integer.valueOf(parts[1]);
				cloneDtItem.count = Integer.valueOf(parts[2]);
				cloneDtItem.size = Long.valueOf(parts[3]);
				// A negative size is replaced only for peer type 2; for other peers it is kept as
				// sent.
				if(cloneDtItem.size < 0) {
					//先按照最坏的情况来处理,假定它们大小有4G
					if(2 == mAnotherClientType) {
						cloneDtItem.size = SIZE_4G;
					}
				}				
				cloneDataInfo.modulesInfo.add(cloneDtItem);
				
				mDataitemSize.put(cloneDtItem.moduleName, Long.valueOf(cloneDtItem.size));
			}
			
			if(jsonObj.has("App")) {
				JSONArray appList = jsonObj.getJSONArray("App");
				count = appList.length();
				for(int i = 0; i < count; ++i) {
					String item = appList.getString(i);
					String[] parts = item.split("#");
					if(parts.length < 5) {
						if(Logger.isWarnEnabled())
							Logger.warn(TAG, "[procStartClone] invalid app item: " + item);
						continue;
					}
					
					CloneDataAppItem appDtItem = new CloneDataAppItem();
					appDtItem.appName = parts[0];
					appDtItem.pkgName = parts[1];
					// Boolean.valueOf yields true only for the text true, ignoring case; any other
					// text gives false.
					appDtItem.hasData = Boolean.valueOf(parts[2]);
					appDtItem.hasApk = Boolean.valueOf(parts[3]);
					appDtItem.apkSize = Long.valueOf(parts[4]);
					if(parts.length >= 6) {
						appDtItem.dataSize = Long.valueOf(parts[5]);
					}
					cloneDataInfo.appsInfo.add(appDtItem);
					
					// The size used for app progress is apk plus data; with only five fields,
					// dataSize keeps the value the new item starts with.
					mDataitemSize.put(appDtItem.pkgName, Long.valueOf(appDtItem.apkSize+appDtItem.dataSize));
				}
			}
			
			if(null != mInnerMsgSender) {
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CLONEDATA_LIST, 0, cloneDataInfo);
			}
		} catch (JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procStartClone] catch Exception", e);
		} catch (NumberFormatException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[procStartClone] catch Exception", e);
		}
	}
	

	/**
	 * Builds the app version JSON from mAppInfo; the string is returned even if a put failed.
	 */
	private String packAppVersionInfo()
	{	
		JSONObject jsonAppRoot = new JSONObject();
		try {
		    jsonAppRoot.put("versionCode", mAppInfo.verCode);
		    jsonAppRoot.put("versionName", mAppInfo.verName);
		    jsonAppRoot.put("ApkSize", mAppInfo.apkSize);
		    jsonAppRoot.put("Md5", mAppInfo.md5);
		}
		catch(JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[packAppVersionInfo] catch Exception", e);
		}
		
		return jsonAppRoot.toString();
	}
	
	private void procQueryStorageAvailable()
	{
		if(null != mInnerMsgSender) {
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE, 0, null);
		}
	}
	
	/**
	 * Installed apps are packed as package#versionCode#versionName strings, and the builder is
	 * emptied after each entry so entries do not run together.
	 */
	private String packCapacityInfo(final CapacityInfo capacityInfo)
	{
		JSONObject jsonCapacityRoot = new JSONObject();
		
		try {
			jsonCapacityRoot.put("androidSDK", capacityInfo.androidSDKVer);
			jsonCapacityRoot.put("APPDataFlag", capacityInfo.appDataFlag);
	
			jsonCapacityRoot.put("exSD", capacityInfo.exSD);
			jsonCapacityRoot.put("inSD", capacityInfo.inSD);
			
			JSONArray jsonAry = new JSONArray();
			StringBuilder sBuilder = new StringBuilder();
			for(SingleAppInfo item : capacityInfo.installedApp) {
				sBuilder.append(item.pkgName).append("#").append(item.verCode).append("#").append(item.verName);
				jsonAry.put(sBuilder.toString());
				sBuilder.delete(0, sBuilder.length());
			}
			jsonCapacityRoot.put("InstaledlAPP", jsonAry);
			
			jsonAry = new JSONArray();
			for(String item : capacityInfo.supportModule) {
				jsonAry.put(item);
			}
			jsonCapacityRoot.put("supportModule", jsonAry);
		} catch (JSONException e) {
			if(Logger.isExceptionEnabled())
				Logger.error(TAG, "[packCapacityInfo] catch Exception", e);
		}
		
		return jsonCapacityRoot.toString();
	}
	
	/**
	 * The new phone never asks for heartbeats, so askHeadBeat is empty; the detector only waits
	 * for beats and, on death, stops itself and posts an offline message.
	 */
	private class MyHeartBeatDetector extends HeartBeatDetector
	{
		@Override
		protected void onDeath()
		{
			this.stop();
			
			if(null != mInnerMsgSender) {
				mInnerMsgSender.sendInnerMsg(INNER_MSG_OFFLINE, 0, null);
			}
		}

		@Override
		protected void askHeadBeat() {}
	}
	
	@Override
	public void run()
	{
		this.startClient();
	}
	
	/**
	 * Schedules one timeout after 60 seconds. The task runs on the Timer's thread, clears the
	 * timer and posts a reconnect-timeout message, which only acts if the state is still
	 * reconnecting.
	 */
	private void startReconnectTimer()
	{
		if(null == mReconnectTimer) {
			mReconnectTimer = new Timer();
			mReconnectTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					stopReconnectTimer();
					if(null != mInnerMsgSender) {
						mInnerMsgSender.sendInnerMsg(INNER_MSG_RECONNECT_TIMEOUT, 0, null);
					}
				}
			}, 60 * 1000L);
		}
	}
	
	/**
	 * Cancels any pending timeout and clears the field so a new timer can be started; it does
	 * nothing when no timer is pending.
	 */
	final void stopReconnectTimer()
	{
		if(null != mReconnectTimer) {
			this.mReconnectTimer.cancel();
			this.mReconnectTimer = null;
		}
	}

	/**
	 * Runs each posted inner message; the cast in each case relies on the obj type posted for that
	 * code. Unknown codes are ignored.
	 */
	public void procInnerMsg(Message msg)
	{
		switch(msg.what)
		{
		case INNER_MSG_SOCKET_CONNECTED:
			procMsgSocketConnected();
			break;
			
		case INNER_MSG_SOCKET_DISCONNECTED:
			procMsgSocketDisconnected(msg.arg1);
			break;
			
		case INNER_MSG_SOCKET_BINDSUCCESS:
			procMsgSocketBindSuccess();
			break;
			
		case INNER_MSG_SOCKET_BINDFAIL:
			procMsgSocketBindFail();
			break;
			
		case INNER_MSG_SOCKET_CLOSED:
			procMsgSocketClosed();
			break;
			
		case INNER_MSG_SOCKET_RECV_RECONNECTREQ:
			procMsgSocketRecvReconnectReq();
			break;
			
		case INNER_MSG_RECV_SHAKEHAND:
			procMsgRecvShakehand((ShakehandInfo)msg.obj);
			break;
			
		case INNER_MSG_RECV_CLONEDATA_LIST:
			procMsgRecvCloneDataList((CloneDataInfo)msg.obj);
			break;
			
		case INNER_MSG_RECV_ONE_FILE_TRANSFED:
			procMsgRecvOneFileTransfed((OneFileTransfedInfo)msg.obj);
			break;
			
		case INNER_MSG_RECV_ONE_FILE_TRANSF_PROGRESS:
			procMsgRecvOneFileTransfProgress((OneFileTransfProgress)msg.obj);
			break;
			
		case INNER_MSG_RECV_ALL_FILE_TRANSFED:
			procMsgRecvAllFileTransfed();
			break;
			
		case INNER_MSG_RECV_CANCEL_CLONE:
			procMsgRecvCancelClone();
			break;
			
		case INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED:
			procMsgRecvCancelCloneConfirmed();
			break;
			
		case INNER_MSG_RECV_GETNEWAPK:
			procMsgRecvGetNewApk((String)msg.obj);
			break;
			
		case INNER_MSG_RECV_FTPSERVER_NOTICE:
			procMsgRecvFtpServerNotice((String)msg.obj);
			break;
			
		case INNER_MSG_RECV_FTPCLIENT_PROGRESS:
			procMsgRecvAckFtpClientProgress((String)msg.obj);
			break;
			
		case INNER_MSG_RECV_ONE_DATAITEM_TRANSF_START:
			procMsgRecvOneDataItemTransfStart((String)msg.obj);
			break;
			
		case INNER_MSG_OFFLINE:
			procMsgOffline();
			break;
			
		case INNER_MSG_RECONNECT_TIMEOUT:
			procMsgReconnectTimeout();
			break;
			
		case INNER_MSG_RECV_ACK_FINAL_UPGRAGE_RESULT:
			procMsgRecvAckFinalUpgrageResult((String)msg.obj);
			break;
			
		case INNER_MSG_RECV_QUERY_STORAGE_AVAILABLE:
			procMsgRecvQueryStorageAvailable();
			break;
		}//end switch
	}
	
	/**
	 * In the normal state, a first connection stores a random session and starts heartbeat checks;
	 * procMsgRecvShakehand later replaces that session with the peer's. A connection during
	 * reconnecting restores the normal state and resends a copy of the queued data. After a
	 * reconnect timeout, any new connection is dropped.
	 */
	private void procMsgSocketConnected()
	{
		if(STATE_NORMAL == mCurState) {
			//第一次连上时，计算出一个随机数作为session
			String session = StringUtil.randomString();
			new NamedPrefs(CloneApplication.getInstance(), "deviceInfo").putString("cloneSession", session);
			
			//启动心跳检测
			mHeartBeatDetector.start();
		}
		else if(STATE_RECONECTING == mCurState) {
			stopReconnectTimer();
			
			//新机一端断线重连已经成功连上
			mCurState = STATE_NORMAL;
			if(Logger.isInfoEnabled())
				Logger.info(TAG, "mReconnecting...success");
			
			//需把等待发送的数据发送出去
			for(SocketBase.CmdDataUnit unit : this.getDataWaitingSendCopy()) {
				sendData(unit);
			}

			//启动心跳检测
			mHeartBeatDetector.start();
			
			if(null != mObserver) {
				mObserver.onReconnectSucceeded();
			}
		}
		else if(STATE_RECONNECT_TIMEOUT == mCurState) {
			disconnectSocket();
		}
	}
	
	/**
	 * Only acts in the normal state. A non-zero reason, with no cancel in progress and 20002
	 * received, starts reconnecting with a 60 second limit; otherwise the observer is told of the
	 * disconnect and queued data is discarded.
	 */
	private void procMsgSocketDisconnected(int origin)
	{
		if(STATE_NORMAL == mCurState) {
			mHeartBeatDetector.stop();
			
			if(0 != origin && !mFlagCanceling && mFlagSendCapacity) {
				//尝试重连
				this.mCurState = STATE_RECONECTING;
				startReconnectTimer();
				
				if(null != mObserver)
					mObserver.onReconnectStart();
			}
			else {
				if(null != mObserver)
					mObserver.onClientDisconnected();
				
				clearDataWaitingSend();
			}
		}
	}
	
	private void procMsgSocketBindSuccess()
	{
		if((STATE_NORMAL == mCurState) && (null != mObserver))
			mObserver.onCreateClientSuccess();
	}
	
	private void procMsgSocketBindFail()
	{
		if((STATE_NORMAL == mCurState) && (null != mObserver))
			mObserver.onCreateClientFailed();
	}
	
	/**
	 * Clears mSocket so startClient can listen again, and makes the state shutdown. When an
	 * observer is set, the 3 second sleep runs on the thread calling procInnerMsg before
	 * onShutdown.
	 */
	private void procMsgSocketClosed()
	{
		mSocket = null;
		if(STATE_RECONECTING == mCurState) {
			stopReconnectTimer();
		}
		
		mCurState = STATE_SHUTDOWN;
		if(null != mObserver) {
			try {
				Thread.sleep(3*1000);
			} catch (InterruptedException e) {
				// do nothing
			}
			
			mObserver.onShutdown();
		}
	}
	
	/**
	 * A peer request moves a normal session into reconnecting and starts the timeout, as a link
	 * loss does, but without the cancel and capacity checks.
	 */
	private void procMsgSocketRecvReconnectReq()
	{
		if(STATE_NORMAL == mCurState) {
			startReconnectTimer();
			
			this.mCurState = STATE_RECONECTING;
			if(null != mObserver)
				mObserver.onReconnectStart();
		}
	}
	
	/**
	 * Saves the peer's session and both device models under deviceInfo before passing the info on;
	 * a null info is still forwarded to the observer.
	 */
	private void procMsgRecvShakehand(ShakehandInfo info)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != info) {
				//把session记录到配置文件中
				NamedPrefs ps = new NamedPrefs(CloneApplication.getInstance(), "deviceInfo");
				ps.putString("cloneSession", info.session);

				ps.putString("o_model", info.anotherDeviceModel);
				ps.putString("n_model", info.selfDeviceModel);
			}
			
			if(null != mObserver) {
				mObserver.onShakeHand(info);
			}
		}
	}
	
	/**
	 * Confirms the data list first and then starts the clone with the saved FTP port.
	 */
	private void procMsgRecvCloneDataList(CloneDataInfo info)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver) {
				mObserver.onCloneDataConfirmed(info);
				mObserver.onCloneStarted(this.mFtpPort);
			}
		}
	}
	
	/**
	 * For peer type 2, each file notice becomes an estimated progress event. The module's expected
	 * size is split evenly by file count, and the completing file takes the remainder. For 1000
	 * bytes and 3 files, tmpOne is 333, each earlier file reports 333, and the last reports 1000 -
	 * 333*2 = 334, so the sum is 1000. No estimate is made when the size is unknown or not
	 * positive, or the total is not positive.
	 */
	private void procMsgRecvOneFileTransfed(OneFileTransfedInfo info)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver) {
				if(2 == mAnotherClientType) {
					//该类型客户端不发送进度，按模块大小和文件数估算进度
					Long mustvalue = this.mDataitemSize.get(info.module);
					if(null != mustvalue && mustvalue.longValue() > 0 && info.total > 0) {
						OneFileTransfProgress progress = new OneFileTransfProgress();
						
						long tmpOne = mustvalue.longValue()/info.total;
						if(!info.isModuleCompleted) {
							progress.byteTotal = tmpOne;
							progress.byteTrasnfed = progress.byteTotal;
						}
						else {
							progress.byteTotal = mustvalue.longValue() - tmpOne*(info.total-1);
							progress.byteTrasnfed = progress.byteTotal;
						}
						progress.modulename = info.module;
						mObserver.onOneFileTransfProgress(progress);
					}
				}
				
				mObserver.onOneFileTransfed(info);
			}
		}
	}
	
	/**
	 * Progress from peer type 2 is also filtered here, matching procOneFileTransfProgress.
	 */
	private void procMsgRecvOneFileTransfProgress(OneFileTransfProgress progress)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver && 2 != mAnotherClientType) {
				mObserver.onOneFileTransfProgress(progress);
			}
		}
	}
	
	private void procMsgRecvAllFileTransfed()
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver) {
				mObserver.onAllFileTransfed();
			}
		}
	}
	
	/**
	 * A peer-started cancel sets the flag only in the normal state, which stops a later disconnect
	 * from starting a reconnect.
	 */
	private void procMsgRecvCancelClone()
	{
		if(STATE_NORMAL == mCurState) {
			mFlagCanceling = true;
			if(null != mObserver)
				mObserver.onRecvCancelClone();
		}
	}
	
	private void procMsgRecvCancelCloneConfirmed()
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver)
				mObserver.onCancelCloneComfired();
		}
	}
	
	private void procMsgRecvGetNewApk(final String content)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver)
				mObserver.onStartFTPClient(content);
		}
	}
	
	private void procMsgRecvFtpServerNotice(final String content)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver)
				mObserver.procAckOfFtpServerNotice(content);
		}
	}
	
	private void procMsgRecvAckFtpClientProgress(final String content)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver)
				mObserver.procAckOfFtpClientProgress(content);
		}
	}
	
	private void procMsgRecvOneDataItemTransfStart(final String module)
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver) {
				mObserver.onOneDataItemTransfStart(module);
			}
		}
	}
	
	/**
	 * Heartbeat loss is reported only in the normal state; while reconnecting, the reconnect
	 * timeout reports offline instead.
	 */
	private void procMsgOffline()
	{
		if(STATE_NORMAL == mCurState) {
			if(null != mObserver)
				mObserver.onOffline();
		}
	}
	
	/**
	 * Ignored unless the state is still reconnecting, so a timeout that races with a restored
	 * connection has no effect. Otherwise the state becomes timed out, which makes
	 * procMsgSocketConnected drop later connections.
	 */
	private void procMsgReconnectTimeout()
	{
		if(STATE_RECONECTING == mCurState) {
			mCurState = STATE_RECONNECT_TIMEOUT;
			if(null != mObserver) {
				mObserver.onReconnectFailed();
				mObserver.onOffline();
			}
		}
	}
	
	/**
	 * Unlike most handlers, this one and the storage query are forwarded in every state.
	 */
	private void procMsgRecvAckFinalUpgrageResult(final String result)
	{
		if(null != mObserver)
			mObserver.procAckoffFinalUpgradeResult(result);
	}
	
	private void procMsgRecvQueryStorageAvailable()
	{
		if(null != mObserver) {
			mObserver.onRecvQueryStorageAvailable();
		}
	}
}
