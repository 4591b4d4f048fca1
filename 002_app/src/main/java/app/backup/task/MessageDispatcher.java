/*
 * Routes android Message objects to callbacks on a MessageView. sendWhat and sendRequest put
 * messages on the handler's queue. When enabled, the handler passes each one to dispatchMessage,
 * which picks a view callback by the message's what code. view, callback and service are plain
 * fields set through their setters and cleared together by release. Every view callback is guarded
 * by a null check, so messages still queued after release reach no view.
 */
package app.backup.task;

import android.os.Handler;
import android.os.Message;

import app.message.Dispatcher;
import app.message.MessageCallback;
import app.message.MessageRequest;
import app.message.MessageView;
import app.remote.RequestPayload;

import com.brarodor.android.clone.filebackup.backupRemoteService.IRemoteClientCallback;

import java.lang.ref.WeakReference;

public class MessageDispatcher implements Dispatcher {
    public MessageView view;
    public MessageCallback callback;
    public RemoteOperation service;
    public boolean enabled = true;

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
     * this dispatcher, and messages are handled there rather than on the sending thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // enabled is read when a message is delivered, not when it is sent, so a message
            // queued before setEnabled(false) is dropped if it arrives afterwards.
            if (enabled) MessageDispatcher.this.dispatchMessage(msg);
        }
    };

    @Override
    public void dispatchMessage(Message msg) {
        // Five what codes are recognised; any other code falls through to handleUnknownMessage.
        switch (msg.what) {
            case 19: {
                if (view != null) {
                    view.onBackupRefresh();
                }
                break;
            }
            case 1052: {
                if (view != null) {
                    view.onReturnSuccess();
                }
                break;
            }
            case 1053: {
                if (view != null) {
                    view.onReturnFail();
                }
                break;
            }
            case 2000: {
                if (view != null) {
                    view.onKillAppPermissionFail();
                }
                break;
            }
            case 1055: {
                if (view != null) {
                    view.onSpaceWarning();
                }
                break;
            }
            default:
                handleUnknownMessage(msg);
        }
    }

    @Override
    public void release() {
        // Only the three references are cleared; enabled and the handler are left as they are.
        service = null;
        callback = null;
        view = null;
    }

    @Override
    public void setCallback(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void sendWhat(int what) {
        Message message = handler.obtainMessage(what);
        handler.sendMessage(message);
    }

    @Override
    public void setService(RemoteOperation service) {
        this.service = service;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void sendRequest(MessageRequest request, IRemoteClientCallback iRemote) {
        // A null request is ignored rather than queued.
        if (request == null) {
            return;
        }
        // The request's payload and the remote callback travel together as one RequestPayload in
        // obj, while the request's Bundle is attached separately through setData.
        Message message = handler.obtainMessage(request.getWhat(), request.getArg1(), request.getArg2(), new RequestPayload(request.getPayload(), iRemote));
        message.setData(request.getData());
        handler.sendMessage(message);
    }

    /**
     * Public and non-final, so a subclass can replace how unrecognised codes are handled.
     */
    public void handleUnknownMessage(Message msg) {
        throw new NullPointerException();
    }

    @Override
    public void setView(MessageView view) {
        this.view = new WeakReference<MessageView>(view).get();
    }
}
