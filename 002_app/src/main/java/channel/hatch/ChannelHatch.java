/*
 * Runs a small request/response protocol over a Transport. Outgoing commands are encoded with
 * CommandCodec and sent. Incoming bytes are decoded in channelListener and turned into Handler
 * messages, so all handling runs on one dedicated HandlerThread. createSocket sends CREATE; the
 * receiving side asks its serverListener through a SocketRequestCallback and replies with
 * CREATE_RSP, which the sender delivers to its ChannelHatchListener. USB authorization data
 * travels the same way, through transferUsbAuthorization and CREATE_USB, and ends at the
 * UsbAuthListener. Listeners are set through setters and read on the handler thread, and close
 * ends both the transport and the thread.
 */
package channel.hatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.transport.DataListener;
import app.transport.Transport;

import app.log.Logger;

import app.command.Command;
import app.command.CommandCodec;

import app.usb.UsbChannelRequest;

import usbauth.UsbAuthListener;

public class ChannelHatch {
    private static final String TAG = "ChannelHatch";

    // Handler message codes
    private static final int HANDLE_CREATE = 101;
    /**
     * The codes only need to differ from each other, because RequestHandler is the only reader of
     * these messages.
     */
    private static final int HANDLE_CREATE_RESP = 102;
    private static final int HANDLE_CREATE_USB = 201;

    /**
     * Owns the looper behind handler; it is started in the constructor and quit in close.
     */
    private final HandlerThread thread;

    /**
     * Answers incoming CREATE requests; while it is null, handleCreateSocket refuses every request
     * at once.
     */
    private ChannelListener serverListener;

    /**
     * Runs on whatever thread the Transport delivers data on and only decodes and forwards, so the
     * real work happens later on the handler thread. The bytes become a String with the platform
     * default charset before decoding. A null command or a null type is dropped silently.
     */
    private final DataListener channelListener = (data) -> {
        Logger.debug(TAG, "onDataAvailable");
        Command cmd = CommandCodec.decode(new String(data));
        if (cmd == null || cmd.getType() == null) {
            return;
        }
        switch (cmd.getType()) {
            case CreateRequest.CREATE: {
                 // CREATE carries nothing that the handler needs, so an empty message is enough.
                 ChannelHatch.this.handler.sendEmptyMessage(HANDLE_CREATE);
                 break;
            }
            case CreateResponse.CREATE_RSP: {
                // Wrapping the command applies CreateResponse's parsing defaults: an unparsable
                // result becomes 1, the refusal value, and an unparsable port becomes 0.
                CreateResponse _cmd = new CreateResponse(cmd);
                Message message = new Message();
                message.what = HANDLE_CREATE_RESP;
                message.arg1 = _cmd.getResult();
                message.arg2 = _cmd.getPort();
                ChannelHatch.this.handler.sendMessage(message);
                break;
            }
            case "CREATE_USB": {
                Logger.debug(TAG, "usb CommandUsbChannelRequest");
                UsbChannelRequest usbChannelRequest = new UsbChannelRequest(cmd);
                Message message = new Message();
                message.what = HANDLE_CREATE_USB;
                // arg1 takes getResult and arg2 takes getPort; handleCreateUsbRequest reads them
                // as deviceId and authPeerGroup.
                message.arg1 = usbChannelRequest.getResult();
                message.arg2 = usbChannelRequest.getPort();
                ChannelHatch.this.handler.sendMessage(message);
                break;
            }
            default: {
                Logger.debug(TAG, "invalid request");
                break;
            }
        }
    };

    /**
     * Serializes all protocol handling on one looper, so onBind, onResult, onAccepted and
     * onPeerUsbConfig are only ever called from this thread.
     */
    private class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CREATE: {
                    handleCreateSocket();
                    break;
                }
                case HANDLE_CREATE_RESP: {
                    handleCreateSocketResponse(msg.arg1, msg.arg2);
                    break;
                }
                case HANDLE_CREATE_USB: {
                    handleCreateUsbRequest(msg.arg1, msg.arg2);
                    break;
                }
                // Unknown message codes are ignored.
                default: {
                    break;
                }
            }
        }
    }

    private final Transport channel;
    private final RequestHandler handler;
    private ChannelHatchListener clientListener;
    private UsbAuthListener usbStatusListener;

    /**
     * Takes the transport's listener slot and starts a dedicated thread for message handling; each
     * instance owns one thread until close is called.
     */
    public ChannelHatch(Transport channelData) {
        channel = channelData;

        channel.setListener(channelListener);

        thread = new HandlerThread("ChannelHatch");
        thread.start();
        handler = new RequestHandler(thread.getLooper());
    }

    /**
     * The transport is closed first so no new data arrives, then the thread quits. Messages still
     * queued are discarded, so any request that is in flight gets no callback.
     */
    public void close() {
        Logger.debug(TAG, "mChannel unregisterListener");
        channel.close();
        thread.quit();
    }

    /**
     * The listener is stored before sending, so a quick CREATE_RSP still finds it. The method
     * returns only whether the send succeeded; the outcome arrives later through onResult or
     * onAccepted, and a second call replaces the listener of a pending request.
     */
    public boolean createSocket(ChannelHatchListener listener) {
        clientListener = listener;

        CreateRequest cmd = new CreateRequest();
        if (channel == null) {
            Logger.error(TAG, "createSocketClient mChannel null");
            return false;
        }
        boolean ret = channel.send(CommandCodec.encode(cmd));
        Logger.debug(TAG, "createSocketClient writeTo ret = " + ret);
        return ret;
    }

    public String getTag() {
        return TAG;
    }

    private void handleCreateSocket() {
        Logger.info(TAG, "handleCreateSocketRequest");
        if (serverListener == null) {
            Logger.error(TAG, "handleCreateSocketRequest mServerListener null");

            // Result 1 with port 0 is the refusal reply, the same one onReject sends.
            CreateResponse cmd = new CreateResponse(1, 0);
            channel.send(CommandCodec.encode(cmd));
            return;
        }

        // The callback may be used later from any thread. Its replies go straight to the transport
        // rather than through the handler, and the peer reads result 0 as acceptance of the port
        // and 1 as refusal.
        serverListener.onBind(new SocketRequestCallback() {
            @Override
            public String getName() {
                return channel.getName();
            }

            @Override
            public void onReject() {
                Logger.debug(TAG, "handleCreateSocketRequest reject start");
                CreateResponse cmd = new CreateResponse(1, 0);
                boolean ret = channel.send(CommandCodec.encode(cmd));
                Logger.debug(TAG, "handleCreateSocketRequest reject ret = " + ret);
            }

            @Override
            public boolean acceptPort(int port) {
                CreateResponse cmd = new CreateResponse(0, port);

                if (channel == null) {
                    Logger.error(TAG, "handleCreateSocketRequest accept mChannel null");
                    return false;
                }
                boolean ret = channel.send(CommandCodec.encode(cmd));
                Logger.debug(TAG, "handleCreateSocketRequest accept  ret = " + ret);
                return ret;
            }
        });
    }

    /**
     * Result 1 reports refusal through onResult(1). Result 0 pairs this transport's address with
     * the port from the reply, so port 8080 gives onAccepted(channel.getAddress(), 8080). Any
     * other value is only logged.
     */
    private void handleCreateSocketResponse(int result, int port) {
        if (result == 1) {
            if (clientListener != null) {
                clientListener.onResult(1);
            } else {
                Logger.debug(TAG, "mChannelHatchClientListener = null while handleCreateSocket refuse response");
            }
        } else if (result == 0) {
            if (clientListener != null) {
                clientListener.onAccepted(channel.getAddress(), port);
            } else {
                Logger.debug(TAG, " mChannelHatchClientListener = null while handleCreateSocket accept response");
            }
        } else {
            Logger.error(TAG, "unknown result");
        }
    }

    private void handleCreateUsbRequest(int deviceId, int authPeerGroup) {
        Logger.debug(TAG, "usb handleCreateUsbRequest:mUsbStatusListener.savePeerUsbAuthorization");
        // Without a UsbAuthListener the received USB data is dropped.
        if (usbStatusListener != null) {
            usbStatusListener.onPeerUsbConfig(deviceId, authPeerGroup);
        }
    }

    public void setServerListener(ChannelListener listener) {
        serverListener = listener;
    }

    public void setUsbStatusListener(UsbAuthListener usbStatusListener) {
        this.usbStatusListener = usbStatusListener;
    }

    /**
     * Sends the pair as a UsbChannelRequest and returns only whether the transport accepted it;
     * nothing arrives later as a reply.
     */
    public boolean transferUsbAuthorization(int deviceId, int authGroup) {
        Logger.debug(TAG, "usb transferUsbAuthorization CommandUsbChannelRequest");

        UsbChannelRequest cmd = new UsbChannelRequest(deviceId,authGroup);
        if (channel == null) {
            Logger.error(TAG, "transferUsbAuthorization mChannel null");
            return false;
        }
        boolean ret = channel.send(CommandCodec.encode(cmd));
        Logger.debug(TAG, "transferUsbAuthorization writeTo ret = " + ret);
        return ret;
    }

    public void clearServerListener(ChannelListener listener) {
        serverListener = null;
    }
}
