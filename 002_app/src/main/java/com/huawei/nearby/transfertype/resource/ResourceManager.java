/*
 * Accepts local requests to open nearby sockets and incoming control data from remote peers, and
 * drives each device's channels through a connection state machine. Entry points called on outside
 * threads (openNearbySocket, onDataReceived, the event-bus subscribers, the close helpers) do only
 * a little bookkeeping under the deviceInfos lock. They then post a Message to CommandHandler,
 * whose single looper thread runs every state transition in order. handleMessage clears its
 * scratch fields, resolves the device and its DeviceInfo from the message object, and picks the
 * state for the message's channel. It then dispatches to one per-state handler; commands a state
 * does not handle fall back to handleDefaultCommand. Every open posts a timeout message that the
 * success and failure paths cancel by request, and channel-manager locks taken during negotiation
 * and socket creation are released on each exit path.
 */
package com.huawei.nearby.transfertype.resource;

import static com.huawei.nearby.transfertype.resource.DeviceInfo.DeviceState.BUILDING_CONTROL_CHANNEL_STATE;
import static com.huawei.nearby.transfertype.resource.DeviceInfo.DeviceState.BUILDING_DATA_CHANNEL_STATE;
import static com.huawei.nearby.transfertype.resource.DeviceInfo.DeviceState.DATA_CHANNEL_CONNECTED_STATE;
import static com.huawei.nearby.transfertype.resource.DeviceInfo.DeviceState.IDLE_STATE;
import static com.huawei.nearby.transfertype.resource.DeviceInfo.DeviceState.NEGOTIATION_DATA_CHANNEL_STATE;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.eventbus.Subscribe;
import com.huawei.nearby.NearbySocketRequest;
import com.huawei.nearby.SocketListener;
import com.huawei.nearby.ability.AbilityEvent;
import com.huawei.nearby.ble.advertise.AdvDataBuilder;
import com.huawei.nearby.channel.base.ChannelCallback;
import com.huawei.nearby.channel.base.ChannelConnectEvent;
import com.huawei.nearby.channel.base.ChannelManager;
import com.huawei.nearby.channel.base.TlvUtil;
import com.huawei.nearby.channel.p2p.P2pChannelAbilityChangedEvent;
import com.huawei.nearby.channel.p2p.VersionOneDeviceConnectedEvent;
import com.huawei.nearby.common.AarRuntimeHelper;
import com.huawei.nearby.common.Logger;
import com.huawei.nearby.controller.ControlChannel;
import com.huawei.nearby.transfertype.BusinessHandler;
import com.huawei.nearby.transfertype.MessageProtocol;
import com.huawei.nearby.utils.text.StringUtils;
import com.huawei.nearbysdk.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives data from the channel manager as a ChannelCallback, and serves socket open, listen and
 * availability calls as a BusinessHandler; the constructor registers it under the same id 4 that
 * every send, acquire and release in this class passes.
 */
public class ResourceManager
    implements ChannelCallback, BusinessHandler {
    private static final String TAG = "ResourceManager";

    /**
     * Command ids 1 to 4 travel inside CommandPayload between devices; onDataReceived switches on
     * them and CommandPayload.build writes them into outgoing data.
     */
    private static final int CMD_DATA_CHANNEL_NEGOTIATION_REQ = 1;

    private static final int CMD_DATA_CHANNEL_NEGOTIATION_RESP = 2;

    private static final int CMD_SOCKET_CREATE_REQ = 3;

    private static final int CMD_SOCKET_CREATE_RESP = 4;

    /**
     * Ids from 501 upward are only Message.what values for CommandHandler, so they never collide
     * with the wire ids 1 to 4 and commandName can name both sets.
     */
    private static final int INTERNAL_CMD_OPEN_NEARBY_SOCKET = 501;

    private static final int INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT = 502;

    private static final int INTERNAL_CMD_BUILD_CONTROL_CHANNEL = 503;

    private static final int INTERNAL_CMD_BUILD_CONTROL_CHANNEL_SUCCESS = 504;

    private static final int INTERNAL_CMD_BUILD_CONTROL_CHANNEL_FAILED = 505;

    private static final int INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_REQ = 506;

    private static final int INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_RESP = 507;

    private static final int INTERNAL_CMD_CREATE_DATA_SOCKET_REQ = 508;

    private static final int INTERNAL_CMD_CREATE_DATA_SOCKET_RESP = 509;

    private static final int INTERNAL_CMD_CREATE_DATA_SOCKET_ACCEPT = 510;

    private static final int INTERNAL_CMD_CREATE_DATA_SOCKET_REJECT = 511;

    private static final int INTERNAL_CMD_SOCKET_CLOSE = 512;

    private static final int INTERNAL_CMD_SERVER_SOCKET_CLOSE = 513;

    private static final int INTERNAL_CMD_OLD_VER_DEVICE_SOCKET_CREATE = 514;

    /**
     * Posted when a peer's negotiation request arrives, kept apart from 506 so the local and
     * remote sides of a negotiation take different branches.
     */
    private static final int INTERNAL_REMOTE_CMD_NEGOTIATION_DATA_CHANNEL_REQ = 515;

    /**
     * Ids 520 to 522 report connection results for channel 3, coming from ChannelConnectEvent or
     * from the version-one event, and are always posted with channel 3.
     */
    private static final int INTERNAL_CMD_DEVICE_CONNECTED = 520;

    private static final int INTERNAL_CMD_DEVICE_DISCONNECTED = 521;

    private static final int INTERNAL_CMD_DEVICE_CONNECT_FAILED = 522;

    /**
     * All connects, sends, acquires and releases go through this manager; handler methods call it
     * from the looper thread, while publish and isAvailable are called from callers' threads.
     */
    private ChannelManager channelManager;

    /**
     * Only channels in this list can be published, requested or chosen; the constructor adds only
     * 3 and nothing here adds more, so it is read without a lock after construction.
     */
    private List<Integer> availableChannels = new ArrayList<>();

    /**
     * Keyed by socket id; incoming create requests look up protocolHeader.socketId here on the
     * handler thread while callers register and unregister on their own threads, hence the
     * concurrent map.
     */
    private ConcurrentHashMap<Integer, SocketListener> socketListeners = new ConcurrentHashMap<>();

    /**
     * Keyed by device summary, or by address for a version-one device with no summary; every
     * access synchronizes on the map itself, but the DeviceInfo taken out is then used outside
     * that lock.
     */
    private HashMap<String, DeviceInfo> deviceInfos = new HashMap<>();
    /**
     * Runs on its own HandlerThread, so all state-machine steps for all devices execute one at a
     * time.
     */
    private CommandHandler commandHandler;

    /**
     * Constructor for resource manager.
     *
     * @param channelManager channel manager instance.
     */
    public ResourceManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
        // Without this registration onDataReceived is never called for business id 4.
        this.channelManager.registerCallback(4, this);
        this.availableChannels.add(3);
        // Registers the @Subscribe methods below for channel and ability events on the shared
        // event bus.
        AarRuntimeHelper.getEventBus().register(this);

        HandlerThread handlerThread = new HandlerThread("ResourceMsgHandler");
        // The thread must be started first; getLooper then waits until the thread's looper is
        // ready, so the handler is bound to a live looper.
        handlerThread.start();
        this.commandHandler = new CommandHandler(handlerThread.getLooper());
    }

    @Override
    public int publishChannel(int channel) {
        // Channel 0 means any channel: each entry in availableChannels is published in order until
        // one returns 5000. With an empty list the result stays 5000 and nothing is published. A
        // named channel outside the list returns 5001 without calling the manager; for example,
        // with the list [3], publishChannel(3) returns publish(3)'s result and publishChannel(2)
        // returns 5001.
        int ret;
        if (channel != 0) {
            if (!availableChannels.contains(channel)) {
                ret = 5001;
            } else {
                ret = channelManager.publish(channel);
            }
        } else {
            ret = 5000;
            for (int index = 0; index < availableChannels.size(); index++) {
                ret = channelManager.publish(availableChannels.get(index));
                if (5000 == ret) {
                    break;
                }
            }
        }
        logDebug("publish channel: " + channel + ", ret" + ret);
        return ret;
    }

    /**
     * Prefers channel 3 and otherwise takes the first entry; for example [1, 2] gives 1, [2, 3]
     * gives 3, and a null or empty list gives -1. The only caller passes a list already
     * intersected with availableChannels.
     */
    private int selectDataChannel(List<Integer> connectedChannels) {
        int channel = -1;
        if (connectedChannels != null && !connectedChannels.isEmpty()) {
            channel = 3;
            if (!connectedChannels.contains(3)) {
                channel = connectedChannels.get(0);
            }
            logDebug("get data channel: " + channel);
        }
        return channel;
    }

    /**
     * Concatenates each available channel's data in list order and publishes the result as one
     * ability event; an empty list publishes an empty array.
     */
    private void broadcastChannels() {
        byte[] data = new byte[0];
        for (int index = 0; index < availableChannels.size(); index++) {
            data = AarRuntimeHelper.concat(data,
                channelManager.getChannelData(availableChannels.get(index)));
        }
        AbilityEvent.publish(SecurityUtil.Category.Data, data);
    }

    /**
     * what carries the command, arg1 the channel and arg2 a result code; handleMessage reads them
     * back as channel and resultCode. obj must be a ControlChannel, NearbySocketRequest,
     * CommandPayload, EventPayload or ClosePayload, or handleMessage finds no device and drops the
     * message.
     */
    private void sendCommandDelayed(int cmd, int channel, int result,
        Object obj, long delay) {
        Message message = Message.obtain();
        message.what = cmd;
        message.arg1 = channel;
        message.arg2 = result;
        message.obj = obj;
        commandHandler.sendMessageDelayed(message, delay);
    }

    void sendCommand(int cmd, int channel,
        Object obj) {
        sendCommandDelayed(cmd, channel, 0, obj, 0L);
    }

    void sendCommandWithArg(int cmd, int channel,
        Object obj, int payload) {
        sendCommandDelayed(cmd, channel, payload, obj, 0L);
    }

    /**
     * Handler.removeMessages matches both the command id and the same obj instance, so only the
     * timeout posted for that exact request object is cancelled.
     */
    private void removeCommand(int cmd, Object obj) {
        commandHandler.removeMessages(cmd, obj);
    }

    /**
     * Returns the manager's send result; callers react to false by failing requests or releasing
     * the lock they would otherwise have kept.
     */
    private boolean sendData(int dataChannelId,
        ControlChannel controlChannel, byte[] payload) {
        return channelManager.sendData(dataChannelId, 4,
            controlChannel, payload);
    }

    /**
     * Keeps only bit 0 of the flags, so the result is always 0 or 1; for example flags 5 gives 1
     * and flags 6 gives 0.
     */
    private byte toFlagByte(int flags) {
        byte result = (byte) (flags & 1 & 1);
        if (0 != result) {
            result = 1;
        }
        return result;
    }

    /**
     * Prefers channel 2, then 1, then the first entry; for example [3, 1] gives 1, [3] gives 3,
     * and a null or empty list gives -1.
     */
    private int selectControlChannel(List<Integer> connectedChannels) {
        int channel = -1;
        if (null == connectedChannels || connectedChannels.isEmpty()) {
            return channel;
        }

        channel = 2;
        if (!connectedChannels.contains(2)) {
            if (connectedChannels.contains(1)) {
                channel = 1;
            } else {
                channel = connectedChannels.get(0);
            }
        }
        logDebug("get control channel: " + channel);
        return channel;
    }

    /**
     * A type of 1 sends a device down the version-one paths; handleIdleCommand sets types on
     * control channels, so the answer for one object can change over its life.
     */
    private boolean isVersionOneDevice(ControlChannel controlChannel) {
        return 1 == controlChannel.getType();
    }

    /**
     * Used only in log lines; internal commands are printed without the INTERNAL_ prefix, and
     * unknown ids print as "id: " plus the number.
     */
    private String commandName(int id) {
        String name;
        switch (id) {
            case CMD_DATA_CHANNEL_NEGOTIATION_REQ:
                name = "CMD_DATA_CHANNEL_NEGOTIATION_REQ";
                break;
            case CMD_DATA_CHANNEL_NEGOTIATION_RESP:
                name = "CMD_DATA_CHANNEL_NEGOTIATION_RESP";
                break;
            case CMD_SOCKET_CREATE_REQ:
                name = "CMD_SOCKET_CREATE_REQ";
                break;
            case CMD_SOCKET_CREATE_RESP:
                name = "CMD_SOCKET_CREATE_RESP";
                break;
            case INTERNAL_CMD_OPEN_NEARBY_SOCKET:
                name = "CMD_OPEN_NEARBY_SOCKET";
                break;
            case INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT:
                name = "CMD_OPEN_NEARBY_SOCKET_TIMEOUT";
                break;
            case INTERNAL_CMD_BUILD_CONTROL_CHANNEL:
                name = "CMD_BUILD_CONTROL_CHANNEL";
                break;
            case INTERNAL_CMD_BUILD_CONTROL_CHANNEL_SUCCESS:
                name = "CMD_BUILD_CONTROL_CHANNEL_SUCCESS";
                break;
            case INTERNAL_CMD_BUILD_CONTROL_CHANNEL_FAILED:
                name = "CMD_BUILD_CONTROL_CHANNEL_FAILED";
                break;
            case INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_REQ:
                name = "CMD_NEGOTIATION_DATA_CHANNEL_REQ";
                break;
            case INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_RESP:
                name = "CMD_NEGOTIATION_DATA_CHANNEL_RESP";
                break;
            case INTERNAL_CMD_CREATE_DATA_SOCKET_REQ:
                name = "CMD_CREATE_DATA_SOCKET_REQ";
                break;
            case INTERNAL_CMD_CREATE_DATA_SOCKET_RESP:
                name = "CMD_CREATE_DATA_SOCKET_RESP";
                break;
            case INTERNAL_CMD_CREATE_DATA_SOCKET_ACCEPT:
                name = "CMD_CREATE_DATA_SOCKET_ACCEPT";
                break;
            case INTERNAL_CMD_CREATE_DATA_SOCKET_REJECT:
                name = "CMD_CREATE_DATA_SOCKET_REJECT";
                break;
            case INTERNAL_CMD_SOCKET_CLOSE:
                name = "CMD_SOCKET_CLOSE";
                break;
            case INTERNAL_CMD_SERVER_SOCKET_CLOSE:
                name = "CMD_SERVER_SOCKET_CLOSE";
                break;
            case INTERNAL_CMD_OLD_VER_DEVICE_SOCKET_CREATE:
                name = "CMD_OLD_VER_DEVICE_SOCKET_CREATE";
                break;
            case INTERNAL_CMD_DEVICE_CONNECTED:
                name = "CMD_DEVICE_CONNECTED";
                break;
            case INTERNAL_CMD_DEVICE_DISCONNECTED:
                name = "CMD_DEVICE_DISCONNECTED";
                break;
            case INTERNAL_CMD_DEVICE_CONNECT_FAILED:
                name = "CMD_DEVICE_CONNECT_FAILED";
                break;
            case INTERNAL_REMOTE_CMD_NEGOTIATION_DATA_CHANNEL_REQ:
                name = "CMD_REMOTE_NEGOTIATION_DATA_CHANNEL_REQ";
                break;
            default:
                name = "id: " + id;
                break;
        }
        return name;
    }

    private boolean isDefectivePc(ControlChannel controlChannel) {
        return 3 == controlChannel.getType();
    }

    private static void logDebug(String message) {
        Logger.debug(TAG, message);
    }

    private static void logError(String message) {
        Logger.error(TAG, message);
    }

    private static void logInfo(String message) {
        // Info lines alone get a trailing newline.
        Logger.info(TAG, message + "\n");
    }

    @Override
    public void openNearbySocket(NearbySocketRequest request) {
        // The request's channel must be 0 (any) or listed in availableChannels; otherwise it is
        // rejected with 2000 before any state is touched.
        logDebug("openNearbySocket(channel " + request.getChannel() + " ) by device: "
            + request.getDevice().getSummary());
        if (!(request.getChannel() == 0 || availableChannels.contains(request.getChannel()))) {
            logInfo("device: (" + request.getDevice() + " )'s channel( "
                + request.getChannel() + " ) not supported.");
            request.reportError(2000);
            return;
        }

        // Lookup and insert happen under one lock so two concurrent opens for the same device
        // cannot create two DeviceInfo entries; a request that hasRequest already matches is
        // rejected with 2007.
        synchronized (deviceInfos) {
            DeviceInfo deviceInfo = deviceInfos.get(request.getDevice().getSummary());
            if (null != deviceInfo) {
                if (deviceInfo.hasRequest(request)) {
                    logInfo("same bId and btag.");
                    request.reportError(2007);
                    return;
                }
                deviceInfo.addRequest(request);
            } else {
                deviceInfo = new DeviceInfo(request);
                deviceInfos.put(request.getDevice().getSummary(), deviceInfo);
            }
        }

        // Both messages go to the same looper. The timeout is posted after the open, so even a
        // zero timeout is handled after it, and a success or failure path must cancel it with
        // removeCommand.
        sendCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET, request.getChannel(), request);
        sendCommandDelayed(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT, request.getChannel(), 0, request,
            request.getTimeout());
    }

    @Override
    public void registerSocketListener(int key, SocketListener socketListener) {
        // A second listener registered under the same key replaces the first.
        logDebug("registerSocketListener " + key + " : " + socketListener.hashCode());
        socketListeners.put(key, socketListener);
    }

    void listenerClose(int bId, String btag, int channel, ControlChannel device,
        boolean isServer) {
        logDebug("listenerClose: " + channel + ", summary: " + bId + btag);
        // Both kinds are queued with a ClosePayload so handleMessage can find the device; only the
        // connected state handles them, and elsewhere they end in the default "not handler" log.
        if (isServer) {
            sendCommandDelayed(INTERNAL_CMD_SERVER_SOCKET_CLOSE, channel, 0,
                new ClosePayload(bId, btag, device), 0L);
        } else {
            sendCommandDelayed(INTERNAL_CMD_SOCKET_CLOSE, channel, 0,
                new ClosePayload(bId, btag, device), 0L);
        }
    }

    void listenerCloseV1(int bId, String btag, ControlChannel device) {
        logDebug("version one listenerClose, summary: " + bId + btag);
        // Version-one sockets always close on channel 3, the only channel those devices use here.
        sendCommandDelayed(INTERNAL_CMD_SOCKET_CLOSE, 3, 0,
            new ClosePayload(bId, btag, device), 0L);
    }

    void closeChannel(ControlChannel device) {
        // Closes channel 3 directly, without going through the state machine.
        channelManager.closeChannel(4, 3, device);
    }

    @Override
    public boolean isDeviceAvailable(ControlChannel device, int channel) {
        // Channel 0 is true when any available channel reports the device available, checking in
        // list order and stopping at the first success; an unsupported channel is false without
        // asking the manager.
        boolean result = false;
        if (channel == 0 || availableChannels.contains(channel)) {
            if (channel == 0) {
                for (int index = 0; index < availableChannels.size(); index++) {
                    result = channelManager.isAvailable(availableChannels.get(index), device);
                    if (result) {
                        break;
                    }
                }
            } else {
                result = channelManager.isAvailable(channel, device);
            }
        }
        logDebug("isDeviceAvailable: " + device.getSummary() + ", ret " + result);
        return result;
    }

    @Subscribe
    public void onChannelConnectEvent(ChannelConnectEvent event) {
        logDebug("channelConnectEvent: " + event.toString());

        // Channel type 1 events are posted with channel 1, which handleMessage always maps to
        // BUILDING_CONTROL_CHANNEL_STATE; event 2 becomes the success command, event 3 the
        // failure, and other events are ignored.
        if (1 == event.getChannelType()) {
            if (2 == event.getEvent()) {
                sendCommand(INTERNAL_CMD_BUILD_CONTROL_CHANNEL_SUCCESS,
                    1, event.getDevice());
            } else if (3 == event.getEvent()) {
                sendCommand(INTERNAL_CMD_BUILD_CONTROL_CHANNEL_FAILED, 1, event.getDevice());
            }
        } else if (3 == event.getChannelType()) {
            // Event 4 stores the channel info at once on this thread, not through the handler, so
            // the create-response and legacy-socket paths can read it with getChannelInfo once the
            // connection is reported.
            if (4 == event.getEvent()) {
                DeviceInfo.ChannelInfo channelInfo = (DeviceInfo.ChannelInfo) event.getPayload();
                DeviceInfo deviceInfo;
                synchronized (deviceInfos) {
                    deviceInfo = deviceInfos.get(event.getDevice().getSummary());
                    if (deviceInfo == null) {
                        deviceInfo = new DeviceInfo(event.getDevice());
                        deviceInfos.put(event.getDevice().getSummary(), deviceInfo);
                    }
                }
                if (channelInfo != null) {
                    deviceInfo.putChannelInfo(3, channelInfo);
                }
            } else if (event.getEvent() == 0) {
                sendCommand(INTERNAL_CMD_DEVICE_DISCONNECTED, 3, event.getDevice());
            } else if (3 == event.getEvent()) {
                // The error code travels in arg2 and is read back as resultCode in
                // handleBuildingDataCommand, where 5101 and 5102 choose specific errors.
                int errorCode = (Integer) event.getPayload();
                logDebug("errorCode: " + errorCode);
                sendCommandWithArg(INTERNAL_CMD_DEVICE_CONNECT_FAILED, 3,
                    event.getDevice(),
                    errorCode);
            } else if (2 == event.getEvent()) {
                sendCommand(INTERNAL_CMD_DEVICE_CONNECTED, 3, event.getDevice());
            }
        }
    }

    @Subscribe
    public void onP2pChannelAbilityChangedEvent(P2pChannelAbilityChangedEvent event) {
        // Any change in channel ability re-publishes the data of all available channels.
        broadcastChannels();
    }

    @Subscribe
    public void onVersionOneDeviceConnectedEvent(VersionOneDeviceConnectedEvent event) {
        logDebug("nearby 1.0 connected gc.");
        // Keyed by address, matching handleMessage's lookup for version-one devices.
        if (event.connected) {
            DeviceInfo deviceInfo;
            synchronized (deviceInfos) {
                deviceInfo = deviceInfos.get(event.device.getAddress());
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo(event.device);
                    deviceInfos.put(event.device.getAddress(),  deviceInfo);
                }
            }
            deviceInfo.putChannelInfo(3, event.channelInfo);
        }
        // Connect and disconnect are both posted on channel 3; on disconnect the entry is not
        // removed here but by the connected-state handler.
        sendCommand(event.connected ? INTERNAL_CMD_DEVICE_CONNECTED : INTERNAL_CMD_DEVICE_DISCONNECTED,
            3, event.device);

    }

    @Override
    public void onDataReceived(ControlChannel device, int dataChannelId, byte[] payload) {
        // Runs on the channel manager's callback thread; data that CommandPayload cannot parse is
        // dropped without a reply.
        CommandPayload commandPayload = CommandPayload.parse(device, dataChannelId,
            payload);
        if (null == commandPayload) {
            return;
        }
        logDebug("onDataReceived: " + commandName(commandPayload.command));
        TlvUtil.TlvEntry entry;
        switch (commandPayload.command) {
            case CMD_DATA_CHANNEL_NEGOTIATION_REQ:
                if (commandPayload.payload != null) {
                    // The channel comes from the first TLV entry, not from dataChannelId, so the
                    // handler dispatches on the state of the channel the peer asks about.
                    entry = TlvUtil.parse(commandPayload.payload, 0);
                    logDebug("resp: channel " + entry.getChannel());
                    sendCommand(INTERNAL_REMOTE_CMD_NEGOTIATION_DATA_CHANNEL_REQ,
                        entry.getChannel(), commandPayload);
                } else {
                    logInfo("NEGOTIATION_req data error.");
                }
                break;
            case CMD_DATA_CHANNEL_NEGOTIATION_RESP:
                boolean known;
                // A response is forwarded only for a device that already has a DeviceInfo, since
                // the negotiation handlers dereference it.
                synchronized (deviceInfos) {
                    known = deviceInfos.containsKey(device.getSummary());
                }
                if (known) {
                    if (commandPayload.payload != null) {
                        entry = TlvUtil.parse(commandPayload.payload, 0);
                        logDebug("resp: channel " + entry.getChannel());
                        sendCommand(INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_RESP,
                            entry.getChannel(), commandPayload);
                    } else {
                        logInfo("NEGOTIATION_RESP data error.");
                    }
                }
                break;
            case CMD_SOCKET_CREATE_REQ:
                // Socket create requests and responses are dispatched under the data channel they
                // arrived on, where the connected state handles them.
                sendCommand(INTERNAL_CMD_CREATE_DATA_SOCKET_REQ, dataChannelId,
                    commandPayload);
                break;
            case CMD_SOCKET_CREATE_RESP:
                sendCommand(INTERNAL_CMD_CREATE_DATA_SOCKET_RESP, dataChannelId,
                    commandPayload);
                break;
            default:
                break;
        }
    }

    @Override
    public void unregisterSocketListener(SocketListener listener) {
        // Removes every key mapped to this listener, which may be more than one; the concurrent
        // map's iterator supports remove while callers register on other threads.
        Iterator<Map.Entry<Integer, SocketListener>> iterator = socketListeners.entrySet()
            .iterator();
        logDebug("unregisterSocketListener: " + listener.hashCode());
        while (iterator.hasNext()) {
            Map.Entry<Integer, SocketListener> entry = iterator.next();
            if (entry.getValue().equals(listener)) {
                iterator.remove();
            }

        }
    }

    /**
     * The fields are per-message scratch: handleMessage fills them from the current Message and
     * reset clears them first, so nothing carries over from one message to the next. They are
     * touched only on the looper thread.
     */
    private class CommandHandler extends Handler {
        /**
         * The message's arg1, that is, the channel whose state selects the handler; 0 is used for
         * requests not tied to a channel and 1 for control-channel build results.
         */
        private int channel;

        /**
         * The message's arg2; only the connect-failed path reads it.
         */
        private int resultCode;

        /**
         * Holds the control-channel type recorded for the logical channel with setChannelType,
         * used to release the lock taken before negotiation.
         */
        private int dataChannel;

        private DeviceInfo deviceInfo;

        private DeviceInfo.DeviceState state;

        private ControlChannel device;

        /**
         * At most one of these four is set per message, depending on the runtime type of
         * Message.obj.
         */
        private NearbySocketRequest currentRequest;

        private CommandPayload responsePayload;

        private EventPayload eventPayload;

        private ClosePayload closePayload;

        public CommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * The -1 values match the guard in releaseChannelLock, and IDLE_STATE is the state used
         * when no DeviceInfo is found.
         */
        private void reset() {
            responsePayload = null;
            channel = -1;
            resultCode = -1;
            dataChannel = -1;
            state = IDLE_STATE;
            device = null;
            deviceInfo = null;
            currentRequest = null;
            eventPayload = null;
            closePayload = null;
        }

        /**
         * Runs when a device has no DeviceInfo or its channel is idle; only the open command is
         * handled here, everything else falls back to the default handler.
         */
        private void handleIdleCommand(int what) {
            switch (what) {
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET: {
                    // Channels the manager already has for this device, read before any other
                    // check and used below to decide between reuse, negotiation and building a new
                    // control channel.
                    List<Integer> controlChannels = channelManager
                        .getChannelsFor(currentRequest.getDevice());

                    // openNearbySocket always inserts a DeviceInfo, so null here means the entry
                    // was removed after the open was queued; the open is then dropped.
                    if (deviceInfo == null) {
                        logInfo("deviceInfo is null.");
                        break;
                    }

                    logError("KPI of resource connect start: " + device.getSummary());
                    // Puts the request back if it was removed meanwhile, so the later connected
                    // and failure paths still find it.
                    if (!deviceInfo.hasRequest(currentRequest)) {
                        deviceInfo.addRequest(currentRequest);
                    }

                    // A request for a named channel fails with 2010 when the manager does not
                    // report the device available on it; channel 0 skips this check.
                    if (channel != 0 && !channelManager.isAvailable(channel, device)) {
                        logInfo("device not available by the special channel");
                        failRequest(2010, currentRequest, state);
                        break;
                    }
                    // The code below treats -1 as no channel already being connected among the
                    // available ones.
                    int connectedChannel = deviceInfo.findConnectingChannel(availableChannels);
                    // A version-one device skips negotiation: its control type is changed to 2,
                    // the request gets a VersionOneRequest callback, and channel 3 is connected
                    // over control type 1. Channel 3 is marked as building data so that the later
                    // connected event is handled by handleBuildingDataCommand.
                    if (isVersionOneDevice(deviceInfo.controlChannel)) {
                        logDebug("connect to nearby 1.0 device.");
                        deviceInfo.controlChannel.setType(2);
                        VersionOneRequest versionOneRequest =
                            new VersionOneRequest(ResourceManager.this, device);
                        currentRequest.setCallback(versionOneRequest);
                        deviceInfo.setState(3, BUILDING_DATA_CHANNEL_STATE);
                        channelManager.connect(3, 1,
                            deviceInfo.controlChannel);
                    } else if (isDefectivePc(deviceInfo.controlChannel)) {
                        logDebug("connect to defective PC device.");

                        // Setting the type to 1 makes isVersionOneDevice true for later checks on
                        // this object; the data channel is then connected over control type 2 when
                        // that channel exists, and over 1 otherwise.
                        device.setType(1);
                        deviceInfo.setState(3, BUILDING_DATA_CHANNEL_STATE);
                        if (controlChannels.contains(2)) {
                            channelManager.connect(3, 2,
                                deviceInfo.controlChannel);
                        } else {
                            channelManager.connect(3, 1,
                                deviceInfo.controlChannel);
                        }
                    } else {
                        // Existing channels are reused only for channel-0 requests, and only those
                        // that are also in availableChannels.
                        if (currentRequest.getChannel() == 0
                            && controlChannels != null && controlChannels.size() > 0) {
                            List<Integer> safeChannels = new ArrayList<>();
                            safeChannels.addAll(controlChannels);
                            safeChannels.retainAll(availableChannels);
                            if (safeChannels.size() > 0) {
                                logDebug("There is a ready-made channel, create socket directly.");
                                int id = selectDataChannel(safeChannels);
                                // Binding records the request under the chosen channel, so
                                // getRequests for that channel returns it in the connected and
                                // failure paths.
                                deviceInfo.bindChannel(currentRequest, id);
                                // Re-posts the open with the chosen channel in arg1, so it is
                                // dispatched again under that channel's own state. In the
                                // connected state it then sends the create request directly. The
                                // timeout is re-posted under the same channel so that state
                                // handles it.
                                sendCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET, id, currentRequest);
                                removeCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT,
                                    currentRequest);
                                sendCommandDelayed(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT, id, 0,
                                    currentRequest, currentRequest.getTimeout());
                            } else if (connectedChannel != -1) {
                                logDebug("There is a connecting channel(" + connectedChannel
                                    + "), use this channel directly.");
                                deviceInfo.bindChannel(currentRequest, connectedChannel);
                            } else {
                                // No usable channel: a control channel is chosen and locked before
                                // negotiation begins. State and control type are stored under the
                                // request's channel, 0 on this path, which is the channel the
                                // negotiation message is posted on.
                                int controlChannelType = selectControlChannel(controlChannels);
                                logDebug(
                                    "Select the control channel(" + controlChannelType + "), "
                                        + "start negotiation.");
                                acquireChannelLock(controlChannelType);
                                deviceInfo.setState(currentRequest.getChannel(),
                                    NEGOTIATION_DATA_CHANNEL_STATE);
                                deviceInfo.setChannelType(currentRequest.getChannel(),
                                    controlChannelType);

                                sendCommand(INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_REQ,
                                    currentRequest.getChannel(), currentRequest);
                            }
                        } else if (connectedChannel != -1 && currentRequest.getChannel() == 0) {
                            logDebug("No connected channel, but there is a connecting channel("
                                + connectedChannel + ").");
                            deviceInfo.bindChannel(currentRequest, connectedChannel);
                        } else {
                            logDebug("No connected&connecting channel, build control channel now.");
                            deviceInfo.setState(currentRequest.getChannel(),
                                BUILDING_CONTROL_CHANNEL_STATE);
                            channelManager.connect(1, 1,
                                deviceInfo.controlChannel);
                        }
                    }
                    break;
                }
                default:
                    handleDefaultCommand(what);
                    break;
            }
        }

        /**
         * The timeout is cancelled before the error is reported so the request is not reported
         * twice; removeRequest gets true unless the state is connected. This relies on the
         * handler's current deviceInfo being non-null.
         */
        private void failRequest(int error, NearbySocketRequest request,
            DeviceInfo.DeviceState state) {
            logDebug("connect failed. remove listener: " + request.hashCode());
            removeCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT, request);
            deviceInfo.removeRequest(request,
                DeviceInfo.DeviceState.DATA_CHANNEL_CONNECTED_STATE != state);
            request.reportError(error);
        }

        /**
         * Reached for every message on channel 1, and for messages on a channel whose stored state
         * is building control, such as a channel-0 timeout after the idle handler started a build.
         */
        private void handleBuildingControlCommand(int what) {
            switch (what) {
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT:
                case INTERNAL_CMD_BUILD_CONTROL_CHANNEL_FAILED: {
                    // A timeout or failure fails every request waiting on the control channel with
                    // 2001, not only the one whose timeout fired.
                    List<NearbySocketRequest> failedListeners = deviceInfo
                        .getRequestsInState(BUILDING_CONTROL_CHANNEL_STATE);
                    if (failedListeners.size() > 0) {
                        for (NearbySocketRequest request : failedListeners) {
                            failRequest(2001, request, state);
                        }
                    }
                    break;
                }
                case INTERNAL_CMD_BUILD_CONTROL_CHANNEL_SUCCESS: {
                    // Each channel waiting on the control channel takes its own lock on control
                    // type 1 and moves to negotiation; the negotiation steps and connect results
                    // release that lock.
                    List<Integer> channelIds = deviceInfo
                        .getChannelsInState(BUILDING_CONTROL_CHANNEL_STATE);
                    if (channelIds.size() > 0) {
                        for (Integer channelId : channelIds) {
                            acquireChannelLock(1);
                            deviceInfo
                                .setState(channelId, NEGOTIATION_DATA_CHANNEL_STATE);
                            deviceInfo.setChannelType(channelId, 1);
                            sendCommand(INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_REQ, channelId,
                                deviceInfo.controlChannel);
                        }
                    }
                    break;
                }
                default:
                    handleDefaultCommand(what);
                    break;
            }
        }

        private void handleNegotiationCommand(int what) {
            switch (what) {
                // The request is sent over the control channel type recorded for this channel; if
                // the send fails, the lock taken before negotiation is released and every request
                // on the channel fails with 2002.
                case INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_REQ: {
                    dataChannel = deviceInfo.getChannelType(channel);
                    byte[] payload = CommandPayload.build(CMD_DATA_CHANNEL_NEGOTIATION_REQ,
                        ResourceMessage.buildNegotiationRequest(channelManager, channel,
                            availableChannels));
                    if (!sendData(dataChannel, deviceInfo.controlChannel,
                        payload)) {
                        releaseChannelLock(dataChannel);
                        List<NearbySocketRequest> failedListeners = deviceInfo.getRequests(channel);
                        if (failedListeners.size() > 0) {
                            for (NearbySocketRequest request : failedListeners) {
                                failRequest(2002, request, state);
                            }
                        }
                    }
                    break;
                }
                case INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_RESP:
                    // The channel here comes from the response's first TLV entry (see
                    // onDataReceived). Status 1 sets the control type from the result, starts the
                    // data-channel connect to the negotiated target at the given frequency, and
                    // moves the channel to building data.
                    if (responsePayload != null) {
                        ResourceMessage.NegotiationResult negotiationResult = ResourceMessage
                            .parseNegotiation(responsePayload.payload);
                        if (1 == negotiationResult.status) {
                            deviceInfo.controlChannel.setType(negotiationResult.type);
                            logDebug(
                                "get negotiation result freq: " + negotiationResult.frequency
                                    + "channelInfo");
                            ChannelManager.ChannelRequest channelRequest =
                                new ChannelManager.ChannelRequest(
                                deviceInfo.controlChannel, negotiationResult.frequency);
                            channelManager.connectDataChannel(negotiationResult.target,
                                deviceInfo.getChannelType(channel), channelRequest);
                            deviceInfo.setState(channel, BUILDING_DATA_CHANNEL_STATE);
                        } else {
                            logInfo("channel negotiation failed. result: "
                                + negotiationResult.status);
                            int error;
                            // Status 255 maps to 2003 and any other status except 1 to 2009; for
                            // example status 0 gives 2009. In both cases the negotiation lock is
                            // released before the requests fail.
                            if (255 == negotiationResult.status) {
                                error = 2003;
                            } else {
                                error = 2009;
                            }
                            dataChannel = deviceInfo.getChannelType(channel);
                            releaseChannelLock(dataChannel);
                            List<NearbySocketRequest> failedListeners =
                                deviceInfo.getRequests(channel);
                            if (failedListeners.size() > 0) {
                                for (NearbySocketRequest request : failedListeners) {
                                    failRequest(error, request, state);
                                }
                            }
                        }
                    }
                    break;
                default:
                    handleDefaultCommand(what);
                    break;
            }
        }

        private void handleBuildingDataCommand(int what) {
            switch (what) {
                case INTERNAL_CMD_DEVICE_CONNECTED: {
                    // The negotiation lock is released once the data channel is up. Each bound
                    // request then sends a socket create request and, when the send succeeds,
                    // takes one more lock on the data channel itself; a failed send fails that
                    // request with 2005.
                    dataChannel = deviceInfo.getChannelType(channel);
                    releaseChannelLock(dataChannel);
                    deviceInfo.setState(channel, DATA_CHANNEL_CONNECTED_STATE);

                    List<NearbySocketRequest> requests = deviceInfo.getRequests(channel);
                    logError("KPI of resource connect end: " + device.getSummary());
                    if (requests == null || requests.isEmpty()) {
                        logInfo("listener is null.");
                        break;
                    }
                    for (NearbySocketRequest request : requests) {
                        if (isVersionOneDevice(device)) {
                            logDebug("nearby1.0 device connected, the number of listener: " +
                                requests.size());
                            // Version-one devices get no create request; only the request's
                            // timeout is cancelled here.
                            removeCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT, request);
                        } else {
                            boolean ret = sendData(channel, device,
                                MessageProtocol
                                    .buildRequest(channel, request.getPeerId(), request.getPeerTag(),
                                        1, null));
                            if (ret) {
                                logDebug("send success. acquire a lock " + request.hashCode());
                                acquireChannelLock(channel);
                            } else {
                                failRequest(2005, request, state);
                            }
                        }
                    }
                    break;
                }
                case INTERNAL_CMD_DEVICE_CONNECT_FAILED: {
                    // The connect failure code from arg2 chooses the error: 5101 gives 2009, 5102
                    // gives 2010, and any other code gives 2004, for example 5100 gives 2004.
                    dataChannel = deviceInfo.getChannelType(channel);
                    releaseChannelLock(dataChannel);
                    int error;
                    if (5101 == resultCode) {
                        error = 2009;
                    } else if (5102 == resultCode) {
                        error = 2010;
                    } else {
                        error = 2004;
                    }
                    List<NearbySocketRequest> failedListeners = deviceInfo.getRequests(channel);
                    if (failedListeners == null || failedListeners.isEmpty()) {
                        break;
                    }
                    for (NearbySocketRequest request : failedListeners) {
                        failRequest(error, request, state);
                    }
                    break;
                }
                default:
                    handleDefaultCommand(what);
                    break;
            }
        }

        private void handleConnectedCommand(int what) {
            switch (what) {
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET: {
                    // A version-one device cannot open further sockets over an existing
                    // connection, so the request fails with 2010.
                    if (isVersionOneDevice(deviceInfo.controlChannel)) {
                        logDebug("nearby1.0 connected. could do nothing.");
                        failRequest(2010, currentRequest, state);
                        break;
                    }
                    // The same create request and per-request lock as the building-data path; the
                    // lock is released by a failed create response, a connected-state timeout or a
                    // later socket close.
                    boolean ret = sendData(channel, device, MessageProtocol
                        .buildRequest(channel, currentRequest.getPeerId(),
                            currentRequest.getPeerTag(), 1, null));
                    if (ret) {
                        logDebug("send success. acquire a lock " + currentRequest.hashCode());
                        acquireChannelLock(channel);
                    } else {
                        failRequest(2005, currentRequest, state);
                    }
                    break;
                }
                case INTERNAL_CMD_DEVICE_DISCONNECTED: {
                    // Version-one devices and devices with no summary are dropped from the map
                    // entirely, using the summary if present and the address otherwise, as they
                    // were keyed.
                    if (isVersionOneDevice(device) || device.getSummary() == null) {
                        logDebug("nearby1.0 summary will changed, so remove it directly. "
                            + device.getDeviceId());
                        synchronized (deviceInfos) {
                            if (device.getSummary() != null) {
                                deviceInfos.remove(device.getSummary());
                            } else {
                                deviceInfos.remove(device.getAddress());
                            }
                        }
                        break;
                    }
                    // Other devices keep their DeviceInfo: bound requests are removed without
                    // error reports, and the channel is removed and set back to idle.
                    List<NearbySocketRequest> failedListeners = deviceInfo.getRequests(channel);
                    if (failedListeners != null && !failedListeners.isEmpty()) {
                        for (NearbySocketRequest request : failedListeners) {
                            deviceInfo.removeRequest(request, false);
                        }
                    }
                    deviceInfo.removeChannel(channel);
                    deviceInfo.setState(channel, DeviceInfo.DeviceState.IDLE_STATE);
                    break;
                }
                // Here the create request was already sent, so the lock released is the one on the
                // data channel itself; the error is 2008.
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT:
                    if (deviceInfo != null) {
                        logDebug("timeout: " + currentRequest.hashCode());
                        releaseChannelLock(channel);
                        deviceInfo.removeRequest(currentRequest, false);
                        currentRequest.reportError(2008);
                    }
                    break;
                // A negotiation response arriving after the channel is connected fails every
                // request on the channel with 2009.
                case INTERNAL_CMD_NEGOTIATION_DATA_CHANNEL_RESP: {
                    List<NearbySocketRequest> failedListeners = deviceInfo.getRequests(channel);
                    if (failedListeners.size() > 0) {
                        for (NearbySocketRequest request : failedListeners) {
                            failRequest(2009, request, state);
                        }
                    }
                    break;
                }
                case INTERNAL_CMD_CREATE_DATA_SOCKET_REQ:
                    // Parsed as a request. It is accepted only when a listener is registered for
                    // the socket id and the protocol bit is set: a lock is taken on the channel,
                    // and a server-side session and binder are given to the listener. Otherwise a
                    // response carrying the header's code and 1 is sent back.
                    if (responsePayload != null) {
                        MessageProtocol.ProtocolHeader protocolHeader =
                            new MessageProtocol.ProtocolHeader();
                        MessageProtocol.parseInto(responsePayload.payload, true,
                            protocolHeader);
                        byte flag = toFlagByte(protocolHeader.protocol);
                        logDebug("selected protocol: " + flag);

                        if (socketListeners.containsKey(protocolHeader.socketId)
                            && 0 != flag) {
                            logDebug("mSocketListenerMap contains  " + protocolHeader.socketId);
                            acquireChannelLock(channel);
                            SocketListener socketListener = socketListeners
                                .get(protocolHeader.socketId);
                            SocketSession socketSession =
                                new SocketSession(ResourceManager.this, protocolHeader.socketId,
                                    protocolHeader.summary, channel, flag, null,
                                    null, 0, device, true);
                            SocketBinder socketBinder =
                                new SocketBinder(ResourceManager.this, protocolHeader.socketId,
                                    protocolHeader.summary, channel, flag,
                                    device, socketSession);
                            logDebug(socketBinder.toString());
                            socketListener.onSocket(socketBinder);
                        } else {
                            logInfo(protocolHeader.socketId + " not register.");
                            boolean ret = sendData(channel, device,
                                MessageProtocol
                                    .buildResponse(responsePayload.payload, protocolHeader.code,
                                        1, 0));
                            if (!ret) {
                                logInfo("too bad, can not send out.");
                            }
                        }
                    }
                    break;
                case INTERNAL_CMD_CREATE_DATA_SOCKET_RESP: {
                    MessageProtocol.ProtocolHeader protocolHeader
                        = new MessageProtocol.ProtocolHeader();
                    MessageProtocol.parseInto(responsePayload.payload, false,
                        protocolHeader);

                    // The key is built from the socket id and summary in the same form as request
                    // keys, so findRequest returns the local request that sent the create request.
                    String summary = DeviceInfo.buildSummary(protocolHeader.socketId,
                        protocolHeader.summary);
                    logDebug("resp summary: " + summary + ", status " + protocolHeader.status
                        + ",protocol " + protocolHeader.protocol);
                    NearbySocketRequest request = deviceInfo.findRequest(summary);
                    if (request != null) {
                        // Status 1 fails the request with 2006 and releases the lock taken when
                        // the create request was sent; so does a response for a channel whose
                        // stored info has no valid address or service name.
                        if (1 == protocolHeader.status) {
                            failRequest(2006, request, state);
                            releaseChannelLock(channel);
                        } else {
                            DeviceInfo.ChannelInfo channelInfo = deviceInfo.getChannelInfo(channel);
                            if (channelInfo == null
                                || !StringUtils.isValid(channelInfo.getAddress())
                                || !StringUtils.isValid(channelInfo.getServiceName())) {
                                failRequest(2006, request, state);
                                releaseChannelLock(channel);
                                return;
                            }

                            SocketSession socketSession = new SocketSession(ResourceManager.this,
                                protocolHeader
                                    .socketId, protocolHeader.summary, channel,
                                (byte) protocolHeader.protocol,
                                channelInfo.getAddress(),
                                channelInfo.getServiceName(), protocolHeader.flags,
                                device, false);
                            // On success the timeout is cancelled before the client-side session
                            // is delivered, so the request cannot also be reported as timed out.
                            removeCommand(INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT, request);
                            request.onConnected(socketSession);
                        }
                    }
                    break;
                }
                case INTERNAL_CMD_CREATE_DATA_SOCKET_ACCEPT: {
                    // Acceptance keeps the lock taken when the peer's create request arrived; it
                    // is released here only if the response cannot be sent.
                    boolean ret = sendData(channel, device,
                        MessageProtocol
                            .buildRequestWithExtra(channel, eventPayload.socketId, eventPayload.tag,
                                0, eventPayload.protocol, eventPayload.flags));
                    if (!ret) {
                        logInfo("send failed, release lock.");
                        releaseChannelLock(channel);
                    }
                    break;
                }
                case INTERNAL_CMD_CREATE_DATA_SOCKET_REJECT: {
                    // A rejection always releases the lock taken when the request arrived, whether
                    // or not the response is sent.
                    boolean ret = sendData(channel, device,
                        MessageProtocol
                            .buildRequestWithExtra(channel, eventPayload.socketId, eventPayload.tag,
                                1, 0, 0));
                    if (!ret) {
                        logInfo("send failed");
                    }
                    logInfo("reject,release lock.");
                    releaseChannelLock(channel);
                    break;
                }
                case INTERNAL_CMD_SERVER_SOCKET_CLOSE:
                    // A server socket close releases one lock on the channel; version-one devices
                    // take no such lock here and are skipped.
                    if (deviceInfo != null && !isVersionOneDevice(device)) {
                        channelManager.release(channel, device,
                            4);
                    }
                    break;
                case INTERNAL_CMD_SOCKET_CLOSE:
                    // Only a close that matches a known request has any effect: version-one
                    // devices close channel 3 outright, and others release one lock on the
                    // channel.
                    if (deviceInfo != null) {
                        String summary = DeviceInfo
                            .buildSummary(closePayload.bId, closePayload.btag);
                        logDebug("socket close summary: " + summary);
                        NearbySocketRequest request = deviceInfo.findRequest(summary);
                        if (request != null) {
                            logDebug("socket close listener: not null.");
                            deviceInfo.removeRequest(request, false);
                            if (isVersionOneDevice(device)) {
                                channelManager.closeChannel(4,
                                    3, device);
                            } else {
                                channelManager.release(channel, device,
                                    4);
                            }
                        }
                    }
                    break;
                case INTERNAL_REMOTE_CMD_NEGOTIATION_DATA_CHANNEL_REQ:
                    // A peer's negotiation request on a connected channel is always rejected; the
                    // reply goes out on the channel the request arrived on.
                    if (responsePayload != null) {
                        logDebug("data connected, reject directly. " + state);
                        byte[] payload = CommandPayload.build(CMD_DATA_CHANNEL_NEGOTIATION_RESP,
                            ResourceMessage.buildRejectResponse(channelManager,
                                responsePayload.payload));
                        sendData(responsePayload.channel, device, payload);
                    }
                    break;
                case INTERNAL_CMD_OLD_VER_DEVICE_SOCKET_CREATE: {
                    SocketListener socketListener;
                    // Legacy sockets are handled only by the listener under key 1, and only with
                    // channel 3 info holding a valid address and service name; the break skips the
                    // close below.
                    if (socketListeners.containsKey(1)) {
                        socketListener = socketListeners.get(1);
                        DeviceInfo.ChannelInfo channelInfo = deviceInfo.getChannelInfo(3);
                        if (channelInfo != null) {
                            if (socketListener != null
                                && StringUtils.isValid(channelInfo.getAddress())
                                && StringUtils.isValid(channelInfo.getServiceName())) {
                                socketListener.onLegacySocket(
                                    new LegacyShareSession(ResourceManager.this, device,
                                        channelInfo.getAddress(),
                                        channelInfo.getServiceName()),
                                    channelInfo.getPort());
                                break;
                            }
                        }
                    }

                    logDebug("not found huaweiShare's listener.");
                    // Without a listener or usable channel info, the version-one channel is
                    // closed.
                    channelManager.closeChannel(4,
                        3, device);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Fallback for commands a state handler does not cover; the connected state never calls
         * it, and its own default ignores unknown commands.
         */
        private void handleDefaultCommand(int what) {
            logDebug("defaultHandle: " + commandName(what));
            switch (what) {
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET:
                    logDebug("Open nearby socket do nothing, channel state " + state);
                    break;
                case INTERNAL_CMD_OPEN_NEARBY_SOCKET_TIMEOUT:
                    if (deviceInfo != null) {
                        // Only the negotiation and building-data states hold the control-channel
                        // lock, so only they release it, looking up the type under the request's
                        // own channel.
                        if (NEGOTIATION_DATA_CHANNEL_STATE == state
                            || BUILDING_DATA_CHANNEL_STATE == state) {
                            dataChannel = deviceInfo.getChannelType(currentRequest.getChannel());
                            releaseChannelLock(dataChannel);
                        }
                        deviceInfo.removeRequest(currentRequest, true);
                        currentRequest.reportError(2008);
                    }
                    break;
                case INTERNAL_REMOTE_CMD_NEGOTIATION_DATA_CHANNEL_REQ:
                    // Idle and building-control states accept a peer's negotiation request. In any
                    // later state it is a collision: during negotiation the side whose local
                    // summary compares greater accepts the peer's request, otherwise it rejects.
                    // For example local "B" and remote "A" gives "B".compareTo("A") > 0, so it
                    // accepts. Building data, or a null remote summary, always rejects.
                    if (IDLE_STATE == state || BUILDING_CONTROL_CHANNEL_STATE == state) {
                        byte[] payload = CommandPayload.build(CMD_DATA_CHANNEL_NEGOTIATION_RESP,
                            ResourceMessage.buildResponse(channelManager, responsePayload.payload));
                        sendData(responsePayload.channel, device, payload);
                    } else {
                        String localSummary = AdvDataBuilder.instance().getSummary();
                        String remoteSummary = device.getSummary();
                        logDebug(
                            "localSummary: " + localSummary + ", remoteSummary: " + remoteSummary);
                        if (remoteSummary != null
                            && NEGOTIATION_DATA_CHANNEL_STATE == state
                            && localSummary.compareTo(remoteSummary) > 0) {
                            logDebug("localSummary greater than remoteDeviceSummary");
                            byte[] payload = CommandPayload.build(CMD_DATA_CHANNEL_NEGOTIATION_RESP,
                                ResourceMessage.buildResponse(
                                    channelManager, responsePayload.payload));
                            sendData(responsePayload.channel, device, payload);
                        } else {
                            logDebug("state later than me, reject directly. " + state);
                            byte[] payload = CommandPayload.build(CMD_DATA_CHANNEL_NEGOTIATION_RESP,
                                ResourceMessage.buildRejectResponse(channelManager,
                                    responsePayload.payload));
                            sendData(responsePayload.channel, device, payload);
                        }
                    }
                    break;
                case INTERNAL_CMD_CREATE_DATA_SOCKET_REQ:
                    // A create request outside the connected state is always answered with a
                    // rejection, even when a listener is registered.
                    if (responsePayload != null) {
                        MessageProtocol.ProtocolHeader protocolHeader =
                            new MessageProtocol.ProtocolHeader();
                        MessageProtocol.parseInto(responsePayload.payload, true,
                            protocolHeader);
                        if (socketListeners.containsKey(protocolHeader.socketId)) {
                            logDebug("mSocketListenerMap contains  " + protocolHeader.socketId
                                + ", should be state error.");
                        } else {
                            logInfo(protocolHeader.socketId + " not register.");
                        }
                        boolean ret = sendData(channel, device,
                            MessageProtocol
                                .buildResponse(responsePayload.payload, protocolHeader.code, 1, 0));
                        if (!ret) {
                            logInfo("too bad, can not send out.");
                        }
                    }
                    break;
                case INTERNAL_CMD_DEVICE_CONNECTED:
                    // A connection the local side did not start has no DeviceInfo yet, so one is
                    // created under the summary and the channel is marked connected; a version-one
                    // device then posts the legacy socket creation, which the connected state
                    // handles.
                    synchronized (deviceInfos) {
                        if (deviceInfo == null) {
                            deviceInfo = new DeviceInfo(device);
                            deviceInfos.put(device.getSummary(), deviceInfo);
                        }
                    }
                    deviceInfo.setState(channel, DATA_CHANNEL_CONNECTED_STATE);
                    if (isVersionOneDevice(device)) {
                        sendCommand(INTERNAL_CMD_OLD_VER_DEVICE_SOCKET_CREATE, channel, device);
                    }
                    break;
                default:
                    logInfo("not handler: " + commandName(what));
            }
        }

        private void acquireChannelLock(int channel) {
            logDebug("acquireChannelLock: channel: " + channel);
            // Uses deviceInfo's control channel, so the current message must have resolved a
            // DeviceInfo.
            channelManager.acquire(channel, deviceInfo.controlChannel,
                4);
        }

        private void releaseChannelLock(int channel) {
            logDebug("releaseChannelLock: " + channel);
            // -1, the reset value and the no-channel result of the selection helpers, is skipped
            // so no release is made for a channel never chosen.
            if (-1 != channel) {
                channelManager.release(channel, deviceInfo.controlChannel,
                    4);
            }
        }

        @Override
        public void handleMessage(Message message) {
            reset();
            channel = message.arg1;
            resultCode = message.arg2;

            logDebug("cmdChannel--" + channel);
            // The device comes from whichever payload type the message carries; any other type
            // leaves device null, and the message is dropped below.
            if (message.obj instanceof ControlChannel) {
                device = (ControlChannel) message.obj;
            } else if (message.obj instanceof NearbySocketRequest) {
                currentRequest = (NearbySocketRequest) message.obj;
                device = currentRequest.getDevice();
            } else if (message.obj instanceof CommandPayload) {
                responsePayload = (CommandPayload) message.obj;
                device = responsePayload.device;
            } else if (message.obj instanceof EventPayload) {
                eventPayload = (EventPayload) message.obj;
                device = eventPayload.device;
            } else if (message.obj instanceof ClosePayload) {
                closePayload = (ClosePayload) message.obj;
                device = closePayload.device;
            }
            if (device == null) {
                logInfo("can not get device, could do nothing.");
                return;
            }

            synchronized (deviceInfos) {
                // A version-one device with no summary is keyed by address, matching
                // onVersionOneDeviceConnectedEvent; all others are keyed by summary.
                if (isVersionOneDevice(device) && device.getSummary() == null) {
                    deviceInfo = deviceInfos.get(device.getAddress());
                } else {
                    deviceInfo = deviceInfos.get(device.getSummary());
                }
            }

            if (deviceInfo == null) {
                logDebug("device info is null, so use idle state.");
                state = IDLE_STATE;
            } else {
                // Channel 1 always selects building control, whatever is stored, so
                // control-channel build results reach handleBuildingControlCommand; other channels
                // use the stored per-channel state, and a missing DeviceInfo means idle.
                if (1 == channel) {
                    state = BUILDING_CONTROL_CHANNEL_STATE;
                } else {
                    state = deviceInfo.getState(channel);
                }
            }
            logError("state: " + state + ", event: " + commandName(message.what) + ", device: "
                + device.getSummary());
            switch (state) {
                case IDLE_STATE:
                    handleIdleCommand(message.what);
                    break;
                case BUILDING_CONTROL_CHANNEL_STATE:
                    handleBuildingControlCommand(message.what);
                    break;
                case NEGOTIATION_DATA_CHANNEL_STATE:
                    handleNegotiationCommand(message.what);
                    break;
                case BUILDING_DATA_CHANNEL_STATE:
                    handleBuildingDataCommand(message.what);
                    break;
                case DATA_CHANNEL_CONNECTED_STATE:
                    handleConnectedCommand(message.what);
                    break;
                default:
                    break;
            }
        }
    }
}
