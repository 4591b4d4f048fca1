/*
 * Runs one looper thread, started on first use, and hands each queued Message to the callback on
 * that thread. Callers on any thread therefore have their requests handled one at a time, in queue
 * order.
 */
package com.brarodor.android.clone.cloneprotocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brarodor.android.clone.util.Logger;

public class RequestSender  {
	private static final String TAG = "RequestSender";
	
	private volatile Thread mReqThread= null;	
	Handler mReqHandler;	
	final Handler.Callback mCallback;
		
	public RequestSender(Handler.Callback callback){
		mCallback = callback;
	}
	
	public void sendInnerReq(Message msg) {
		waitInnerReqThreadStared();
		mReqHandler.sendMessage(msg);
	}
	
	public void sendInnerReqAtHead(Message msg){
		waitInnerReqThreadStared();
		mReqHandler.sendMessageAtFrontOfQueue(msg);
	}

	public void sendInnerReq(int msgId) {
		waitInnerReqThreadStared();
		mReqHandler.sendEmptyMessage(msgId);
	}
		
	// starts the request thread on first use and blocks until its handler exists
	private void waitInnerReqThreadStared() {
		synchronized(this) {
			if (null == mReqThread ) {
				mReqThread = getInnerReqThread();
			}
			
			// The state check means start is called only once; a thread that has ended is not
			// started again.
			if (Thread.State.NEW == mReqThread.getState()){
				mReqThread.start();
			}
		}
		
		synchronized(this) {		
			// Looping on the condition covers spurious wakeups; an interrupt is logged and the
			// wait goes on.
			while (null == mReqHandler) {
				try {
					wait();
				} catch (InterruptedException e) {
					if (Logger.isErrorEnabled()) {
						Logger.error(TAG, "[waitInnerReqThreadStared]", e);
					}
				}
			}
		}			
	}	
	
	private Thread getInnerReqThread() {
		return new Thread(new Runnable() {	
			@Override
			public void run() {			
				Looper.prepare();
				mReqHandler = new Handler(){			
					@Override
					public void handleMessage(Message msg) {
						if (mCallback != null) {
							mCallback.handleMessage(msg);
						}
					}				
				};
				
				// The notify happens only after mReqHandler is assigned and under the same lock,
				// so woken senders see the handler.
				synchronized (RequestSender.this) {
					RequestSender.this.notifyAll();
				}	
				
				Looper.loop();
			}		
		});
	}
}
