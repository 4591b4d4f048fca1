/*
 * Drives the client side of a phone-clone session: it connects a SocketClient to the server IP on
 * fixed port 48080, performs the handshake, exchanges capacity and storage data, and sends clone
 * start, per-file, progress, cancel and upgrade packets. Socket callbacks and parsed packets do
 * not act directly; each posts an inner message through IInnerMsgSender, and procInnerMsg later
 * routes it to a procMsg* handler that checks mCurState and notifies the observer. mCurState moves
 * from normal to reconnecting after an unexpected disconnect, then back to normal on reconnect or
 * on to shutdown. A heartbeat detector, fed by every received packet, posts an offline message
 * when it fires.
 */
package com.brarodor.android.clone.cloneprotocol.protocol;

import android.os.Build;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.QuavaLixFinalResult;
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
import com.brarodor.android.clone.cloneprotocol.socket.SocketClient;
import com.brarodor.android.clone.util.Logger;
import com.brarodor.android.clone.logic.CloneConfig;
import com.brarodor.android.clone.ui.CloneApplication;
import com.brarodor.android.clone.ui.model.AppInfoManager;
import com.brarodor.android.clone.ui.appinfo.AppPeerInfo;
import app.prefs.NamedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloneProtOldPhone extends CloneProt implements Runnable
{
	private static final String LOCAL_HOST = "127.0.0.1";
	private static final String TAG = "CloneProtocolOldPhone";
	private static final int STATE_NORMAL = 0;
	private static final int STATE_RECONECTING = 1;
	private static final int STATE_SHUTDOWN = 2;
	/**
	 * Private message codes used only inside this class to carry socket events and parsed packets
	 * from the callbacks to procInnerMsg.
	 */
	private static final int INNER_MSG_SOCKET_CONNECTED = 1000;
	private static final int INNER_MSG_SOCKET_CONNECTFAILED = 1001;
	private static final int INNER_MSG_SOCKET_DISCONNECTED = 1002;
	private static final int INNER_MSG_SOCKET_CLOSED = 1005;
	private static final int INNER_MSG_RECV_SHAKEHAND = 1007;
	private static final int INNER_MSG_RECV_CAPACITY = 1009;
	private static final int INNER_MSG_RECV_ACK_START_CLONE = 1010;
	private static final int INNER_MSG_RECV_ACK_ALL_FILE_TRANSFED = 1013;
	private static final int INNER_MSG_RECV_CANCEL_CLONE = 1014;
	private static final int INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED = 1015;
	private static final int INNER_MSG_RECV_GETNEWAPK = 1017;
	private static final int INNER_MSG_RECV_FTPSERVER_NOTICE = 1018;
	private static final int INNER_MSG_RECV_FTPCLIENT_PROGRESS = 1019;
	private static final int INNER_MSG_OFFLINE = 1021;
	private static final int INNER_MSG_RECV_STORAGE_AVAILABLE = 1022;

	private final IInnerMsgSender mInnerMsgSender;
	private final ClientInfo mClientInfo;
	private final String mServerIp;
	private final ICloneProtOldPhoneObserver mObserver;

	/**
	 * Its onBeat is called for every non-empty packet and every socket heartbeat, so any received
	 * traffic keeps the connection counted as alive.
	 */
	private MyHeartBeatDetector mHeartBeatDetector = new MyHeartBeatDetector();

	/**
	 * Takes STATE_NORMAL, STATE_RECONECTING or STATE_SHUTDOWN; most procMsg* handlers act only in
	 * STATE_NORMAL.
	 */
	private int mCurState;

	/**
	 * Set by a local cancelClone or a peer cancel, and it blocks a reconnect on the next
	 * disconnect.
	 */
	private boolean mFlagCanceling;
	/**
	 * Set once capacity has been received in STATE_NORMAL; a reconnect is only tried after this
	 * point.
	 */
	private boolean mFlagRecvCapacity;
	/**
	 * Nothing shown clears this flag, so after abortReconnecting no later reconnect runs on this
	 * instance.
	 */
	private boolean mAbortReconnectingFlag;
	/**
	 * Connect time in milliseconds, sent to the server on each connect and passed to both
	 * reconnect requests so the server can match the new socket to the old session.
	 */
	private long mSocketSession;

	public CloneProtOldPhone(ICloneProtOldPhoneObserver observer, IInnerMsgSender msgSender, ClientInfo clientInfo, String serverIp)
	{
		mObserver = observer;
		mInnerMsgSender = msgSender;
		this.mClientInfo = clientInfo;
		this.mServerIp = serverIp;
		mCurState = STATE_NORMAL;
	}

	/**
	 * Does nothing while a socket exists, so repeated calls do not open a second connection;
	 * mSocket.run() is called on the caller's thread.
	 */
	public void startClient()
	{
		if (mSocket == null)
		{
			mSocket = new SocketClient(mServerIp, 48080, this);
			mSocket.run();
		}
	}

	/**
	 * The selected modules and apps are flattened into '#'-joined strings by packCloneDataInfo and
	 * sent as command 21001; the peer's 21002 reply carries the FTP port.
	 */
	public void startClone(CloneDataInfo cloneDataInfo)
	{
		// construct jsonobject and then to jsonstring
		String content = packCloneDataInfo(cloneDataInfo);

		sendData(constructPacket(21001, content), true);
	}

	public void sendOneFileTransfed(OneFileTransfedInfo oneFileTransfedInfo)
	{
		String content = packOneFileTransfedInfo(oneFileTransfedInfo);
		sendData(constructPacket(30001, content), true);
	}

	public void sendAllFileTransfed()
	{
		sendData(constructPacket(31001, ""), true);
	}

	/**
	 * If a put fails, the error is only logged and whatever fields were already set are still
	 * sent; this packet, like the ftp client progress below, passes false to sendData.
	 */
	public void sendOneFileTransfProgress(OneFileTransfProgress oneFileTransfProgress)
	{
		JSONObject jProgress = new JSONObject();
		try
		{
			jProgress.put("uploaded", oneFileTransfProgress.byteTrasnfed);
			jProgress.put("totalSize", oneFileTransfProgress.byteTotal);
			jProgress.put("module", oneFileTransfProgress.modulename);

		} catch (JSONException e)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[sendOneFileTransfProgress] catch Exception", e);
			}
		}
		sendData(constructPacket(30003, jProgress.toString()), false);
	}

	/**
	 * The flag is set before the packet is sent, so a disconnect caused by the cancel does not
	 * start a reconnect; the peer confirms with 12001, handled by procAckOfCancelClone.
	 */
	public void cancelClone()
	{
		mFlagCanceling = true;
		sendData(constructPacket(12002, ""), true);
	}

	/**
	 * When already shut down, the observer is told straight away because no socket close callback
	 * will follow; otherwise the close callback leads to procMsgSocketClosed, which reports the
	 * shutdown.
	 */
	public void shutdown()
	{
		if (STATE_SHUTDOWN == mCurState)
		{
			if (null != mObserver)
			{
				mObserver.onShutdown();
			}
		} else
		{
			shutdownSocket();
		}
	}

	public void getUpgradeApk(String ftpinfo)
	{
		sendData(constructPacket(10005, ftpinfo), true);
	}

	public void ftpserverNotice(String content)
	{
		sendData(constructPacket(12021, content), true);
	}

	public void ftpClientProgress(String content)
	{
		sendData(constructPacket(12022, content), false);
	}

	public void finalUpgradeResult(QuavaLixFinalResult quavaLixFinalResult)
	{
		sendData(constructPacket(12023, quavaLixFinalResult.result), true);
	}

	public void queryStorageAvailable()
	{
		sendData(constructPacket(20003, ""), true);
	}

	/**
	 * The socket callbacks below only log and post inner messages; the state changes happen later
	 * in the matching procMsg* handlers.
	 */
	@Override
	public void onSocketConnected()
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketConnected...");
		}

		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CONNECTED, 0, null);
		}
	}

	@Override
	public void onSocketConnectFailed(String msg)
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketConnectFailed...");
		}

		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CONNECTFAILED, 0, msg);
		}
	}

	@Override
	public void onSocketDisConnected(int errorCode)
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketDisconnected...");
		}

		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_DISCONNECTED, errorCode, null);
		}
	}

	@Override
	public void onSocketBindSuccess()
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketBindSuccess...");
		}
	}

	@Override
	public void onSocketBindFail()
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketBindFail...");
		}
	}

	@Override
	public void onSocketClosed()
	{
		if (Logger.isDebugEnabled())
		{
			Logger.debug(TAG, "SocketClosed...");
		}
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_SOCKET_CLOSED, 0, null);
		}
	}

	/**
	 * Tries the common packet format first; a handshake reply (cmd 10002) is rejected there and
	 * parsed again as a ShakeHandPacket. A packet is logged as invalid only when both parsers
	 * throw JsonParseException.
	 */
	@Override
	public void onSocketRecvData(String msg)
	{
		if (msg == null || msg.isEmpty())
		{
			return;
		}

		mHeartBeatDetector.onBeat();

		if (!onReceiverCommonPacket(msg) && !onReceiverShakehandPacket(msg))
		{
			if (Logger.isWarnEnabled())
			{
				Logger.warn(TAG, "[onSocketRecvData] recv invalid data: " + msg);
			}
		}
	}

	@Override
	public void onSocketRecvHeartBeat()
	{
		mHeartBeatDetector.onBeat();
	}

	/**
	 * Left empty: on this side reconnect requests are sent, not received.
	 */
	@Override
	public void onSocketRecvReconnectReq()
	{
	}

	/**
	 * Returns true for any JSON Gson can map to ShakeHandPacket, even when the command is not
	 * 10002; only a JsonParseException gives false.
	 */
	private boolean onReceiverShakehandPacket(String data)
	{
		Gson gson = new Gson();
		boolean recv = false;
		try
		{
			ShakeHandPacket packet = gson.fromJson(data, ShakeHandPacket.class);
			if (10002 == packet.cmd)
			{
				procAckOfShakeHand(packet);
			}
			else
			{
				if (Logger.isWarnEnabled())
				{
					Logger.warn(TAG, "[onReceiverShakehandPacket] recv unknown data: " + data);
				}
			}
			recv = true;
		} catch (JsonParseException e)
		{

		}
		return recv;
	}

	/**
	 * A parsed packet with an unknown cmd is still reported as handled after a warning, so it is
	 * never passed to the handshake parser; only cmd 10002 returns false.
	 */
	private boolean onReceiverCommonPacket(String data)
	{
		Gson gson = new Gson();
		boolean recv = false;
		try
		{
			CommonPacket packet = gson.fromJson(data, CommonPacket.class);
			if (10002 == packet.cmd)
			{
				recv = false;
			}
			else
			{
				if (Logger.isDebugEnabled())
				{
					Logger.debug(TAG, "onReceiverCommonPacket: " + data);
				}
				switch (packet.cmd)
				{
				case 20001:
					procCapacityInfo(packet.content);
					break;
				case 20004:
					procStorageAvailable(packet.content);
					break;
				case 21002:
					procAckOfStartClone(packet.content);
					break;
				case 31002:
					procAckOfAllFileTransfed();
					break;
				case 30002:
					procAckOfOneFileTransfed(packet.content);
					break;
				case 12021:
					procFtpServerNotice(packet.content);
					break;
				case 12022:
					procFtpClientProgress(packet.content);
					break;
				case 12001:
					procAckOfCancelClone();
					break;
				case 12002:
					procCancelClone();
					break;
				case 10005:
					procAckOfGetNewApk(packet.content);
					break;
				// The peer's acknowledgement of our 10006 reply needs no action.
				case 10006:
					break;
				case 40002:
					procAckOfHeartBeat();
					break;
				default:
					if (Logger.isWarnEnabled())
					{
						Logger.warn(TAG, "[onReceiverCommonPacket] recv unknown data: " + data);
					}
					break;
				}
				recv = true;
			}
		} catch (JsonParseException e)
		{
		}
		return recv;
	}

	private void procFtpServerNotice(String content)
	{
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_FTPSERVER_NOTICE, 0, content);
		}
	}

	private void procFtpClientProgress(String content)
	{
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_FTPCLIENT_PROGRESS, 0, content);
		}
	}

	/**
	 * Acknowledges with 10006 before the FTP information in content is passed on for the upgrade
	 * download.
	 */
	private void procAckOfGetNewApk(String content)
	{
		sendData(constructPacket(10006, ""), true);
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_GETNEWAPK, 0, content);
		}
	}

	/**
	 * Builds the ShakehandInfo comparing this device with the peer and records the peer in
	 * AppInfoManager. Compatibility is only an exact match of protocol versions: a peer version of
	 * 3 gives true, 2 or 4 gives false. The socket-ack setting is taken from the peer packet as it
	 * stands.
	 */
	private void procAckOfShakeHand(ShakeHandPacket packet)
	{
		mBothSupportSocketAck = packet.isSupportSocketAck;
		ShakehandInfo info = new ShakehandInfo();
		info.selfProtVer = 3;
		info.anotherProtVer = packet.version;

		info.anotherClientInfo = new ClientInfo(appId2DeviceType(packet.appId), packet.name, packet.photoId);

		AppPeerInfo peerInfo = new AppPeerInfo(appId2DeviceType(packet.appId), packet.name, packet.photoId);
		AppInfoManager.getInstance().setPeerDeviceInfo(peerInfo);

		PhoneCloneAppInfo appinfo = AppInfoManager.getInstance().getAppInfo();
		info.isCompatible = (info.selfProtVer == info.anotherProtVer ? true : false);

		info.anotherOsver = packet.Osver;
		info.selfOsver = android.os.Build.VERSION.RELEASE;
		info.anotherversioncode = packet.versioncode;
		info.selfversioncode = "" + appinfo.verCode;
		info.anotherversionname = packet.versionname;
		info.selfversionname = appinfo.verName;
		info.anothersdkVer = packet.sdkVer;
		info.selfsdkVer = android.os.Build.VERSION.SDK;
		info.anotherMd5 = packet.Md5;
		info.selfMd5 = appinfo.md5;
		info.anotherDeviceModel = packet.DeviceModel;
	    info.selfDeviceModel = Build.MODEL;

		info.anotherapksize = packet.apksize;
		info.selfapksize = "" + appinfo.apkSize;

        info.selfisSupportQuavaLix=""+CloneConfig.supportQuavaLix;
        info.anotherisSupportQuavaLix=packet.isSupportQuavaLix;
		info.selfNewProtVer=CloneConfig.newProtVersion;
		info.anotherNewProtVer=packet.NewprotVersion;
		info.UpgradeResut=packet.UpgradeResult;
		info.session=packet.session;
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_SHAKEHAND, 0, info);
		}
	}

	// 心跳
	private void procAckOfHeartBeat()
	{
	}

	// 客户端取消
	private void procAckOfCancelClone()
	{
		// Reply to our own cancelClone, reached through the peer's 12001 packet.
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED, 0, null);
		}
	}

	// 服务器消取
	private void procCancelClone()
	{
		// Answers the peer's cancel with 12001, the same code the peer uses to confirm our cancel.
		sendData(constructPacket(12001, ""), true);
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CANCEL_CLONE, 0, null);
		}
	}

	// 客户端通知传输完毕
	private void procAckOfAllFileTransfed()
	{
		// Stops the detector so that the quiet period after transfer does not raise an offline
		// message.
		mHeartBeatDetector.stop();
		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ACK_ALL_FILE_TRANSFED, 0, null);
		}
	}

	private void procAckOfOneFileTransfed(String content)
	{

	}

	/**
	 * The port is sent as arg1 of the inner message; if "ftpport" is missing or not an int, the
	 * error is only logged and no start message is posted, so the observer never hears of the
	 * start.
	 */
	private void procAckOfStartClone(String json)
	{

		int port = -1;
		try
		{
			JSONObject jObject = new JSONObject(json);

			port = jObject.getInt("ftpport");

			if (mInnerMsgSender != null)
			{
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_ACK_START_CLONE, port, null);
			}

		} catch (JSONException ex)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[unpackCapacityInfo] catch Exception", ex);
			}
		}
	}

	// 收到能力
	private void procCapacityInfo(String json)
	{
		// Acknowledges with 20002 before parsing, so the ack goes out even if the content cannot
		// be unpacked.
		sendData(constructPacket(20002, ""), false);
		CapacityInfo capacityInfo = unpackCapacityInfo(json);

		if (mInnerMsgSender != null)
		{
			mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_CAPACITY, 0, capacityInfo);
		}

	}

    /**
     * "inSD" is required: if it is absent, getLong throws, the error is logged and no message is
     * posted. A missing "exSD" is stored as -1.
     */
    private void procStorageAvailable(String json)
	{
		try
		{
			JSONObject jObject = new JSONObject(json);
			StorageAvailable storageInfo = new StorageAvailable();
			storageInfo.inSD = jObject.getLong("inSD");
			if (jObject.has("exSD"))
			{
				storageInfo.exSD = jObject.getLong("exSD");
			}
			else
			{
				storageInfo.exSD = -1;
			}

			if (mInnerMsgSender != null)
			{
				mInnerMsgSender.sendInnerMsg(INNER_MSG_RECV_STORAGE_AVAILABLE, 0, storageInfo);
			}

		} catch (JSONException ex)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[procStorageAvailable] catch Exception", ex);
			}
		}
	}

	/**
	 * Every key is optional; fields read before a JSONException are kept and the partly filled
	 * object is returned. Each installed-app entry is split on '#': for "x#1024#y" the app is
	 * SingleAppInfo("x", "y", 1024). Entries with fewer than three parts, or whose second part is
	 * not a number, are skipped with a warning. A null json returns null rather than an empty
	 * object.
	 */
	private CapacityInfo unpackCapacityInfo(String json)
	{
		if (json == null)
		{
			return null;
		}
		CapacityInfo ret = new CapacityInfo();

		try
		{
			JSONObject jObject = new JSONObject(json);

			if (jObject.has("androidSDK"))
			{
				ret.androidSDKVer = jObject.getInt("androidSDK");
			}

			if (jObject.has("exSD"))
			{
				ret.exSD = jObject.getLong("exSD");
			}

			if (jObject.has("inSD"))
			{
				ret.inSD = jObject.getLong("inSD");
			}

			if (jObject.has("supportModule"))
			{
				JSONArray jSupport = jObject.getJSONArray("supportModule");
				for (int i = 0, length = jSupport.length(); i < length; i++)
				{
					String name = jSupport.getString(i);
					ret.supportModule.add(name);
				}
			}

			if (jObject.has("InstaledlAPP"))
			{
				JSONArray jApps = jObject.getJSONArray("InstaledlAPP");
				for (int i = 0, length = jApps.length(); i < length; i++)
				{
					String appInfo = jApps.getString(i);
					String[] singleInfo = appInfo.split("#");
					if (singleInfo.length < 3)
					{
						if (Logger.isWarnEnabled())
						{
							Logger.warn(TAG, "[unpackCapacityInfo] invalid app info: " + appInfo);
						}
						continue;
					}
					Long appSize;
					try
					{
						appSize = Long.valueOf(singleInfo[1]);
					} catch (NumberFormatException e)
					{
						if (Logger.isWarnEnabled())
						{
							Logger.warn(TAG, "[unpackCapacityInfo] invalid app info: " + appInfo);
						}
						continue;
					}
					SingleAppInfo singleAppinfo = new SingleAppInfo(singleInfo[0], singleInfo[2], appSize);
					ret.installedApp.add(singleAppinfo);
				}

			}
			if (jObject.has("APPDataFlag"))
			{
				ret.appDataFlag = jObject.getInt("APPDataFlag");
			}
		} catch (JSONException ex)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[unpackCapacityInfo] catch Exception", ex);
			}
		}

		return ret;
	}

	/**
	 * Null items are skipped. A module becomes "name#type#count#size", for example
	 * "contacts#1#10#2048"; an app becomes "appName#pkgName#hasData#hasApk#apkSize#dataSize". The
	 * StringBuilder is emptied after each entry so one entry never carries over into the next.
	 */
	private String packCloneDataInfo(CloneDataInfo info)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// MODULE数组
			StringBuilder strb = new StringBuilder();

			JSONArray jArray = new JSONArray();
			for (CloneDataItem item : info.modulesInfo)
			{
				if (item != null)
				{
					strb.append(item.moduleName).append("#").append(item.moduleType).append("#").append(item.count).append("#").append(item.size);
					jArray.put(strb.toString());
					strb.delete(0, strb.length());
				}
			}
			jObject.put("module", jArray);

			// App数组
			JSONArray jAppArray = new JSONArray();
			for (CloneDataAppItem item : info.appsInfo)
			{
				if (item != null)
				{
					strb.append(item.appName).append("#").append(item.pkgName).append("#").append(item.hasData).append("#").append(item.hasApk).append("#").append(item.apkSize).append("#").append(item.dataSize);
					jAppArray.put(strb.toString());
					strb.delete(0, strb.length());
				}
			}
			jObject.put("App", jAppArray);
		} catch (JSONException e)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[packCloneDataInfo] catch Exception", e);
			}
		}

		return jObject.toString();
	}

	private String packOneFileTransfedInfo(OneFileTransfedInfo info)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			// Booleans are sent as 1 or 0 rather than as JSON booleans.
			int state = info.isModuleCompleted ? 1 : 0;
			int result = info.isSuccess ? 1 : 0;

			jObject.put("state", state);
			jObject.put("module", info.module);
			jObject.put("total", info.total);
			jObject.put("success", info.successCount);
			jObject.put("fail", info.failCount);
			jObject.put("result", result);
			jObject.put("filepath", info.ftpPath);
		} catch (JSONException ex)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[packOneFileTransfedInfo] catch Exception", ex);
			}
		}
		return jObject.toString();
	}

	/**
	 * On the first run this just starts the client. After a reconnect, mSocket already holds the
	 * socket created by reconnect(), and it is run again after a 5 s pause instead of being
	 * replaced.
	 */
	@Override
	public void run()
	{
		if (STATE_RECONECTING == mCurState)
		{
			if (mSocket != null)
			{
				try
				{
					Thread.sleep(5000);
				} catch (InterruptedException e)
				{
				}
				mSocket.run();
			}
		} else
		{
			startClient();
		}
	}

	public void sendOneDataItemTransfStart(String moduleName)
	{
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("module", moduleName);
		} catch (JSONException ex)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.error(TAG, "[sendOneDataItemTransfStart] catch Exception", ex);
			}
		}
		sendData(constructPacket(30004, jObject.toString()), true);
	}

	/**
	 * Two-step handshake on a new SocketClient: first request 1 must succeed, then request 2 is
	 * tried in the same pass, and success on request 2 ends the loop. There are at most 20 passes
	 * with 3 s sleeps between them, about 60 s in all, and an abort is seen at the start of each
	 * pass. The result is true only when both steps succeeded and no abort happened.
	 */
	private boolean reconnect()
	{
		if (!mAbortReconnectingFlag)
		{
			if (Logger.isErrorEnabled())
			{
				Logger.info(TAG, "reconnecting ..... begin");
			}

			mSocket = new SocketClient(mServerIp, 48080, this);

			int count = 0;
			int flag = 0;
			while(!mAbortReconnectingFlag)
			{
				if(count >= 20)
				{
					break;
				}

				if (flag == 0)
				{
					if (mSocket.sendReconnectReq1(mSocketSession))
					{
						flag = 1;
					}
				}

				if (1 == flag)
				{
					if (mSocket.sendReconnectReq2(mSocketSession))
					{
						flag = 2;
						break;
					}
				}

				count++;
				try
				{
					Thread.sleep(3000);
				} catch (InterruptedException e)
				{
				}
			}

			if (Logger.isErrorEnabled())
			{
				Logger.info(TAG, "reconnecting ..... end :" + flag + mAbortReconnectingFlag);
			}

			return (2 == flag && !mAbortReconnectingFlag);
		}

		return false;
	}

	public void abortReconnecting()
	{
		mAbortReconnectingFlag = true;
	}

	/**
	 * Each case casts msg.obj or reads msg.arg1 exactly as the matching sendInnerMsg call filled
	 * it, so the type for a code must not change on only one side.
	 */
	public void procInnerMsg(Message msg)
	{
		switch (msg.what)
		{
		case INNER_MSG_SOCKET_CONNECTED:
			procMsgSocketConnected();
			break;
		case INNER_MSG_SOCKET_CONNECTFAILED:
			procMsgSocketConnectFailed((String) msg.obj);
			break;
		case INNER_MSG_SOCKET_DISCONNECTED:
			procMsgSocketDisconnected(msg.arg1);
			break;
		case INNER_MSG_SOCKET_CLOSED:
			procMsgSocketClosed();
			break;
		case INNER_MSG_RECV_SHAKEHAND:
			procMsgRecvShakehand((ShakehandInfo) msg.obj);
			break;
		case INNER_MSG_RECV_CAPACITY:
			procMsgRecvCapacity((CapacityInfo) msg.obj);
			break;
		case INNER_MSG_RECV_ACK_START_CLONE:
			procMsgRecvAckStartClone(msg.arg1);
			break;
		case INNER_MSG_RECV_ACK_ALL_FILE_TRANSFED:
			procMsgRecvAckAllFileTransfed();
			break;
		case INNER_MSG_RECV_CANCEL_CLONE:
			procMsgRecvCancelClone();
			break;
		case INNER_MSG_RECV_CANCEL_CLONE_CONFIRMED:
			procMsgRecvCancelCloneConfirmed();
			break;
		case INNER_MSG_RECV_GETNEWAPK:
			procMsgRecvGetNewApk((String) msg.obj);
			break;
		case INNER_MSG_RECV_FTPSERVER_NOTICE:
			procMsgRecvFtpServerNotice((String) msg.obj);
			break;
		case INNER_MSG_RECV_FTPCLIENT_PROGRESS:
			procMsgRecvAckFtpClientProgress((String) msg.obj);
			break;
		case INNER_MSG_OFFLINE:
			procMsgOffline();
			break;
        case INNER_MSG_RECV_STORAGE_AVAILABLE:
			procMsgRecvStorageAvailable((StorageAvailable)msg.obj);
			break;
		default:
			break;
		}
	}

	private void procMsgSocketConnected()
	{
		// A new session stamp is made on every connect, including a reconnect, and later reconnect
		// requests use the latest one.
		mSocketSession = System.currentTimeMillis();
		mSocket.sendSession(mSocketSession);

		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onCreateClientSuccess();
			}
			//随机字符
			String UUIDString = StringUtil.randomString();
			// Only a first connection sends the handshake (command 10001, protocol version 3, a
			// random string); a reconnect skips it.
			sendData(constructShankeHandPacket(10001, 3, 0, mClientInfo.deviceType, mClientInfo.name, mClientInfo.photoId, "0", UUIDString), false);
		} else if (STATE_RECONECTING == mCurState)
		{
			// The state goes back to normal before the queued packets are resent, so the resend
			// happens as normal traffic; a copy of the queue is iterated rather than the queue
			// itself.
			mCurState = STATE_NORMAL;
			CloneProtDataDefine.endReconnect();
			for (SocketBase.CmdDataUnit unit : getDataWaitingSendCopy())
			{
				sendData(unit);
			}

			if (mObserver != null)
			{
				mObserver.onReconnectSucceeded();
			}
		}

		// The detector starts only after a connect has succeeded, both for the first connection
		// and for a reconnect.
		mHeartBeatDetector.start();
	}

	private void procMsgSocketConnectFailed(String error)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				boolean flag = (error != null && error.contains("ECONNREFUSED") && !error.contains(LOCAL_HOST));
				int errorCode = flag ? -2 : -1;
				mObserver.onCreateClientFailed(errorCode);
			}
		} else if (STATE_RECONECTING == mCurState)
		{
		}
	}

	/**
	 * Ignored outside STATE_NORMAL. A reconnect starts only on a non-zero error code, no cancel in
	 * progress, and capacity already received; otherwise the observer hears of the disconnect
	 * after a 3 s sleep that blocks the handling thread, and unsent packets are dropped.
	 */
	private void procMsgSocketDisconnected(int errorCode)
	{
		if (mCurState == STATE_NORMAL)
		{
			mHeartBeatDetector.stop();
			boolean flag = (errorCode != 0 && !mFlagCanceling && mFlagRecvCapacity);

			if (flag)
			{
				// reconnect
				CloneProtDataDefine.startReconnect();
				// The reconnect itself runs later, when the socket close callback reaches
				// procMsgSocketClosed in this state.
				mCurState = STATE_RECONECTING;
				if (mObserver != null)
				{
					mObserver.onReconnectStart();
				}
			} else
			{
				if (mObserver != null)
				{
					try
					{
						Thread.sleep(3000);
					} catch (InterruptedException e)
					{
					}
					mObserver.onClientDisconnected();
				}
				clearDataWaitingSend();
			}
		}
	}

	/**
	 * In the reconnecting state this blocks for up to about 60 s in reconnect(). On success the
	 * observer is asked to rerun, which leads back to run(); on failure, or on any close in
	 * another state, the state becomes shutdown and mSocket is cleared so startClient could make a
	 * new one.
	 */
	private void procMsgSocketClosed()
	{
		if (STATE_RECONECTING == mCurState)
		{
			if (reconnect())
			{
				if (null != mObserver)
				{
					mObserver.onRerun();
				}
			} else
			{
				mCurState = STATE_SHUTDOWN;
				mSocket = null;
				if (null != mObserver)
				{
					mObserver.onReconnectFailed();
					mObserver.onShutdown();
				}
			}
		} else
		{
			mCurState = STATE_SHUTDOWN;
			mSocket = null;
			if (null != mObserver)
			{
				mObserver.onShutdown();
			}
		}
	}

	/**
	 * Stores the session and both device models under the "deviceInfo" preferences before the
	 * observer sees the handshake.
	 */
	private void procMsgRecvShakehand(ShakehandInfo info)
	{
		if (mCurState == STATE_NORMAL)
		{
			NamedPrefs ps = new NamedPrefs(CloneApplication.getInstance(), "deviceInfo");
			ps.putString("cloneSession", info.session);
			ps.putString("o_model", info.anotherDeviceModel);
			ps.putString("n_model", info.selfDeviceModel);
			if (null != mObserver)
			{
				mObserver.onShakeHand(info);
			}
		}
	}

	private void procMsgRecvCapacity(CapacityInfo info)
	{
		if (mCurState == STATE_NORMAL)
		{
			// This is the flag that allows later disconnects to trigger a reconnect.
			mFlagRecvCapacity = true;

			if (null != mObserver)
			{
				mObserver.onRecvClientCapacity(info);
			}
		}
	}

	private void procMsgRecvAckStartClone(int ftpPort)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onCloneStarted(ftpPort);
			}
		}
	}

	private void procMsgRecvAckAllFileTransfed()
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onAllFileTransfed();
			}
		}
	}

	private void procMsgRecvCancelClone()
	{
		if (mCurState == STATE_NORMAL)
		{
			// Marks the cancel as coming from the peer so the disconnect that follows is not
			// treated as a connection loss.
			mFlagCanceling = true;

			if (null != mObserver)
			{
				mObserver.onRecvCancelClone();
			}
		}
	}

	private void procMsgRecvCancelCloneConfirmed()
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onCancelCloneComfired();
			}
		}
	}

	private void procMsgRecvGetNewApk(String ftpinfo)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onStartFTPClient(ftpinfo);
			}
		}
	}

	private void procMsgRecvFtpServerNotice(String info)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.procAckOfFtpServerNotice(info);
			}
		}
	}

	private void procMsgRecvAckFtpClientProgress(String content)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.procAckOfFtpClientProgress(content);
			}
		}
	}

	private void procMsgOffline()
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onOffline();
			}
		}
	}

	private void procMsgRecvStorageAvailable(StorageAvailable storage)
	{
		if (mCurState == STATE_NORMAL)
		{
			if (null != mObserver)
			{
				mObserver.onRecvStorageAvailabe(storage);
			}
		}
	}


	/**
	 * Feeds offline detection into the same inner-message path as socket events. It relies on the
	 * detector base class to call askHeadBeat and onDeath.
	 */
	private class MyHeartBeatDetector extends HeartBeatDetector
	{
		@Override
		protected void onDeath()
		{
			// Stops first so the offline message is posted only once per detection.
			stop();
			if (mInnerMsgSender != null)
			{
				mInnerMsgSender.sendInnerMsg(INNER_MSG_OFFLINE, 0, null);
			}
		}

		@Override
		protected void askHeadBeat()
		{
			// Reads mSocket once into a local so the null check and the call use the same
			// reference even if mSocket is cleared meanwhile.
			SocketBase socket = mSocket;
			if (socket != null)
			{
				socket.sendHeartBeat();
			}
			// Sends a socket-level heartbeat and a 40001 packet together; the peer's 40002 reply
			// is received like any packet and also counts as a beat.
			sendData(constructPacket(40001, ""), false);
		}
	}
}
