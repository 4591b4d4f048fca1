/*
 * Runs a per-business connection layer over a shared channel manager, serialising all work onto
 * one background handler thread. Public methods are synchronized on this object: they check and
 * update the registration map and the open-device set, then post a message. TokenHandler later
 * does the channel work and notifies each registration's receiver. Outgoing writes and incoming
 * data share one framing: a TLV of type 127 whose value starts with the encoded business id.
 * Channel connect events from the event bus come back in as message 4 and are fanned out to every
 * registration.
 */
package com.huawei.nearby.transfertype.token;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.common.eventbus.Subscribe;
import com.huawei.nearby.channel.common.ChannelConnectEvent;
import com.huawei.nearby.channel.common.ChannelDataListener;
import com.huawei.nearby.channel.common.ChannelManager;
import com.huawei.nearby.channel.common.TlvData;
import com.huawei.nearby.channel.common.TlvUtil;
import com.huawei.nearby.controller.NearbyController;
import com.huawei.nearby.controller.NearbyDevice;
import com.huawei.nearby.util.AarRuntimeHelper;
import com.huawei.nearby.util.NearbyLog;
import com.huawei.nearbysdk.NearbyConfiguration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TokenManager {

    /**
     * Tag used for every log call made outside the handler, which logs under its own tag.
     */
    private final String tag = "TokenManager";

    private ChannelManager channelManager = null;

    /**
     * Maps business id to its registration. It is a concurrent map because the synchronized public
     * methods write it while the handler thread reads it without a lock.
     */
    private final ConcurrentHashMap<Integer, TokenInfo> tokenInfos = new ConcurrentHashMap<>();

    /**
     * Devices with an open in progress or done, across all business ids, so one device can be open
     * for only one business at a time. Every access is synchronized on this TokenManager,
     * including the accesses from the handler thread.
     */
    private final HashSet<NearbyDevice> openDevices = new HashSet<>();

    private TokenHandler handler;

    /**
     * Registers for event bus events, listens for data through the channel manager, and starts the
     * handler thread. Incoming data is not handled on the listener's thread; it is re-posted as
     * message 5.
     */
    public TokenManager(ChannelManager manager) {
        NearbyLog.d(this.tag, String.format("TokenManager ChannelManager=%s", String.valueOf(manager)));
        AarRuntimeHelper.getEventBus().register(this);
        this.channelManager = manager;
        this.channelManager.registerDataListener(1, new ChannelDataListener() {

            @Override
            public void onDataReceived(NearbyDevice device, int channel, byte[] data) {
                NearbyLog.v(TokenManager.this.tag, String.format("onDataReceived device=%s channel=%d value[%d]=%s",
                        String.valueOf(device), Integer.valueOf(channel), Integer.valueOf(data == null ? -1 : data.length),
                        AarRuntimeHelper.toHexString(data, " ")));
                // arg2 carries the channel and the payload travels in the Bundle, because
                // handleMessage reads the data only from there.
                TokenManager.this.sendMessageWithData(5, -1, channel, device, data);
            }
        });
        // One dedicated looper thread, so every handle* method runs in posting order and never
        // runs concurrently with another.
        HandlerThread handlerThread = new HandlerThread("TokenManagerThread");
        handlerThread.start();
        this.handler = new TokenHandler(handlerThread.getLooper());
    }

    /**
     * One registration: the receiver to notify, plus one OpenInfo per device opened under this
     * business id.
     */
    private static class TokenInfo {
        NearbyController.ConnectionReceiver receiver;
        /**
         * Written by handleOpen and handleClose on the handler thread, and iterated by
         * handleUnregister and handleConnectionChange.
         */
        final ConcurrentHashMap<NearbyDevice, OpenInfo> deviceTokens;

        private TokenInfo() {
            this.deviceTokens = new ConcurrentHashMap<>();
        }

        /**
         * State of one open. channel stays 0 until handleOpen picks the explicit channel, an
         * already connected one, or 1.
         */
        static class OpenInfo {
            int businessId;
            int channel;
            NearbyDevice device;
            int timeoutMs;

            private OpenInfo() {
                this.channel = 0;
                this.businessId = 0;
                // -1 means no timeout. openDevice posts message 10 only when timeoutMs is not -1.
                this.timeoutMs = -1;
                this.device = null;
            }
        }
    }

    /**
     * Runs all channel manager calls and receiver notifications. Message 10 is keyed by device
     * object, so removeMessages(10, device) cancels the open timeout for that device.
     */
    private class TokenHandler extends Handler {
        private final String tag;

        TokenHandler(Looper looper) {
            super(looper);
            this.tag = "TokenMsgHandler";
        }

        /**
         * Runs after registerConnectionListener has already put the TokenInfo in the map. It finds
         * null only if an unregister came in between, and then it only logs.
         */
        private void handleRegister(int businessId, NearbyController.ConnectionReceiver connectionReceiver) {
            NearbyLog.i(this.tag, String.format(
                    "registerConnectionListener: bId=%d receiver=%s configuration=%s",
                    Integer.valueOf(businessId),
                    connectionReceiver,
                    String.valueOf(connectionReceiver.getConfiguration())
            ));
            TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(businessId);
            if (tokenInfo == null) {
                NearbyLog.i(this.tag, "registerConnectionListener: tokenInfo null");
            } else if (connectionReceiver.getConfiguration() != null) {
                // A receiver with its own configuration is registered with the channel manager
                // under that configuration's channel id. Status 1 is reported only when that
                // registration fails; success sends no status from here.
                if (!TokenManager.this.channelManager.registerConfiguration(
                        connectionReceiver.getConfiguration().getChannelId(), 0,
                        connectionReceiver.getConfiguration())) {
                    tokenInfo.receiver.notifyStatus(1);
                }
            } else if (businessId != 4) {
                // Without a configuration, status 0 goes out at once, except for business id 4,
                // which gets no status here.
                tokenInfo.receiver.notifyStatus(0);
            }
        }


        /**
         * Gets the TokenInfo through the message because unregisterConnectionListener has already
         * removed it from the map.
         */
        private void handleUnregister(int businessId, TokenInfo tokenInfo) {
            NearbyConfiguration configuration = tokenInfo.receiver.getConfiguration();
            // Every device opened under this registration gets its pending timeout cancelled, its
            // channel released, and its slot in openDevices freed, so another business can open it
            // again.
            for (TokenInfo.OpenInfo openInfo : tokenInfo.deviceTokens.values()) {
                removeMessages(10, openInfo.device);
                TokenManager.this.channelManager.releaseChannel(openInfo.channel, openInfo.device, 1);
                synchronized (TokenManager.this) {
                    TokenManager.this.openDevices.remove(openInfo.device);
                }
            }
            // Cleared only after the loop, so the loop walks the full set of opens.
            tokenInfo.deviceTokens.clear();
            boolean result = true;
            if (configuration != null) {
                result = TokenManager.this.channelManager.unregisterConfiguration(configuration.getChannelId(), configuration);
            }
            // Status 2 on success. Status 1 only when unregisterConnectionListener's configuration
            // call returns false; a receiver with no configuration always gets 2.
            tokenInfo.receiver.notifyStatus(result ? 2 : 1);
            NearbyLog.i(this.tag,
                    String.format("unregisterConnectionListener: businessId=%d ret %b", Integer.valueOf(businessId), Boolean.valueOf(result)));
        }

        /**
         * Chooses the channel in three ways. An explicit channelId is opened directly. Otherwise
         * the lowest connected non-zero channel is reused and connection 2 is reported at once.
         * Otherwise device connect is started on channel 1 and the result comes back later through
         * handleConnectionChange.
         */
        private void handleOpen(int businessId, int channelId, TokenInfo.OpenInfo openInfo) {
            NearbyDevice device = openInfo.device;
            TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(businessId);
            NearbyLog.i(this.tag, String.format("open: bId=%d cId=%d device=%s tokenInfo=%s",
                    Integer.valueOf(businessId), Integer.valueOf(channelId), String.valueOf(device), String.valueOf(tokenInfo)));
            if (!(tokenInfo == null || device == null)) {
                // Stored before any channel call, so a connection event for this device can find
                // the open.
                tokenInfo.deviceTokens.put(device, openInfo);
                List<Integer> connectedChannels = TokenManager.this.channelManager.getConnectedChannels(device);
                int findMinChannel = TokenManager.this.findMinChannel(connectedChannels);
                // After an explicit openChannel, the open timeout is cancelled whether or not the
                // open succeeded; a failure is reported as status 1.
                if (channelId != 0) {
                    openInfo.channel = channelId;
                    boolean opened = TokenManager.this.channelManager.openChannel(channelId, 0, device, openInfo.timeoutMs);
                    removeMessages(10, device);
                    if (!opened) {
                        tokenInfo.receiver.notifyStatus(1);
                    }
                } else if (findMinChannel != 0) {
                    // Example: connected channels [3, 0, 2] give findMinChannel 2. That channel is
                    // acquired and the open finishes without a new connect.
                    NearbyLog.d(this.tag, "use already connected channel " + findMinChannel);
                    TokenManager.this.channelManager.acquireChannel(findMinChannel, device, 1);
                    openInfo.channel = findMinChannel;
                    removeMessages(10, device);
                    tokenInfo.receiver.notifyConnection(device, 2);
                } else {
                    // The timeout stays pending on this path. An event in handleConnectionChange
                    // or message 10 removes it.
                    openInfo.channel = 1;
                    TokenManager.this.channelManager.connectDevice(1, 1, device);
                }
                NearbyLog.d(this.tag, String.format("open device=%s with channel=%d existing %d",
                        String.valueOf(device), Integer.valueOf(openInfo.channel), Integer.valueOf(findMinChannel)));
            }
        }

        /**
         * Message 8 has already cancelled the timeout and openDevices has already dropped the
         * device in closeDevice. This releases the channel and forgets the open.
         */
        private void handleClose(int businessId, NearbyDevice device) {
            TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(businessId);
            if (tokenInfo == null) {
                NearbyLog.e(this.tag, "not register or already close done");
                return;
            }
            TokenInfo.OpenInfo openInfo = tokenInfo.deviceTokens.get(device);
            if (openInfo != null) {
                NearbyLog.i(this.tag, String.format("close device=%s with bId=%d", String.valueOf(device), Integer.valueOf(businessId)));
                TokenManager.this.channelManager.releaseChannel(openInfo.channel, device, 1);
                // Only business id 4 also disconnects the device.
                if (businessId == 4) {
                    TokenManager.this.channelManager.disconnectDevice(1, openInfo.channel, device);
                }
                tokenInfo.deviceTokens.remove(device);
                return;
            }
            NearbyLog.e(this.tag, "not register or already close done");
        }

        /**
         * Sends nothing when the business is unregistered, when the header encodes to null, or
         * when the device has no OpenInfo. The data array is non-null because writeData checks it
         * before posting.
         */
        private void handleWrite(int businessId, NearbyDevice device, byte[] data) {
            TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(businessId);
            byte[] header = TlvUtil.encodeInt(businessId);
            if (header != null && tokenInfo != null) {
                TokenInfo.OpenInfo openInfo = tokenInfo.deviceTokens.get(device);
                if (openInfo != null) {
                    // business id header followed by the payload, wrapped in a TLV of type 127
                    byte[] payload = new byte[header.length + data.length];
                    // Example: a header of h bytes and 10 data bytes give a payload of h + 10
                    // bytes, header first, the same layout handleDataReceived parses.
                    AarRuntimeHelper.arrayCopy(header, 0, payload, 0, header.length);
                    AarRuntimeHelper.arrayCopy(data, 0, payload, header.length, data.length);
                    TokenManager.this.channelManager.sendData(openInfo.channel, 1, device,
                            TlvUtil.encodeTlv(127, payload));
                }
            }
        }

        /**
         * Undoes handleWrite's framing: outer TLV, then a leading encoded business id, then the
         * raw payload.
         */
        private void handleDataReceived(NearbyDevice device, int channel, byte[] data) {
            TlvData tlvData = new TlvData();
            TlvUtil.decodeTlv(data, tlvData);
            int type = tlvData.getType();
            NearbyLog.v(this.tag, String.format("onDataReceived: channel=%d,type=%d,0x%x data[%d]=%s", Integer.valueOf(channel), Integer.valueOf(type),
                    Integer.valueOf(type), Integer.valueOf(tlvData.getValue().length), AarRuntimeHelper.toHexString(tlvData.getValue(), " ")));
            // Only type 127 frames are routed; anything else is logged and dropped.
            if (type != 127) {
                NearbyLog.e(this.tag, String.format("onDataReceived: unknown type=0x%x", Integer.valueOf(type)));
                return;
            }
            // getNextOffset marks where the business id ends. Everything from there to the end of
            // the value goes to the receiver for that business id.
            TlvUtil.TlvEntry entry = TlvUtil.decodeInt(tlvData.getValue(), 0);
            int businessId = entry.getValue();
            TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(businessId);
            if (tokenInfo != null) {
                // Data for a business id with no registration is dropped silently.
                tokenInfo.receiver.notifyReceive(device, businessId,
                        Arrays.copyOfRange(tlvData.getValue(), entry.getNextOffset(), tlvData.getValue().length));
            }
        }

        /**
         * Each connection event goes to every registration. A registration reacts if it has an
         * open for this device, or if its receiver's configuration is the same object as the
         * device's configuration (compared with ==, not equals).
         */
        private void handleConnectionChange(NearbyDevice device, int event) {
            Iterator it = TokenManager.this.tokenInfos.values().iterator();
            while (it.hasNext()) {
                TokenInfo tokenInfo = (TokenInfo) it.next();
                TokenInfo.OpenInfo openInfo = tokenInfo.deviceTokens.get(device);
                NearbyController.ConnectionReceiver receiver = tokenInfo.receiver;
                NearbyConfiguration nearbyConfiguration = null;
                // A null device still passes through; it just matches no configuration and no
                // OpenInfo.
                if (device != null) {
                    nearbyConfiguration = device.getConfiguration();
                }
                NearbyLog.i(this.tag,
                        String.format("onConnectionChange device=%s deviceInfo=%s config=%s receiver=%s event=%d",
                                String.valueOf(device),
                                String.valueOf(openInfo),
                                String.valueOf(nearbyConfiguration),
                                String.valueOf(receiver),
                                Integer.valueOf(event)
                        )
                );
                // Open branch. Events 0 and 10 release the channel and report connection 0, and
                // event 3 releases it and reports 3. Events 2 and 6 acquire it and report 2, but
                // event 2 does not for business id 4. Events 7, 8 and 9 become status 0, 1 and 2.
                // Every handled event cancels the device's open timeout.
                if (openInfo != null) {
                    int channel = openInfo.channel;
                    if (event == 0) {
                        removeMessages(10, device);
                        TokenManager.this.channelManager.releaseChannel(channel, device, 1);
                        receiver.notifyConnection(device, 0);
                    } else if (event != 2) {
                        if (event == 3) {
                            removeMessages(10, device);
                            TokenManager.this.channelManager.releaseChannel(channel, device, 1);
                            receiver.notifyConnection(device, 3);
                        } else if (event == 6) {
                            removeMessages(10, device);
                            TokenManager.this.channelManager.acquireChannel(channel, device, 1);
                            receiver.notifyConnection(device, 2);
                        } else if (event == 7) {
                            removeMessages(10, device);
                            receiver.notifyStatus(0);
                        } else if (event == 8) {
                            removeMessages(10, device);
                            receiver.notifyStatus(1);
                        } else if (event == 9) {
                            removeMessages(10, device);
                            receiver.notifyStatus(2);
                        } else if (event != 10) {
                            NearbyLog.e(this.tag, String.format("onConnectionChange device=%s unknown event=%d", String.valueOf(device), Integer.valueOf(event)));
                        } else {
                            removeMessages(10, device);
                            TokenManager.this.channelManager.releaseChannel(channel, device, 1);
                            receiver.notifyConnection(device, 0);
                        }
                    } else if (openInfo.businessId != 4) {
                        removeMessages(10, device);
                        TokenManager.this.channelManager.acquireChannel(openInfo.channel, device, 1);
                        receiver.notifyConnection(device, 2);
                    }
                }
                // Configuration branch. It sends the same notifications but never acquires or
                // releases a channel, and for event 2 it only cancels the timeout.
                if (receiver != null && nearbyConfiguration != null && nearbyConfiguration == receiver.getConfiguration()) {
                    if (openInfo == null) {
                        nearbyConfiguration.getChannelId();
                    }
                    if (event == 0) {
                        // event 0 needs no handling for the receiver's own configuration
                    } else if (event != 2) {
                        if (event == 3) {
                            removeMessages(10, device);
                            receiver.notifyConnection(device, 3);
                        } else if (event == 6) {
                            receiver.notifyConnection(device, 2);
                        } else if (event == 7) {
                            removeMessages(10, device);
                            receiver.notifyStatus(0);
                        } else if (event == 8) {
                            removeMessages(10, device);
                            receiver.notifyStatus(1);
                        } else if (event == 9) {
                            removeMessages(10, device);
                            receiver.notifyStatus(2);
                        } else if (event != 10) {
                            NearbyLog.e(this.tag, String.format("onConnectionChange device=%s unknown event=%d", String.valueOf(device), Integer.valueOf(event)));
                        } else {
                            removeMessages(10, device);
                            receiver.notifyConnection(device, 0);
                        }
                    } else {
                        removeMessages(10, device);
                    }
                }
            }
        }

        // what: 1 register, 2 unregister, 4 connection change, 5 data received,
        // 6 open, 7 write, 8 close, 10 open timeout
        @Override
        public void handleMessage(Message message) {
            int arg1 = message.arg1;
            int arg2 = message.arg2;
            NearbyDevice device = null;
            // Message 1, 2 and 6 carry a non-device obj, so device stays null for them and the
            // matching handler casts obj itself.
            if (message.obj instanceof NearbyDevice) {
                device = (NearbyDevice) message.obj;
            }
            int what = message.what;
            NearbyLog.i(this.tag, message.toString());
            // arg1 is the business id for every message posted with one. Message 4 and 5 carry -1
            // there, and put the event or the channel in arg2.
            if (what == 1) {
                handleRegister(arg1, (NearbyController.ConnectionReceiver) message.obj);
            } else if (what == 2) {
                handleUnregister(arg1, (TokenInfo) message.obj);
            } else if (what == 4) {
                handleConnectionChange(device, arg2);
            } else if (what == 5) {
                handleDataReceived(device, arg2, message.getData().getByteArray("TOKEN.DATA.ARRAY"));
            } else if (what != 6) {
                if (what == 7) {
                    handleWrite(arg1, device, message.getData().getByteArray("TOKEN.DATA.ARRAY"));
                } else if (what == 8) {
                    // Cancels the pending open timeout before closing, so message 10 cannot fire
                    // after a close.
                    removeMessages(10, device);
                    handleClose(arg1, device);
                } else if (what == 10) {
                    NearbyLog.e(this.tag, "handleMessage MSG_TOKEN_OPEN_TIMEOUT " + arg2);
                    // Timeout path. Unlike message 8, openDevices was not yet updated, so it is
                    // done here under the TokenManager lock, and the receiver is told connection
                    // 3.
                    handleClose(arg1, device);
                    synchronized (TokenManager.this) {
                        TokenManager.this.openDevices.remove(device);
                    }
                    TokenInfo tokenInfo = (TokenInfo) TokenManager.this.tokenInfos.get(arg1);
                    if (tokenInfo != null) {
                        tokenInfo.receiver.notifyConnection(device, 3);
                    }
                }
            } else {
                handleOpen(arg1, arg2, (TokenInfo.OpenInfo) message.obj);
            }
        }
    }

    /**
     * Posts a message with no Bundle; used whenever no byte payload travels with it.
     */
    private boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        return sendMessageWithData(what, arg1, arg2, obj, null);
    }

    /**
     * Byte payloads go in a Bundle under the key the handler reads. Returns false only when the
     * handler refuses the message, and callers such as openDevice use that to roll back.
     */
    private boolean sendMessageWithData(int what, int arg1, int arg2, Object obj, byte[] data) {
        Message obtainMessage = this.handler.obtainMessage(what, arg1, arg2, obj);
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("TOKEN.DATA.ARRAY", data);
            obtainMessage.setData(bundle);
        }
        // The handler refuses the message when its looper is quitting, and this is the only
        // failure reported.
        if (this.handler.sendMessage(obtainMessage)) {
            return true;
        }
        NearbyLog.e(this.tag, "sendMessage " + what + "fail");
        return false;
    }

    /**
     * Returns the smallest non-zero channel in the list, or 0 for null, empty or all-zero lists.
     * Example: [0, 5, 2] gives 2, and [0] gives 0.
     */
    private int findMinChannel(List<Integer> list) {
        int i = 0;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        for (Integer num : list) {
            // Zero entries are skipped and i == 0 means nothing has been found yet, so 0 can never
            // be chosen.
            if (!num.equals(0) && (i == 0 || num.compareTo(Integer.valueOf(i)) < 0)) {
                i = num;
            }
        }
        return i;
    }

    /**
     * Logs and returns true for any device and channel.
     */
    public boolean isDeviceAvailable(NearbyDevice device, int channel) {
        NearbyLog.d(this.tag, String.format("isDeviceAvailable device=%s, channel=%d", String.valueOf(device), Integer.valueOf(channel)));
        return true;
    }

    /**
     * Returns 5000 whatever typeChannel is passed.
     */
    public int getPublishTimeout(int typeChannel) {
        NearbyLog.d(this.tag, String.format("isPublishAvailable typeChannel=%d", Integer.valueOf(typeChannel)));
        return 5000;
    }

    /**
     * Puts the TokenInfo in the map before posting message 1, so writes and opens that arrive
     * right after can see the registration before handleRegister runs.
     */
    public synchronized void registerConnectionListener(int businessId, NearbyController.ConnectionReceiver connectionReceiver) {
        NearbyLog.d(this.tag, String.format("registerConnectionListener bId=%d receiver=%s", Integer.valueOf(businessId), String.valueOf(connectionReceiver)));
        TokenInfo tokenInfo = this.tokenInfos.get(businessId);
        // A second registration for the same business id is refused with status 1 to the existing
        // receiver, and the new receiver is not stored.
        if (tokenInfo != null) {
            tokenInfo.receiver.notifyStatus(1);
            return;
        }
        TokenInfo created = new TokenInfo();
        created.receiver = connectionReceiver;
        this.tokenInfos.put(businessId, created);
        sendMessage(1, businessId, -1, connectionReceiver);
    }

    /**
     * Takes the business id from the receiver, not from an argument, so any receiver reporting
     * that id removes the registration.
     */
    public synchronized void unregisterConnectionListener(NearbyController.ConnectionReceiver connectionReceiver) {
        int businessId = connectionReceiver.getBusinessId();
        TokenInfo tokenInfo = this.tokenInfos.get(businessId);
        NearbyLog.d(this.tag, String.format("unregisterConnectionListener receiver=%s businessId=%d tokenInfo=%s", String.valueOf(connectionReceiver),
                Integer.valueOf(businessId), String.valueOf(tokenInfo)));
        if (tokenInfo == null) {
            NearbyLog.e(this.tag, "unregisterConnectionListener: not register or already done");
        } else {
            // Removed here, under the lock, so later calls fail at once. The handler gets the
            // removed TokenInfo through message 2.
            this.tokenInfos.remove(Integer.valueOf(businessId));
            sendMessage(2, connectionReceiver.getBusinessId(), -1, tokenInfo);
        }
    }

    /**
     * Returns false when the business is unregistered, when the device is already open under any
     * business, or when a message cannot be posted. A true result means only that the open was
     * queued.
     */
    public synchronized boolean openDevice(int businessId, int channelId, NearbyDevice device, int timeoutMs) {
        NearbyLog.d(this.tag, String.format("open bId=%d cId=%d device=%s timeoutMs=%d", Integer.valueOf(businessId), Integer.valueOf(channelId), String.valueOf(device), Integer.valueOf(timeoutMs)));
        if (this.tokenInfos.get(businessId) == null) {
            NearbyLog.e(this.tag, "not register yet");
            return false;
        } else if (!this.openDevices.add(device)) {
            NearbyLog.e(this.tag, "open already done");
            return false;
        } else {
            TokenInfo.OpenInfo openInfo = new TokenInfo.OpenInfo();
            openInfo.businessId = businessId;
            openInfo.timeoutMs = timeoutMs;
            openInfo.device = device;
            // arg2 carries the timeout only for logging; the timeout is posted before the open and
            // is cancelled by removeMessages(10, device) once the open resolves.
            if (timeoutMs != -1 && !this.handler.sendMessageDelayed(this.handler.obtainMessage(10, businessId, timeoutMs, device), (long) timeoutMs)) {
                return false;
            } else if (!sendMessage(6, businessId, channelId, openInfo)) {
                this.handler.removeMessages(10, device);
                NearbyLog.e(this.tag, String.format("open sendMessage MSG_TOKEN_OPEN fail"));
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Removes the device from openDevices at once, so openDevice can take it again. Nothing is
     * posted if the business is unregistered or the device was not open.
     */
    public synchronized void closeDevice(int businessId, NearbyDevice device) {
        NearbyLog.d(this.tag, String.format("close bId=%d device=%s", Integer.valueOf(businessId), String.valueOf(device)));
        if (this.tokenInfos.get(businessId) == null || !this.openDevices.remove(device)) {
            NearbyLog.e(this.tag, "not register or close done");
        } else {
            sendMessage(8, businessId, -1, device);
        }
    }

    /**
     * Returns 0 once the write is queued and -1 otherwise. The check uses openDevices, so a write
     * queued before handleOpen has run is dropped in handleWrite if the OpenInfo does not exist
     * yet.
     */
    public synchronized int writeData(int businessId, NearbyDevice device, byte[] data) {
        NearbyLog.v(this.tag, String.format("write bId=%d device=%s value[%d]=%s", Integer.valueOf(businessId), String.valueOf(device), Integer.valueOf(data == null ? -1 : data.length), AarRuntimeHelper.toHexString(data, " ")));
        if (!(this.tokenInfos.get(businessId) == null || !this.openDevices.contains(device) || data == null)) {
            sendMessageWithData(7, businessId, -1, device, data);
            return 0;
        }
        NearbyLog.e(this.tag, "not register or not open yet");
        return -1;
    }

    /**
     * Called by the event bus on the thread that posts the event. It only re-posts the event as
     * message 4, so the work happens on the handler thread.
     */
    @Subscribe
    public void onChannelConnectEvent(ChannelConnectEvent event) {
        NearbyLog.i(this.tag, String.format("onChannelConnectEvent device=%s channel=%d status=%d", String.valueOf(event.getDevice()), Integer.valueOf(event.getChannel()),
                Integer.valueOf(event.getStatus())));
        // The event's status becomes arg2, which handleConnectionChange treats as the event code.
        // The event's channel is only logged.
        sendMessage(4, -1, event.getStatus(), event.getDevice());
    }

}
