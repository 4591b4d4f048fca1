/*
 * Runs a one-message negotiation on a new channel over TLV type 0: the initiator sends version,
 * summary and encryption requests together, the peer answers all three in one reply, and a side
 * finishes once a single incoming message carried all three kinds. Finishing cancels the timeout,
 * stores the version on the device, and either freezes the channel when the manager counts more
 * than one connection to that device or posts connection event 2. If nothing completes within the
 * timeout, lock 0 is cleared.
 */
package nearby.channel;

import android.os.Handler;
import nearby.common.EventBus;
import nearby.common.NearbyLog;

import java.io.UnsupportedEncodingException;

public class ChannelProtocol {

    /**
     * Milliseconds, as taken by Handler.postDelayed.
     */
    private final int NEGOTIATION_TIMEOUT = 5000;

    private Channel channel;

    private final Handler handler;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handleTimeout();
        }
    };

    private final byte[] emptyBytes;

    public ChannelProtocol(Channel channel) {
        this.channel = channel;
        this.emptyBytes = new byte[0];
        // new Handler() binds to the constructing thread's Looper, so this must be created on a
        // thread that has one, and the timeout runs there.
        this.handler = new Handler();
    }

    public void handleData(byte[] data) {

        // These flags reset on every call, so all three kinds must arrive in the same message for
        // negotiation to complete.
        boolean versionGot = false;
        boolean summaryGot = false;
        boolean encryptFlagGot = false;

        int version = 0;

        byte[] responseData = null;

        // TLV 解码
        while (true) {

            CryptoUtils tlvData = new CryptoUtils();
            // The loop treats the return as the bytes consumed by one TLV; 0 ends parsing.
            int len = DeviceNameUtil.decodeTlv(data, tlvData);
            if (len == 0) {
                break;
            }

            NearbyLog.verbose("ChannelManagerProtocol",
                    String.format("handleDataReceived " + "tlvData" + " Type=%d data=%s", tlvData.getType(), EventBus.toHexString(
                            tlvData.getValue(), " ")));

            byte[] response = null;

            switch (tlvData.getType()) {
                case 1: // version check request
                    // Request and response both carry the version; startProtocol and
                    // buildVersionResponse both send 2.
                    version = readLittleEndian(tlvData.getValue());
                    response = buildVersionResponse();
                    versionGot = true;
                    break;
                case 2: // version check response
                    version = readLittleEndian(tlvData.getValue());
                    versionGot = true;
                    break;
                case 3: // summary request
                    response = buildSummaryResponse(tlvData.getValue());
                    summaryGot = true;
                    break;
                case 4: // summary response
                    handleSummary(tlvData.getValue());
                    summaryGot = true;
                    break;
                case 5: // encryption request
                    // An empty value yields no reply but still counts as received.
                    response = buildEncryptResponse(tlvData.getValue());
                    encryptFlagGot = true;
                    break;
                case 6: // encryption response
                    handleEncryptFlag(tlvData.getValue());
                    encryptFlagGot = true;
                    break;
                default:
                    NearbyLog.error("ChannelManagerProtocol", "unknown cmd");
                    break;
            }

            if (response != null) {
                if (responseData != null) {
                    responseData = DeviceNameUtil.concat(responseData, response);
                } else {
                    responseData = response;
                }
            }

            // Remaining bytes are parsed from the next TLV; when all were consumed, parsing stops.
            if (len < data.length) {
                data = DeviceNameUtil.subArray(data, len);
            } else {
                break;
            }
        }

        // Example: the responder receives types 1, 3 and 5 in one message, queues replies 2, 4 and
        // 6 and completes; the initiator completes when that combined reply arrives.
        if (versionGot && summaryGot && encryptFlagGot) {
            handler.removeCallbacks(timeoutTask);
            handleVersion(version);
            if (ChannelManager.getInstance().countConnections(channel.getDevice(), channel.getChannel()) > 1) {
                channel.freeze();
            } else {
                broadcastConnectEvent();
            }
        }

        if (responseData != null) {
            // Replies go out as flag 0 through sendData, so they use the encryption setting
            // buildEncryptResponse has just applied.
            channel.sendData(0, responseData);
        }
    }

    public void startProtocol() {
        // Armed on both sides; only the initiator sends the request, the responder waits for it.
        handler.postDelayed(timeoutTask, NEGOTIATION_TIMEOUT);

        if (!channel.isInitiator()) {
            return;
        }

        // version check, summary and encryption requests in one message
        byte[] msgEncoded;
        byte[] msg1 = new byte[]{2};

        byte[] data = DeviceNameUtil.encodeTlv(1, msg1);

        byte[] msg2 = emptyBytes;
        byte[] data1 = DeviceNameUtil.encodeTlv(3, msg2);

        byte[] msg3 = new byte[]{1};

        byte[] data2 = DeviceNameUtil.encodeTlv(5, msg3);


        msgEncoded = DeviceNameUtil.concat(data, data1);
        msgEncoded = DeviceNameUtil.concat(msgEncoded, data2);

        // Sent raw with encryption marker 0, since encryption is not yet agreed.
        channel.sendRaw(0, 0, msgEncoded);
    }

    private void handleSummary(byte[] value) {
        try {
            String summary = new String(value, "UTF-8");
            NearbyLog.verbose("ChannelManagerProtocol", "handleResponseSummary " + summary);
            channel.setSummary(summary);
        } catch (UnsupportedEncodingException e) {
            NearbyLog.error("ChannelManagerProtocol", "handleResponseSummary UnsupportedEncodingException");
        }

    }

    private void handleTimeout() {
        NearbyLog.error("ChannelManagerProtocol", "CCMP check time out");
        // Removing lock 0 entirely lets ConnectChannelBase notify the manager when no other lock
        // is held.
        channel.clearLock(0);
    }

    private static int readLittleEndian(byte[] data) {
        int result = 0;

        // Example: {0x02} gives 2; {0x01, 0x02} gives 1 + (2 << 8) = 513.
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xff;
            result += v << (i * 8);
        }

        return result;
    }

    private void handleEncryptFlag(byte[] data) {
        if (data != null) {
            if (data.length != 0) {
                // Zero means plain, any other first byte encrypted; an empty value leaves the
                // setting unchanged.
                if (data[0] == 0) {
                    channel.setEncrypted(false);
                } else {
                    channel.setEncrypted(true);
                }
            }
        }
    }

    private byte[] buildVersionResponse() {
        NearbyLog.debug("ChannelManagerProtocol", "responseCheckVersion");
        byte[] dataEncoded;
        byte[] msg = new byte[]{2};

        dataEncoded = DeviceNameUtil.encodeTlv(2, msg);

        return dataEncoded;
    }

    private byte[] buildEncryptResponse(byte[] data) {
        if (data != null) {
            if (data.length != 0) {
                byte[] b;
                byte[] dataEncoded;

                // The responder adopts the requested setting and echoes it, 0 or 1, in a type 6
                // reply.
                if (data[0] == 0) {
                    b = new byte[]{0};
                    channel.setEncrypted(false);
                } else {
                    b = new byte[]{1};
                    channel.setEncrypted(true);
                }

                dataEncoded = DeviceNameUtil.encodeTlv(6, b);

                return dataEncoded;
            }
        }
        return null;
    }

    private byte[] buildSummaryResponse(byte[] value) {

        try {
            // The request's value is taken as the peer's summary; the reply is a type 4 TLV with
            // an empty value.
            String summary = new String(value, "UTF-8");
            NearbyLog.verbose("ChannelManagerProtocol", "responseGetSummary " + summary);
            channel.setSummary(summary);
        } catch (UnsupportedEncodingException e) {
            NearbyLog.error("ChannelManagerProtocol", "responseGetSummary UnsupportedEncodingException");
        }

        byte[] data = emptyBytes;

        byte[] dataEncoded = DeviceNameUtil.encodeTlv(4, data);

        return dataEncoded;
    }

    private void handleVersion(int version) {
        if (channel.getDevice() != null) {
            channel.getDevice().setType(version);
            NearbyLog.debug("ChannelManagerProtocol", "CCMP version " + channel.getDevice().getType());
        }
    }

    private void broadcastConnectEvent() {
        NearbyLog.debug("ChannelManagerProtocol", "broadcastConnectEvent");
        ChannelEvent.post(channel.getChannel(), channel.getDevice(), 2, null);
    }

}
