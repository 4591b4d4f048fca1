/*
 * Queues clone-protocol requests from any thread onto one request thread owned by RequestSender,
 * where handleMessage hands each one to the single CloneProtOldPhone client. The client runs on
 * its own one-thread executor and reports events through OldPhoneObserver, which turns each event
 * into a numbered Message for MessageDispatcher. mClient is the shared state: the request thread
 * sets it, onShutdown clears it, and every request except create is silently dropped while it is
 * null. So createClient must come first, and a new client can only be created after onShutdown has
 * run.
 */
package com.brarodor.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Message;

import com.brarodor.android.clone.MessageDispatcher;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.QuavaLixFinalResult;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CapacityInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ClientInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.CloneDataInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfProgress;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.OneFileTransfedInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.ShakehandInfo;
import com.brarodor.android.clone.cloneprotocol.CloneProtDataDefine.StorageAvailable;
import com.brarodor.android.clone.cloneprotocol.protocol.CloneProtOldPhone;
import com.brarodor.android.clone.cloneprotocol.protocol.ICloneProtOldPhoneObserver;
import com.brarodor.android.clone.cloneprotocol.protocol.IInnerMsgSender;
import com.brarodor.android.clone.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloneProtOldPhoneAgent implements Handler.Callback, IInnerMsgSender {

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialization guarantees exactly one instance.
	 */
	private static class OldPhoneAgentHolder {
		public static CloneProtOldPhoneAgent mInstance = new CloneProtOldPhoneAgent();
	}	
	/**
	 * Packs both createClient arguments into one object so they fit in the single msg.obj slot.
	 */
	private static class ParamCreateClient {
		public ClientInfo clientInfo;
		public String serverIp;		
	}	
	private static final String TAG = "CloneProtOldPhoneAgent";
	//inner request
	private static final int INNER_REQ_ID_CREATE_CLIENT = 0;
	private static final int INNER_REQ_ID_START_CLONE = 2;
	private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSFED = 3;
	private static final int INNER_REQ_ID_SEND_ALL_FILE_TRANSFED = 4;
	private static final int INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS = 5;
	private static final int INNER_REQ_ID_CANCEL_CLONE = 6;
	private static final int INNER_REQ_ID_SHUTDOWN = 7;
	private static final int INNER_REQ_ID_GET_UPGRADE_APK = 8;
	private static final int INNER_REQ_ID_FTPSERVER_NOTICE = 9;
	private static final int INNER_REQ_ID_UPGRADE_PROGRESS = 10;
	private static final int INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START = 16;
	private static final int INNER_REQ_ID_FINAL_UPGRADE_RESULT = 20;
	private static final int INNER_REQ_ID_QUERY_STORAGE_AVAILABE = 21;
	/**
	 * One worker thread, so the client and any later resubmission by onRerun run one after
	 * another, never at the same time.
	 */
	private final ExecutorService mClientThread;	
	/**
	 * Set only on the request thread in procReqCreatClient; cleared in onShutdown on whatever
	 * thread the client uses to call the observer.
	 */
	private CloneProtOldPhone mClient;		
			
	private final OldPhoneObserver mObserver;
	private final RequestSender mRequestSender;
	
	public static CloneProtOldPhoneAgent getInstance(){		
		return OldPhoneAgentHolder.mInstance;
	}
	
	/**
	 * Passing this as the callback makes RequestSender's looper thread run handleMessage, so all
	 * proc methods run one at a time on that thread.
	 */
	private CloneProtOldPhoneAgent(){
		mObserver =  new OldPhoneObserver();
		mRequestSender = new RequestSender(this);
		mClientThread  = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * Returns at once; the client is built later on the request thread, and a call made while a
	 * client already exists is ignored there.
	 */
	public void createClient(ClientInfo clientInfo, String serverIp){
		ParamCreateClient params = new ParamCreateClient();
		params.clientInfo = clientInfo;
		params.serverIp = serverIp;		
		
		addInnerReq(INNER_REQ_ID_CREATE_CLIENT, params);
	}
	
	public void startClone(CloneDataInfo cloneDataInfo) {
		addInnerReq(INNER_REQ_ID_START_CLONE, cloneDataInfo);
	}
	
	public void sendOneFileTransfed(OneFileTransfedInfo oldFileTransfedInfo) {
		addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSFED, oldFileTransfedInfo);
	}
	
	public void sendAllFileTransfed() {
		addInnerReq(INNER_REQ_ID_SEND_ALL_FILE_TRANSFED, null);
	}
	
	public void sendOneFileTransfProgress(OneFileTransfProgress oldFileTransfProgress) {
		addInnerReq(INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS, oldFileTransfProgress);
	}

	/**
	 * The count travels in arg1, with arg2 fixed at 0.
	 */
	public void sendOneDataItemTransfStart(String dataItem, int count) {
		addInnerReq(INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START, dataItem, count, 0);

	}

	public void cancelClone() {
		addInnerReq(INNER_REQ_ID_CANCEL_CLONE, null);
	}
	
	/**
	 * The client is read once into a local so a concurrent onShutdown clearing mClient cannot null
	 * it between the check and the call. abortReconnecting runs on the caller's thread, not behind
	 * requests already queued.
	 */
	public void shutdown() {
		CloneProtOldPhone client = mClient;
		if (client != null) {
			client.abortReconnecting();
		}
		
		addInnerReq(INNER_REQ_ID_SHUTDOWN, null);
	}
		
	public void getApkFromAnotherClient(String pkgName) {	
		addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK,pkgName);
	}
	
	/**
	 * Joins both values into one string; for example ("com.a", 1) becomes "com.a/1", which
	 * procReqGetUpgradeApk passes on unchanged.
	 */
	public void getApkFromAnotherClient(String pkgName, int bg) {	
		addInnerReq(INNER_REQ_ID_GET_UPGRADE_APK, pkgName +"/"+ String.valueOf(bg));
	}
	
	/**
	 * The int is sent as its decimal text; for example 3 becomes "3".
	 */
	public void getFTpserverNotice(int optype) {	
		addInnerReq(INNER_REQ_ID_FTPSERVER_NOTICE, String.valueOf(optype));
		
	}
	
	public void getFTPClientProgress(String progress) {	
		addInnerReq(INNER_REQ_ID_UPGRADE_PROGRESS, progress);
		
	}
	
	public void getFinalUpgradeResult(QuavaLixFinalResult result){
		addInnerReq(INNER_REQ_ID_FINAL_UPGRADE_RESULT, result);
	}

	public void queryStorageAvailable(){
		addInnerReq(INNER_REQ_ID_QUERY_STORAGE_AVAILABE, null);
	}
	
	/**
	 * Appends to the tail, so requests are handled in the order they were added.
	 */
	private void addInnerReq(int id, Object msgObj) {
		Message msg = Message.obtain();
		msg.what = id;
		msg.obj = msgObj;
		mRequestSender.sendInnerReq(msg);
	}
	
	private void addInnerReq(int id, Object msgObj,int arg1,int agr2) {
		Message msg = Message.obtain();
		msg.what = id;
		msg.obj = msgObj;
		msg.arg1 = arg1;
		msg.arg2 = agr2;
		mRequestSender.sendInnerReq(msg);
	}

	
	/**
	 * Posted to the front of the queue, so it runs before every request already waiting.
	 */
	private void addInnerReqAtHead(int id, int args1, Object msgObj){
		Message msg = Message.obtain();
		msg.what = id;
		msg.arg1 = args1;
		msg.obj = msgObj;
		mRequestSender.sendInnerReqAtHead(msg);
	}
	
	/**
	 * Runs on the request thread. The returned false is ignored, because RequestSender's Handler
	 * discards the callback's result.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case INNER_REQ_ID_CREATE_CLIENT:
			procReqCreatClient(msg);
			break;
		case INNER_REQ_ID_START_CLONE:
			procReqStartClone(msg);
			break;
		case INNER_REQ_ID_SEND_ONE_FILE_TRANSFED:
			procReqSendOneFileTransfed(msg);
			break;
		case INNER_REQ_ID_SEND_ALL_FILE_TRANSFED:
			procReqSendAllFileTransfed();
			break;
		case INNER_REQ_ID_SEND_ONE_FILE_TRANSF_PROGRESS:
			procReqSendOneFileTransfProgress(msg);
			break;
		case INNER_REQ_ID_CANCEL_CLONE:
			procReqCancelClone();
			break;
		case INNER_REQ_ID_SHUTDOWN:
			procReqShutdown();
			break;
		case INNER_REQ_ID_GET_UPGRADE_APK:
			procReqGetUpgradeApk(msg);
			break;
		case INNER_REQ_ID_FTPSERVER_NOTICE:
			procFTpServerNotice(msg);
			break;
		case INNER_REQ_ID_UPGRADE_PROGRESS:
			procFTpClientProgress(msg);
			break;
		case INNER_REQ_ID_FINAL_UPGRADE_RESULT:
			procFinalUpgradeResult(msg);
			break;
		case INNER_REQ_ID_QUERY_STORAGE_AVAILABE:
			procQueryStorageAvailable();
			break;
		case INNER_REQ_ID_SEND_ONE_DATAITEM_TRANSF_START:
			procSendOneDataItemTransfStart(msg);
			break;
		default:
			// other inner messages are handled by the client itself
			if (mClient != null) {
				mClient.procInnerMsg(msg);
			}	
			break;
		}
 		
		return false;
	}

	/**
	 * Like the other proc methods, this casts msg.obj back to the type its public method stored
	 * there and does nothing when no client exists.
	 */
	private void procSendOneDataItemTransfStart(Message msg) {
		if (mClient != null) {
			String dataItem = (String) msg.obj;
			mClient.sendOneDataItemTransfStart(dataItem);
		}
	}
	
	private void procReqGetUpgradeApk(Message msg) {	
		if (mClient != null) {	
			String pkgName = (String)msg.obj;
			mClient.getUpgradeApk(pkgName);
		}
	}	
	
	private void procFTpServerNotice(Message msg) {	
		if (mClient != null) {
			String optype = (String)msg.obj;
			mClient.ftpserverNotice(optype);
		}
	}	
	
	private void procFTpClientProgress(Message msg) {	
		if (mClient != null) {
			String progress = (String)msg.obj;
			mClient.ftpClientProgress(progress);
		}
	}
	
	private void procFinalUpgradeResult(Message msg){
		if(mClient != null){
			QuavaLixFinalResult result = (QuavaLixFinalResult)msg.obj;
			mClient.finalUpgradeResult(result);
		}
	}
	
	private void procReqShutdown() {
		if (mClient != null) {
			mClient.shutdown();
		}
	}

	private void procReqCancelClone() {
		if (mClient != null) {
			mClient.cancelClone();
		}
	}

	private void procReqSendOneFileTransfProgress(Message msg) {
		if (mClient != null) {
			OneFileTransfProgress oldFileTransfProgress = (OneFileTransfProgress)msg.obj;
			mClient.sendOneFileTransfProgress(oldFileTransfProgress);
		}
	}

	private void procReqSendAllFileTransfed() {
		if (mClient != null) {
			mClient.sendAllFileTransfed();
		}
	}

	private void procReqSendOneFileTransfed(Message msg) {
		if (mClient != null) {
			OneFileTransfedInfo oldFileTransfedInfo = (OneFileTransfedInfo)msg.obj;
			mClient.sendOneFileTransfed(oldFileTransfedInfo);
		}
	}
	
	private void procReqStartClone(Message msg) {
		if (mClient != null) {
			CloneDataInfo cloneDataInfo = (CloneDataInfo)msg.obj;
			mClient.startClone(cloneDataInfo);
		}
	}

	/**
	 * The guard keeps at most one client alive. The client gets this agent as its IInnerMsgSender,
	 * so its own messages come back through this queue and reach procInnerMsg through the default
	 * case.
	 */
	private void procReqCreatClient(Message msg) {
		if (mClient != null) {
			return;
		}
				
		ParamCreateClient params = (ParamCreateClient)msg.obj;
		if (params == null) {
			return;
		}

		mClient = new CloneProtOldPhone(mObserver, this, params.clientInfo, params.serverIp);
		mClientThread.submit(mClient);
	}

	private void procQueryStorageAvailable(){
		if(mClient != null){
			mClient.queryStorageAvailable();
		}
	}
	
	/**
	 * Each callback forwards its event as a fixed message id, with an error code in arg1 and any
	 * payload in obj.
	 */
	private class OldPhoneObserver implements ICloneProtOldPhoneObserver {
		@Override
		public void onCreateClientSuccess() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onCreateClientSuccess");
			}	
			notify(0, 0, null);
		}

		@Override
		public void onCreateClientFailed(int errId) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onCreateClientFailed");
			}
			notify(1, errId, null);
		}
		
		@Override
		public void onShakeHand(ShakehandInfo shakehandInfo) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onShakeHand");
			}

			notify(2, 0, shakehandInfo);
		}
		
		@Override
		public void onRecvClientCapacity(CapacityInfo capability) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onRecvClientCapacity");
			}
			notify(4, 0, capability);
		}
		
		@Override
		public void onCloneStarted(int errId) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onCloneStarted");
			}	
			notify(6, errId, null);
		}
		
		@Override
		public void onAllFileTransfed() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onAllFileTransfed");
			}
					
			notify(9, 0, null);
		}
		
		@Override
		public void onRecvCancelClone() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onRecvCancelClone");
			}
						
			notify(10, 0, null);
		}
		
		@Override
		public void onCancelCloneComfired() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onCancelCloneComfired");
			}
			
			notify(11, 0, null);
		}
		
		@Override
		public void onClientDisconnected() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onClientDisconnected");
			}	
			
			// Skips the event once onShutdown has cleared mClient, so a disconnect after shutdown
			// is not reported.
			if (mClient != null) {
				notify(12, 0, null);
			}
		}
		
		@Override
		public void onShutdown() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onShutdown");
			}	
			
			// Clearing mClient lets a later createClient build a fresh client; the check also
			// stops a repeated onShutdown from sending message 13 twice.
			if (mClient != null) {
				mClient = null;
				notify(13, 0, null);
			}
		}
		
		@Override
		public void onOffline() {
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "onOffline");
			}
			
			if(mClient != null) {
				notify(14, 0, null);
			}
		}
		
		
		@Override
		public void onStartFTPClient(String ftpClientInfo) {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onStartFTPClient");
			}	
			notify(21, 0, ftpClientInfo);
		}
		
		@Override
		public void procAckOfFtpServerNotice(String  errId){
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onStartFTPClient");
			}
			// The string argument travels as the payload in obj, while arg1 stays 0.
			notify(23, 0, errId);
		}
		
		@Override
		public void procAckOfFtpClientProgress(String  errId){
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onStartFTPClient");
			}
			notify(24, 0, errId);
		}
		
		@Override
		public void onRerun(){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "onRetry");
			}
			// Resubmits the same client object to the one-thread executor so it runs again;
			// nothing happens after shutdown has cleared it.
			if(mClient != null){
				mClientThread.submit(mClient);
			}
		}
		
		@Override
		public void onRecvStorageAvailabe(StorageAvailable storageAvailable){
			if(Logger.isDebugEnabled()){
				Logger.debug(TAG, "onRecvStorageAvailabe");
			}
			
			notify(20,0,storageAvailable);
		}
		
		
		@Override
		public void onReconnectStart() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onReconnectStart");
			}	
		
			notify(26, 0, null);
		}
		
		@Override
		public void onReconnectSucceeded() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onReconnectSucceeded");
			}
			
			notify(27, 0, null);
		}
		
		@Override
		public void onReconnectFailed() {
			if (Logger.isDebugEnabled()) {
				Logger.debug(TAG, "onReconnectFailed");
			}
			
			notify(28, 0, null);
		}
		
		private void notify(int msgid, int errId, Object msgBodyBbj) {
			// The message has no target handler; MessageDispatcher decides where it goes.
			Message msg = Message.obtain(null, msgid, msgBodyBbj);	
			msg.arg1  = errId;
			
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	/**
	 * Lets the client queue its own message types; ids the switch does not know go to
	 * mClient.procInnerMsg, and arg2 is always 0.
	 */
	@Override
	public void sendInnerMsg(int type, int args1, Object obj) {
		addInnerReq(type, obj, args1, 0);
	}
	
	@Override
	public void sendInnerMsgAtHead(int type, int args1, Object obj){
		addInnerReqAtHead(type, args1, obj);
	}
}
