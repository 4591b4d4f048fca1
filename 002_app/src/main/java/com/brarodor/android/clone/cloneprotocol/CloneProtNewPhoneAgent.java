/*
 * Acts as the singleton front end for the new-phone side of the clone protocol. Public methods
 * pack their arguments into Messages keyed by INNER_REQ_ID values and hand them to a RequestSender
 * that was built with this agent. handleMessage, the agent's Handler.Callback, routes each id to
 * the single CloneProtNewPhone client, which runs on a one-thread executor. Protocol events come
 * back through NewPhoneObserver, which turns each into a Message with its own event code and
 * passes it to MessageDispatcher. createClient must come first: other requests are dropped
 * silently while mClient is null, and onShutdown clears mClient so a later createClient can build
 * a fresh client.
 */
package com.brarodor.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Message;

import com.brarodor.android.clone.MessageDispatcher;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CapacityInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ClientInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CloneDataInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ErrorCode;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfProgress;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfedInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.PhoneCloneAppInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ShakehandInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.StorageAvailable;
import com.brarodor.android.clone.cloneprotocol.protocol.CloneProtNewPhone;
import com.brarodor.android.clone.cloneprotocol.protocol.ICloneProtNewPhoneObserver;
import com.brarodor.android.clone.cloneprotocol.protocol.IInnerMsgSender;
import com.brarodor.android.clone.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloneProtNewPhoneAgent implements Handler.Callback, IInnerMsgSender {
	private static final String TAG = "CloneProtNewPhoneAgent";
	
	/**
	 * One observer instance is passed to every client this agent creates.
	 */
	private final NewPhoneObserver mObserver = new NewPhoneObserver();
	/**
	 * The sender receives this agent, which implements both Handler.Callback and IInnerMsgSender.
	 */
	private final RequestSender mRequestSender = new RequestSender(this);
	private CloneProtNewPhone mClient;
	/**
	 * A single worker thread, so a second submitted client would queue behind a running one.
	 */
	private final ExecutorService mClientThread = Executors.newFixedThreadPool(1);
	
	private CloneProtNewPhoneAgent() {
	}
	/**
	 * Holder idiom: the instance is built on the first getInstance call, under the JVM's
	 * class-initialization lock.
	 */
	private static class NewPhoneAgentHolder {
		public static CloneProtNewPhoneAgent mInstance = new CloneProtNewPhoneAgent();
	}
	public static CloneProtNewPhoneAgent getInstance() {
		return NewPhoneAgentHolder.mInstance;
	}
	
	public void createClient(ClientInfo clientinfo, PhoneCloneAppInfo appinfo) {
		ParamCreateClient param = new ParamCreateClient();
		param.clientInfo=clientinfo;
		param.appInfo=appinfo;
		// arg1 is unused for creation; the client and app info travel together in one
		// ParamCreateClient.
		addInnerReq(INNER_REQ_ID_CREATE_CLIENT,0, param);
	}
	
	public void sendClientCapacityInfo(CapacityInfo capacityinfo,int session) {
		addInnerReq(INNER_REQ_ID_SEND_CAPACITY_INFO,session, capacityinfo);
	}

	public void cancelClone() {
		addInnerReq(INNER_REQ_ID_CANCEL_CLONE);
	}
	
	public void shutdown() {
		addInnerReq(INNER_REQ_ID_SHUTDOWN);
	}

	public void getApkFromAnotherClient(int session) {
		// The empty string is never read; procReqGetUpgradeApk uses only arg1 as the session.
		addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, session, "");
	}

	/**
	 * The port travels as an int in arg1 and becomes a decimal string later, e.g. 2121 becomes
	 * "2121".
	 */
	public void getFTpserverNotice(int port) {
		addInnerReq(INNER_REQ_ID_FTPSERVER_NOTICE, port, "");
	}

	public void getFTPClientProgress(String progress) {
		addInnerReq(INNER_REQ_ID_UPGRADE_PROGRESS, 0, progress);
	}

	public void getShakeHandResult(ShakehandInfo info) {
		addInnerReq(INNER_REQ_ID_SHAKE_HAND_RESULT, 0, info);
	}

	public void sendStorageAvailableInfo(StorageAvailable storageAvailable) {
		addInnerReq(INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO, 0, storageAvailable);
	}

	public void sendConfirmStartCloneReq() {
		addInnerReq(INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ);
	}

	/**
	 * The client receives this agent as its IInnerMsgSender, so its messages join the same queue;
	 * a client id equal to one of the INNER_REQ_ID values is handled as an agent request, and any
	 * other id reaches mClient.procInnerMsg.
	 */
	@Override
	public void sendInnerMsg(int what, int arg1, Object obj) {
		this.addInnerReq(what, arg1, obj);
	}
	@Override
	public void sendInnerMsgAtHead(int what, int arg1, Object obj) {
		// no-op
	}
	
	/**
	 * These event codes are numbered separately from INNER_REQ_ID and travel only through
	 * MessageDispatcher, so equal numbers on the two paths do not collide.
	 */
	private class NewPhoneObserver implements ICloneProtNewPhoneObserver {
		private static final int ON_CREATE_CLIENT_SUCCESS = 0;
		private static final int ON_CREATE_CLIENT_FAILED = 1;
		private static final int ON_SHAKE_HAND = 2;
		private static final int ON_CLONE_DATA_CONFIRMED = 5;	
		private static final int ON_CLONE_STARTED = 6;
		private static final int ON_ONE_FILE_TRANSFED = 7;
		private static final int ON_ONE_FILE_TRANSF_PROGRESS = 8;
		private static final int ON_ALL_FILE_TRANSFED = 9;
		private static final int ON_RECV_CANCEL_CLONE = 10;		
		private static final int ON_CANCEL_CLONE_CONFIRMED = 11;
		private static final int ON_CLIENT_DISCONNECTED = 12;
		private static final int ON_SHUTDOWN = 13;
		private static final int ON_OFFLINE = 14;	
		private static final int ON_ONE_DATA_ITEM_TRANS_START = 18;	
		private static final int ON_RECEIVE_INSUFFICIENT_STORAGE = 19;
		
		private static final int ON_START_FTPCLIENT = 21;
		
		private static final int ON_RESPONSE_FTPSERVER_NOTICE = 23;
		private static final int ON_RESPONSE_FTPPROGRESS = 24;
		private static final int ON_RESPONSE_FINALRESULT = 25;
		
		private static final int ON_RECONNECT_START = 26;
		private static final int ON_RECONNECT_SUCCEEDED = 27;
		private static final int ON_RECONNECT_FAILED = 28;
		
		
		@Override
		public void onCreateClientSuccess() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onCreateClientSuccess");
			this.notify(ON_CREATE_CLIENT_SUCCESS,0,null);
		}

		@Override
		public void onCreateClientFailed() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onCreateClientFailed");
			// Failure carries ErrorCode.UNKNOWN_ERROR (-1) in arg1.
			this.notify(ON_CREATE_CLIENT_FAILED, ErrorCode.UNKNOWN_ERROR,null);
		}

		@Override
		public void onShakeHand(ShakehandInfo info) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onShakeHand");
			this.notify(ON_SHAKE_HAND, 0, info);
		}

		@Override
		public void onCloneDataConfirmed(CloneDataInfo info) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onCloneDataConfirmed");
			this.notify(ON_CLONE_DATA_CONFIRMED, 0, info);
		}

		@Override
		public void onCloneStarted(int session) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onCloneStarted");
			// The session id rides in arg1, with no object.
			this.notify(ON_CLONE_STARTED, session, null);
		}
		
		@Override
		public void onOneFileTransfed(OneFileTransfedInfo transfedinfo) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onOneFileTransfed");
			this.notify(ON_ONE_FILE_TRANSFED, 0, transfedinfo);
		}

		@Override
		public void onOneFileTransfProgress(OneFileTransfProgress progressInfo) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onOneFileTransfProgress");
			this.notify(ON_ONE_FILE_TRANSF_PROGRESS, 0, progressInfo);		
		}
		
		@Override
		public void onAllFileTransfed() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onAllFileTransfed");
			this.notify(ON_ALL_FILE_TRANSFED, 0, null);
		}
		
		@Override
		public void onRecvCancelClone() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onRecvCancelClone");
			this.notify(ON_RECV_CANCEL_CLONE, 0, null);
		}
		
		@Override
		public void onCancelCloneComfired() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onCancelCloneComfired");
			this.notify(ON_CANCEL_CLONE_CONFIRMED, 0, null);
		}		

		@Override
		public void onClientDisconnected() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onClientDisconnected");
			this.notify(ON_CLIENT_DISCONNECTED, 0, null);
		}

		@Override
		public void onShutdown() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onShutdown");
			// Clearing mClient before notifying lets a later createClient build a new client
			// instead of failing with mClient != null.
			CloneProtNewPhoneAgent.this.mClient = null;
			this.notify(ON_SHUTDOWN, 0, null);
		}

		@Override
		public void onOffline() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onOffline");
			this.notify(ON_OFFLINE, 0, null);
		}
		
		@Override
		public void onStartFTPClient(String port) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onStartFTPClient");
			this.notify(ON_START_FTPCLIENT, 0, port);
		}
		
		@Override
		public void procAckOfFtpServerNotice(String port) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onStartFTPClient");
			this.notify(ON_RESPONSE_FTPSERVER_NOTICE, 0, port);
		}
		
		@Override
		public void procAckOfFtpClientProgress(String port) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onStartFTPClient");
			this.notify(ON_RESPONSE_FTPPROGRESS, 0, port);
		}
		
		@Override
		public void procAckoffFinalUpgradeResult(String ret) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onStartFTPClient");
			this.notify(ON_RESPONSE_FINALRESULT, 0, ret);
		}
		
		@Override
		public void onOneDataItemTransfStart(String dataItem) {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onOneDataItemTransfStart :"+dataItem);
			this.notify(ON_ONE_DATA_ITEM_TRANS_START, 0, dataItem);
		}
		
		@Override
		public void onRecvQueryStorageAvailable() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onRecvQueryStorageAvailable");
			// A storage-availability query from the peer has no payload and is reported with code
			// 19.
			notify(ON_RECEIVE_INSUFFICIENT_STORAGE, 0, null);
		}
		@Override
		public void onReconnectStart() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onReconnectStart");
			this.notify(ON_RECONNECT_START, 0, null);
		}
		@Override
		public void onReconnectSucceeded() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onReconnectSucceeded");
			this.notify(ON_RECONNECT_SUCCEEDED, 0, null);
		}
		@Override
		public void onReconnectFailed() {
			if (Logger.isDebugEnabled()) Logger.d(TAG, "onReconnectFailed");
			this.notify(ON_RECONNECT_FAILED, 0, null);
		}

		private void notify(int what, int arg1, Object obj) {
			// The message has no target handler, so MessageDispatcher decides delivery; arg1 is
			// set separately because this obtain overload takes none.
			Message msg = Message.obtain(null, what, obj);
			msg.arg1 = arg1;
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	private static class ParamCreateClient {
		public ClientInfo clientInfo;
		public PhoneCloneAppInfo appInfo;
	}
	
	/**
	 * Request ids travel in msg.what; ids 5 to 8 are not handled here, so they take the default
	 * branch to the client.
	 */
	private static final int INNER_REQ_ID_CREATE_CLIENT = 0;
	private static final int INNER_REQ_ID_SEND_CAPACITY_INFO = 1;
	private static final int INNER_REQ_ID_CANCEL_CLONE = 2;
	private static final int INNER_REQ_ID_SHUTDOWN = 3;
	private static final int INNER_REQ_ID_GET_UPGRADE_APK = 4;
	
	private static final int INNER_REQ_ID_FTPSERVER_NOTICE = 9;
	private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;
	private static final int INNER_REQ_ID_SHAKE_HAND_RESULT =11;
	private static final int INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO = 12;
	private static final int INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ = 13;
	private void addInnerReq(int what) {
		this.addInnerReq(what, 0, null);
	}
	private void addInnerReq(int what, int arg1, Object obj) {
		// The message comes from the global pool.
		Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        this.mRequestSender.sendInnerReq(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case INNER_REQ_ID_CREATE_CLIENT: this.procReqCreatClient(msg); break;
			case INNER_REQ_ID_SEND_CAPACITY_INFO: this.procReqSendCapacityInfo(msg); break;
			case INNER_REQ_ID_CANCEL_CLONE: this.procReqCancelClone(); break;
			case INNER_REQ_ID_SHUTDOWN: this.procReqShutdown(); break;
			case INNER_REQ_ID_GET_UPGRADE_APK:this.procReqGetUpgradeApk(msg);break;
			
			case INNER_REQ_ID_FTPSERVER_NOTICE:this.procFTpServerNotice(msg);break;
			case INNER_REQ_ID_UPGRADE_PROGRESS:this.procFTpClientProgress(msg);break;
			case INNER_REQ_ID_SHAKE_HAND_RESULT:this.procShakeHandResult(msg);break;
			case INNER_REQ_ID_SEND_STORAGE_AVAILABLE_INFO:this.procSendStorageAvailableInfo(msg);break;
			case INNER_REQ_ID_SEND_CONFIRM_START_CLONE_REQ:this.procSendConfirmStartCloneReq();break;
			// The default branch forwards messages the client queued through sendInnerMsg back
			// into the client, or drops them when no client exists.
			default: if (this.mClient != null) this.mClient.procInnerMsg(msg); break;
		}
		// Returning false lets the owning Handler run its own handleMessage as well, per the
		// Handler.Callback contract.
		return false;
	}

	/**
	 * Like the other proc methods, this drops the request without any callback when no client
	 * exists, e.g. before createClient or after onShutdown.
	 */
	private void procSendConfirmStartCloneReq() {
		if (this.mClient !=null) {
			this.mClient.sendConfirmStartCloneReq();
		}
	}

	private void procReqCreatClient(Message msg) {
		// Only one client exists at a time; a second create reports failure through the observer
		// instead of replacing the first.
		if (this.mClient == null) {
			ParamCreateClient param = (ParamCreateClient) msg.obj;
			// A null param creates nothing and reports nothing.
			if (null != param) {
				this.mClient = new CloneProtNewPhone(this.mObserver, this,param.clientInfo,param.appInfo);
				// mClient is set before submission, so requests handled afterwards reach the
				// client while its run executes on the executor thread.
				this.mClientThread.submit(this.mClient);
			}
		} else {
			Logger.e(TAG, "procReqCreatClient failed: mClient != null");
			this.mObserver.onCreateClientFailed();
		}
	}
	
	private void procReqSendCapacityInfo(Message msg){
		if (this.mClient !=null) {
			CapacityInfo capacityinfo = (CapacityInfo) msg.obj;
			// arg1 carries the session passed to sendClientCapacityInfo.
			this.mClient.sendCapacityInfo(capacityinfo,msg.arg1);
		}
	}
	
	private void procReqCancelClone() {
		if (this.mClient != null ){
			this.mClient.cancelClone();
		}
	}

	private void procReqShutdown(){
		if (this.mClient != null) {
			this.mClient.shutdown();
		}
	}

	private void procReqGetUpgradeApk(Message msg){
		if (this.mClient != null) {
			int sessionId=msg.arg1;
			this.mClient.getUpgradeApk(sessionId);
		}
	}
	
	private void procFTpServerNotice(Message msg){
		if (this.mClient !=null) {
			// The int port from arg1 is turned into its decimal string form for the client.
			this.mClient.ftpserverNotice(String.valueOf(msg.arg1));
		}
	}
	
	private void procFTpClientProgress(Message msg){
		if (this.mClient !=null) {
			String result=(String)msg.obj;
			this.mClient.ftpClientProgress(result);
		}
	}
	
	private void procShakeHandResult(Message msg){
		if (this.mClient != null) {
            ShakehandInfo info=(ShakehandInfo)msg.obj;
			this.mClient.shakeHandResult(info);
		}
	}
	
	private void procSendStorageAvailableInfo(Message msg){
		if (this.mClient != null){
			StorageAvailable msgData =(StorageAvailable)msg.obj;
			this.mClient.sendStorageAvailableInfo(msgData);
		}
	}
}
