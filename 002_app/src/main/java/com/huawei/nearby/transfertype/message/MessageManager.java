/*
 * Runs the message business type: it keeps socket listeners by business id and per-device sessions
 * of pending socket requests. Channel events, received data, socket opens and timeouts are all
 * posted as numbered messages to one handler thread, so they are handled one at a time. An open
 * request is queued in its device session, then routed over an existing channel 2 link, a newly
 * opened control channel, or a BLE link-build advertisement. Waiting requests are retried when a
 * connection reports status 2. Only one advertising packet is tracked at a time, and it is stopped
 * by a 6 second timer.
 */
package com.huawei.nearby.transfertype.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.eventbus.Subscribe;
import com.huawei.nearby.ConnectRequest;
import com.huawei.nearby.NearbySocketRequest;
import com.huawei.nearby.SocketListener;
import com.huawei.nearby.channel.adv.BleAdvManager;
import com.huawei.nearby.channel.adv.BrErrCodePacket;
import com.huawei.nearby.channel.adv.BrLinkBuildPacket;
import com.huawei.nearby.channel.adv.BrPacket;
import com.huawei.nearby.channel.adv.BrPacketListener;
import com.huawei.nearby.channel.adv.BrRequestPacket;
import com.huawei.nearby.channel.core.ChannelCallback;
import com.huawei.nearby.channel.core.ChannelConnectEvent;
import com.huawei.nearby.channel.core.ChannelManager;
import com.huawei.nearby.channel.core.TlvData;
import com.huawei.nearby.channel.core.TlvUtil;
import com.huawei.nearby.channel.core.TlvUtil.TlvEntry;
import com.huawei.nearby.controller.ControlChannel;
import com.huawei.nearby.util.AarRuntimeHelper;
import com.huawei.nearby.util.Logger;
import com.huawei.nearby.transfertype.BusinessHandler;
import com.huawei.nearby.transfertype.MessageProtocol;
import com.huawei.nearbysdk.SecurityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageManager implements BusinessHandler {
    private final String tag = "MessageManager";

    /**
     * Runs on the MessageManagerThread looper, so every session change driven by a message happens
     * on that single thread, in the order the messages were posted.
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            ControlChannel device = null;
            NearbySocketRequest socketRequest = null;

            // The obj slot carries either a device (messages 4 and 5) or a socket request
            // (messages 6 and 7); the variable for the other kind stays null.
            if (msg.obj instanceof ControlChannel) {
                device = (ControlChannel) msg.obj;
            }

            if (msg.obj instanceof NearbySocketRequest) {
                socketRequest = (NearbySocketRequest) msg.obj;
            }

            Logger.debug(tag, msg.toString());

            switch (msg.what) {
                case 4: // channel connection changed
                    onConnectionChange(device, arg1, arg2);
                    break;
                case 5: // data received on the message channel
                    Bundle data = msg.getData();
                    byte[] b = data.getByteArray("MESSAGE.DATA.ARRAY");
                    handleDataReceived(device, arg2, b);
                    break;
                case 6: // open a socket
                    // arg2 is the request's channel, which openNearbySocket puts in the message.
                    openSocketOnChannel(arg2, socketRequest);
                    break;
                case 7: // opening the socket timed out
                    // The request travels as obj so that a type 4 response can cancel this message
                    // by object, through removeMessages(7, request).
                    socketRequest.onFailure(4003);
                    break;
                case 8: // link build advertising timed out
                    // Only timers posted by sendBuildLinkAdv2 carry arg1 7, so other what-8
                    // messages are ignored.
                    if (arg1 == 7) {
                        Logger.info(tag, "#### KPI of Message connect remote failure: ####");
                        stopBleAdv();
                    }
                    break;
                default:
                     break;
            }
        }

        /**
         * Routes are tried in a fixed order: an already supported channel 2 link gets the channel
         * request at once; a known Bluetooth MAC opens control channel 2 and parks the request
         * until the connection reports status 2; no known channel at all falls back to BLE
         * advertising, or to BR channel 1 when the device supports BR; otherwise the first
         * supported channel is taken for negotiation.
         */
        private void openSocketOnChannel(int channelId, NearbySocketRequest listener) {
            Logger.verbose(tag, String.format("openNearbySocket channelId=%d listener=%s", channelId, String.valueOf(listener)));
            ControlChannel device = listener.getDevice();
            DeviceSession session = deviceSessions.get(device);

            byte[] controlData;
            int channel;
            List<Integer> channels = channelManager.getSupportedChannels(device);
            if (channels.contains(2)) {
                controlData = MessageProtocol.buildChannelRequest(channelId, listener.getBusinessId(), listener.getBusinessTag(), 0, null);
                channelManager.sendData(channelId, 2, device, controlData);
                channel = 2;
                // The session records the state under key 2, and onConnectionChange looks for
                // requests in BUILDING_CONTROL_CHANNEL_STATE or IDLE_STATE to retry them.
                session.setState(2, DeviceSession.SessionState.BUILDING_DATA_CHANNEL_STATE);
            }
            // the second step, is br true? controller channel build
            else if (device.getBluetoothMac() != null) {
                channel = 0;
                channelManager.openChannel(2, 2, device);
                session.setState(2, DeviceSession.SessionState.BUILDING_CONTROL_CHANNEL_STATE);
            }
            // the third step, no channel known: advertise a link build request or open BR
            else if (channels.isEmpty()) {
                Logger.warn(tag, "openNearbySocket getBluetoothMac null");
                // IDLE_STATE marks the request for a retry once a link-build packet or channel
                // event reports status 2.
                session.setState(2, DeviceSession.SessionState.IDLE_STATE);
                if (!device.isSupportBr()) {
                    Logger.debug(tag, "openNearbySocket sendBuildLinkAdv(BrRequestPacket) " + device.getSummary());
                    // Only one pending advertisement is tracked, so any earlier one is stopped
                    // before the new packet replaces it.
                    stopBleAdv();
                    sendBuildLinkAdv2(new BrRequestPacket(device.getSummary()));
                    // The channel values here only feed the log line below; no message is sent on
                    // them.
                    channel = 7;
                } else {
                    channelManager.openChannel(1, 1, device);
                    channel = 1;
                }
            }
            else {
                channel = channels.get(0);
                session.setState(2, DeviceSession.SessionState.NEGOTIATION_DATA_CHANNEL_STATE);
            }

            Logger.verbose(tag, String.format("openNearbySocket device=%s with channel=%d", String.valueOf(device), channel));
        }

        /**
         * Reacts only to status 2 for a device that has a session; any other status leaves the
         * waiting requests untouched.
         */
        private void onConnectionChange(ControlChannel device, final int channelId, int status) {
            Logger.debug(tag, String.format("onConnectionChange device=%s channelId=%d status=%d", String.valueOf(device), channelId, status));
            DeviceSession session = deviceSessions.get(device);

            if (session != null && 2 == status) {
                List<NearbySocketRequest> waitingRequests = session.getRequests(DeviceSession.SessionState.BUILDING_CONTROL_CHANNEL_STATE);
                for (NearbySocketRequest l : waitingRequests) {
                    // Each waiting request goes back through openSocketOnChannel, which chooses
                    // its route again from the channels now reported for the device.
                    openSocketOnChannel(l.getChannel(), l);
                }
                waitingRequests = session.getRequests(DeviceSession.SessionState.IDLE_STATE);
                for (NearbySocketRequest l : waitingRequests) {
                    openSocketOnChannel(l.getChannel(), l);
                }
            }
        }

        /**
         * The payload is one TLV: its type selects the command and its value holds the command's
         * fields. Every reply goes back on the same channel id, over business channel 2, to the
         * same device.
         */
        private void handleDataReceived(ControlChannel device, final int channel, byte[] data) {
            TlvData tlvData = new TlvData();
            TlvUtil.decode(data, tlvData);
            byte[] value = tlvData.getData();
            Logger.verbose(tag, String.format("handleDataReceived tlvData Type=%d data[%d]=%s", tlvData.getType(), value.length, String.valueOf(value)));
            Logger.dump(tag, String.format("handleDataReceived tlvData Type=%d data[%d]=%s", tlvData.getType(), value.length, AarRuntimeHelper.toHexString(value, " ")));

            switch (tlvData.getType()) {
                case 1: {
                    // Response
                    data = TlvUtil.encode(2, new byte[0]);
                    // A type 1 command is answered with an empty type 2 TLV and nothing else.
                    channelManager.sendData(channel, 2, device, data);
                    break;
                }
                case 2:
                    // the reply to type 1 needs no handling
                    break;
                case 3: {
                    // channel create request
                    final MessageProtocol.ProtocolHeader header = new MessageProtocol.ProtocolHeader();
                    MessageProtocol.parseHeader(value, true, header);

                    // A channel type of 0 is treated as unset and replaced by 2, and a missing
                    // service UUID gets a fixed default, so the response built from this header is
                    // complete.
                    if (header.channelType == 0) {
                        header.channelType = 2;
                    }

                    if (header.serviceUuid == null) {
                        header.serviceUuid = "0000FE36-0000-1000-8000-00805F9B34FB";
                    }

                    // The callback sends result 0 with the accepted port, or result 1 with port
                    // -1, in reply to this request's header.
                    ConnectRequest connectRequest = new IncomingConnection(device, header, new IncomingConnection.ResponseCallback() {
                        @Override
                        void onAccept(int port) {
                            channelManager.sendData(channel, 2, device, MessageProtocol.buildResponse(header, 0, port));
                        }

                        @Override
                        void onReject() {
                            channelManager.sendData(channel, 2, device, MessageProtocol.buildResponse(header, 1, -1));
                        }
                    });

                    SocketListener listener = socketListeners.get(header.businessId);
                    if (listener != null) {
                        listener.onConnectRequest(connectRequest);
                    } else {
                        // With no listener for the business id, the request is rejected at once,
                        // so the peer still gets a result 1 response.
                        connectRequest.reject();
                        Logger.verbose(tag, "can not get socketListener by this  businessId reject this request");
                    }

                     break;
                }
                case 4: {
                    // channel create response
                    MessageProtocol.ProtocolHeader header = new MessageProtocol.ProtocolHeader();
                    MessageProtocol.parseHeader(value, false, header);

                    if (header.channelType == 0) {
                        header.channelType = 2;
                    }

                    if (header.serviceUuid == null) {
                        header.serviceUuid = "0000FE36-0000-1000-8000-00805F9B34FB";
                    }

                    DeviceSession session = deviceSessions.get(device);
                    if (session == null) {
                        Logger.warn(tag, "handleDataReceived channel create response without session");
                        break;
                    }
                    // The response is matched to its request by the key made from business id and
                    // business tag, the pair that openNearbySocket refuses to duplicate.
                    NearbySocketRequest request = session.getRequest(DeviceSession.buildKey(header.businessId, header.businessTag));
                    if (request == null) {
                        Logger.warn(tag, "handleDataReceived channel create response without request");
                        break;
                    }

                    // Cancels the open timeout posted by openNearbySocket, so the request never
                    // gets both a response and error 4003.
                    removeMessages(7, request);
                    if (header.resultCode == 0) {
                        PendingConnection response = new PendingConnection(device, header, new PendingConnection.ConnectCallback() {
                            @Override
                            void onResult(int result) {
                                // just hold.
                            }
                        });
                        // On result 0 the caller gets a pending connection; on any other result
                        // the peer's code goes to onFailure unchanged.
                        request.onConnect(response);
                    } else {
                        request.onFailure(header.resultCode);
                    }

                    break;
                }
                case 5: {
                    // CMD_BLE_CHANNEL_CREATE_REQ
                    if (value.length < 3) {
                        Logger.warn(tag, "CMD_BLE_CHANNEL_CREATE_REQ for error vale length=" + value.length);
                        break;
                    }

                    final MessageProtocol.ProtocolHeader headerBle = new MessageProtocol.ProtocolHeader();
                    MessageProtocol.parseCreateHeader(value, true, headerBle);

                    IncomingConnection connectRequestBle = new IncomingConnection(device, headerBle, new IncomingConnection.ResponseCallback() {
                        @Override
                        void onAccept(int port) {
                            Logger.debug(tag, "CMD_BLE_CHANNEL_CREATE_REQ Accept port=" + port);
                            // The create response is delayed until the channel manager reports a
                            // state for this business id and port: state 1 sends result 0, any
                            // other state sends result 1, with the accepted port in both cases.
                            channelManager.registerStateListener(headerBle.businessId, port, new ChannelManager.ChannelStateListener(device) {
                                @Override
                                public void onChannelStateChange(int businessId, int port, int state) {
                                    Logger.debug(tag, String.format(Locale.getDefault(),
                                            "CMD_BLE_CHANNEL_CREATE_REQ onChannelStateChange businessId =%d, port = %d, state = %d", businessId, port, state));
                                    if (state == 1) {
                                        channelManager.sendData(channel, 2, device,
                                                MessageProtocol.buildCreateResponse(headerBle, 0, port));
                                    } else {
                                        channelManager.sendData(channel, 2, device,
                                                MessageProtocol.buildCreateResponse(headerBle, 1, port));
                                    }
                                }
                            });
                        }

                        @Override
                        void onReject() {
                            Logger.debug(tag, "CMD_BLE_CHANNEL_CREATE_REQ Reject");
                            channelManager.sendData(channel, 2, device,
                                    MessageProtocol.buildCreateResponse(headerBle, 1, -1));
                        }
                    });

                    SocketListener listenerBle = socketListeners.get(headerBle.businessId);
                    if (listenerBle != null) {
                        listenerBle.onConnectRequest(connectRequestBle);
                    } else {
                        // An unknown business id gets result 1 with port -1 at once, and no
                        // listener is asked.
                        channelManager.sendData(channel, 2, device,
                                MessageProtocol.buildCreateResponse(headerBle, 1, -1));
                    }

                    break;
                }
                case 9: {
                    // CMD_BUSINESS_NEGOTIATION_REQ, answered with type 10
                    if (value.length < 2) {
                        Logger.warn(tag, "handleDataReceived CMD_BUSINESS_NEGOTIATION_REQ for error length = " + value.length);
                        break;
                    }

                    TlvEntry entry = TlvUtil.decodeEntry(value, 0);
                    int bussinessId = entry.getValue();

                    SocketListener socketListener = socketListeners.get(bussinessId);
                    entry = TlvUtil.decodeEntry(value, entry.getNextOffset());
                    int security = entry.getValue();
                    // The security level is stored on the device even when no listener is
                    // registered for the business id.
                    device.setBusinessSecurity(bussinessId, security);
                    Logger.debug(tag, String.format(Locale.getDefault(),
                            "CMD_BUSINESS_NEGOTIATION_REQ bussinessId=%d, security=%d, socketListener=%s", bussinessId, security, String.valueOf(socketListener)));

                    // The type 10 reply holds four encoded ints: the business id, 0 if a listener
                    // exists or else 1, the echoed security, and 0 if SecurityUtil accepts the
                    // security or else 1. For example, business id 3 with a listener and a valid
                    // security of 2 gives 3, 0, 2, 0.
                    byte[] encodedData = TlvUtil.concat(TlvUtil.encodeInt(bussinessId), TlvUtil.encodeInt(socketListener == null ? 1 : 0));
                    encodedData = TlvUtil.concat(encodedData, TlvUtil.encodeInt(security));

                    encodedData = TlvUtil.concat(encodedData, TlvUtil.encodeInt(SecurityUtil.isValidSecurity(security) ? 0 : 1));
                    byte[] response = TlvUtil.encode(10, encodedData);

                    channelManager.sendData(channel, 2, device, response);
                    break;
                }
                default:
                     Logger.warn(tag, String.format("handleDataReceived unknown tlvData Type=%d data[%d]=%s", tlvData.getType(), value.length, String.valueOf(value)));
                     break;
            }
        }
    }

    /**
     * Only channel 2 is listed as supported, so openNearbySocket fails every request for another
     * channel with 4001. The instance is registered on the event bus so that onChannelConnectEvent
     * gets connection events.
     */
    public MessageManager(ChannelManager channelManager) {
        Logger.verbose(tag, String.format("MessageManager ChannelManager=%s", String.valueOf(channelManager)));
        supportedChannels.add(2);
        AarRuntimeHelper.getEventBus().register(this);
        this.channelManager = channelManager;
        this.channelManager.registerChannelCallback(2, new ChannelCallback() {
            @Override
            public void onDataReceived(ControlChannel device, int channel, byte[] data) {
                Logger.verbose(tag, String.format("onDataReceived device=%s channel=%d data[%d]=%s", String.valueOf(device), channel, data == null ? -1 : data.length, String.valueOf(data)));
                // Received bytes travel in the message bundle and the channel id in arg2, so
                // decoding happens on the handler thread rather than on the caller's thread.
                postMessageDelayed(5, -1, channel, device, data, 0);
            }
        });

        // The handler thread is started here and never stopped in this class.
        HandlerThread handlerThread = new HandlerThread("MessageManagerThread");
        handlerThread.start();
        this.handler = new MessageHandler(handlerThread.getLooper());

        mBleAdvManager = BleAdvManager.getInstance();
        // The packet receiver handles BLE packets from the peer: error, link-build, and request
        // packets.
        mBleAdvManager.registerPacketListener(new PacketReceiver());
    }

    @Override
    public int isPublishAvailable(int typeChannel) {
        Logger.verbose(tag, String.format("isPublishAvailable typeChannel=%d", typeChannel));
        // Returns the fixed value 5000 for every channel type.
        return 5000;
    }

    @Override
    public void registerSocketListener(int businessId, SocketListener socketListener) {
        Logger.verbose(tag, String.format("registerSocketListener bId=%d listener=%s", businessId, String.valueOf(socketListener)));
        // A second registration for the same business id replaces the earlier listener.
        socketListeners.put(businessId, socketListener);
        // Message 1 has no case in handleMessage, so on the handler thread it is only logged.
        postMessage(1, businessId, -1, socketListener);
    }

    @Override
    public synchronized void openNearbySocket(NearbySocketRequest nearbySocketListener) {
        Logger.verbose(tag, String.format("openNearbySocket listener=%s device=%s bId=%d bTag=%s timeoutMs=%d", nearbySocketListener, String.valueOf(nearbySocketListener.getDevice()), nearbySocketListener.getBusinessId(),
                String.valueOf(nearbySocketListener.getBusinessTag()), nearbySocketListener.getTimeout()));
        Logger.info(tag, String.format("#### KPI of Message connect begin: bType=%s bId=%d bTag=%s ch=%d device=%s timeoutMs=%d ####",
                String.valueOf(nearbySocketListener.getType()), nearbySocketListener.getBusinessId(),
               String.valueOf(nearbySocketListener.getBusinessTag()), nearbySocketListener.getChannel(),
                String.valueOf(nearbySocketListener.getDevice()), nearbySocketListener.getTimeout()
                ));
        if (!supportedChannels.contains(nearbySocketListener.getChannel())) {
            Logger.warn(tag, "openNearbySocket channel=" + nearbySocketListener.getChannel() + " not supported.");
            nearbySocketListener.onFailure(4001);
        } else {
            DeviceSession session = deviceSessions.get(nearbySocketListener.getDevice());
            if (session != null) {
                // A request that matches one already in the session fails with 4002 and posts
                // nothing.
                if (session.hasRequest(nearbySocketListener)) {
                    Logger.warn(tag, "same bid and btag.");
                    nearbySocketListener.onFailure(4002);
                    return;
                }
                session.addRequest(nearbySocketListener);
            } else {
                // A new session is created holding this first request, and stored under the
                // request's device.
                session = new DeviceSession(nearbySocketListener);
                deviceSessions.put(nearbySocketListener.getDevice(), session);
            }

            postMessage(6, -1, nearbySocketListener.getChannel(), nearbySocketListener);

            // A timeout of -1 means no deadline. Any other value posts message 7 after that many
            // milliseconds, with the value also cast into arg2. For example, 3000 fails the
            // request with 4003 after 3 s unless a type 4 response cancels it first.
            if (nearbySocketListener.getTimeout() != -1) {
                postMessageDelayed(7, nearbySocketListener.getChannel(),
                        (int) nearbySocketListener.getTimeout(), nearbySocketListener, null, nearbySocketListener.getTimeout());
            }
        }
    }

    @Override
    public void unregisterSocketListener(SocketListener socketListener) {
        Logger.verbose(tag, String.format("unregisterSocketListener listener=%s", String.valueOf(socketListener)));
        // Finds the listener by equality and removes only the first matching entry. If the same
        // listener is registered under several business ids, the other entries stay.
        Iterator<Map.Entry<Integer, SocketListener>> iterator = socketListeners.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, SocketListener> entry = iterator.next();
            SocketListener listener = entry.getValue();
            if (listener.equals(socketListener)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public boolean isDeviceAvailable(ControlChannel device, int channel) {
        Logger.verbose(tag, String.format("isDeviceAvailable device=%s channel=%d", String.valueOf(device), channel));
        // Always reports the device as available, whatever the channel.
        return true;
    }

    /**
     * Called by the Guava EventBus. It is synchronized with stopBleAdv and sendBuildLinkAdv2, so
     * it reads the pending packet consistently.
     */
    @Subscribe
    public synchronized void onChannelConnectEvent(ChannelConnectEvent event) {
        Logger.debug(tag, String.format("onChannelConnectEvent device=%s channel=%d status=%d", String.valueOf(event.getDevice()), event.getChannel(), event.getStatus()));
        // The advertisement stops only when a link-build packet is pending and the connected
        // device's summary equals that packet's remote summary. A request packet is not stopped
        // here.
        if (mPendingLinkPacket instanceof BrLinkBuildPacket) {
            String remoteSummary = ((BrLinkBuildPacket) mPendingLinkPacket).getRemoteSummary();
            ControlChannel device = event.getDevice();
            if (device != null && device.getSummary() != null && device.getSummary().equals(remoteSummary)) {
                Logger.info(tag, String.format("#### KPI of Message connect remote end: device=%s summary=%s ####", String.valueOf(device), String.valueOf(remoteSummary)));
                stopBleAdv();
            }
        }
        // Every event is forwarded as message 4, with the channel in arg1 and the status in arg2,
        // whether or not advertising was stopped.
        postMessage(4, event.getChannel(), event.getStatus(), event.getDevice());
    }

    private void postMessage(int what, int arg1, int arg2, Object o) {
        postMessageDelayed(what, arg1, arg2, o, null, 0);
    }

    /**
     * A null data array leaves the message without a bundle. A delay of 0 queues the message
     * behind those already on the handler.
     */
    private void postMessageDelayed(int what, int arg1, int arg2, Object o, byte[] data,  long delayMillis) {
        Message message = handler.obtainMessage(what, arg1, arg2, o);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("MESSAGE.DATA.ARRAY", data);
            message.setData(bundle);
        }
        handler.sendMessageDelayed(message, delayMillis);
    }

    private BleAdvManager mBleAdvManager;

    /**
     * Any packet from the peer first stops this side's pending advertisement.
     */
    private class PacketReceiver implements BrPacketListener {
        @Override
        public void onBrErrCodePacket(BrErrCodePacket packet) {
            Logger.verbose(tag, "onReceive BrErrCodePacket=" + packet);
            stopBleAdv();
        }

        @Override
        public void onBrLinkBuildPacket(BrLinkBuildPacket packet) {
            Logger.verbose(tag, "onReceive BrLinkBuildPacket=" + packet);
            stopBleAdv();
            // A link-build packet without a source summary is only logged. Otherwise a device is
            // built from that summary and the packet's BLE MAC, and posted as a connection on
            // channel 7 with status 2, which makes the handler retry that device's waiting
            // requests.
            if (packet.getSrcSummary() == null) {
                Logger.warn(tag, "packet.getSrcSummary() is null");
            } else {
                ControlChannel device = ControlChannel.fromSummary(packet.getSrcSummary());
                device.setBleMac(packet.getBleMac());
                postMessage(4, 7, 2, device);
            }
        }

        @Override
        public void onBrRequestPacket(BrRequestPacket packet) {
            // A request packet is answered by advertising a link-build packet that carries the
            // requester's summary, and that packet gets its own 6 second timer.
            Logger.verbose(tag, "onReceive BrRequestPacket=" + packet);
            stopBleAdv();
            Logger.info(tag, String.format("#### KPI of Message connect remote being: deviceSummary=%s ####",
                   String.valueOf(packet.getDeviceSummary())));
            sendBuildLinkAdv2(new BrLinkBuildPacket(packet.getDeviceSummary()));
        }
    }
    
    /**
     * Clears the pending packet's stop timer before stopping it, so the timer cannot fire later.
     * Calling this with nothing pending does nothing.
     */
    private synchronized void stopBleAdv() {
        if (mPendingLinkPacket != null) {
            handler.removeMessages(8, mPendingLinkPacket);
            Logger.debug(tag, "stopBleAdv LinkBuildPacket=" + mPendingLinkPacket);
            mBleAdvManager.stopPacket(mPendingLinkPacket);
            mPendingLinkPacket = null;
        }
    }

    /**
     * The packet becomes the tracked one before it is sent, so stopBleAdv and
     * onChannelConnectEvent can find it. The 6 second stop timer is posted even when sendPacket
     * returns false.
     */
    private synchronized void sendBuildLinkAdv2(BrPacket packet) {
        mPendingLinkPacket = packet;
        boolean ret = mBleAdvManager.sendPacket(packet);
        if (!ret) {
            Logger.warn(tag, "mBleAdvChannel sendBuildLinkAdv linkBuildPacket=" + packet + " " + ret);
        }
        // stop advertising if no link is built within 6 seconds
        postMessageDelayed(8, 7, -1, packet, null, 6000);
    }

    /**
     * Holds the channel ids this handler accepts; the constructor fills it with only 2.
     */
    private List<Integer> supportedChannels = new ArrayList<>();
    /**
     * Maps a business id to its listener. Type 3, 5, and 9 commands look up listeners here, and
     * incoming requests are refused when none is found.
     */
    private ConcurrentHashMap<Integer, SocketListener> socketListeners = new ConcurrentHashMap<>();
    /**
     * Maps a device to its session of pending socket requests. Entries are created by
     * openNearbySocket and never removed in this class.
     */
    private ConcurrentHashMap<ControlChannel, DeviceSession> deviceSessions = new ConcurrentHashMap<>();
    private ChannelManager channelManager = null;
    private MessageHandler handler;
    /**
     * The only advertising packet tracked at a time. It is set by sendBuildLinkAdv2 and cleared by
     * stopBleAdv.
     */
    private BrPacket mPendingLinkPacket = null;
}
