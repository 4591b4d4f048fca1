/*
 * Client side of a UDP reconnect handshake. prepareSession makes a random session field and
 * random, builds the request and its expected response, then sends the request up to five times
 * and waits for an echo. retryConnect later sends the precomputed response once. The packets and
 * the ack flag are static, so they are shared by all instances and the latest prepareSession
 * overwrites them. Until prepareSession has run, responsePacket is null and retryConnect returns
 * false.
 */
package app.reconnect;

import app.crypto.RandomBytes;
import app.log.Logger2;
import device.wifi.ConnectDataCache;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ReconnectClient {
    public InetAddress address;
    public DatagramPacket receivePacket;
    public static byte[] requestPacket;
    public static byte[] responsePacket;
    public static boolean ackReceived;

    public ReconnectClient(String reconnectHost) {
        try {
            // On an unknown host, address stays null and every send attempt returns false.
            address = InetAddress.getByName(reconnectHost);
        } catch (UnknownHostException e) {
            Logger2.error("ReconnectClient","request reconnect host UnknownHostException");

        }
        // This 256-byte buffer is reused for every receive. Datagrams longer than this are
        // truncated.
        byte[] receiveData = new byte[256];
        receivePacket = new DatagramPacket(receiveData, receiveData.length);
    }

    /**
     * 准备seesion会话
     */
    public void prepareSession() {
        byte[] clientSessionKey = RandomBytes.generate(32);
        byte[] clientRandom = RandomBytes.generate(32);
        // Same derivation the server applies to the request's random field, so both ends compute
        // the same MAC key.
        byte[] sessionKey = CryptoUtil.computeHash(clientRandom);
        requestPacket = CryptoUtil.buildRequest(clientSessionKey, clientRandom, sessionKey);
        // Precomputed so retryConnect sends exactly the packet the server expects and echoes back.
        responsePacket = CryptoUtil.buildResponse(clientSessionKey, sessionKey);

        //默认连接5次
        ackReceived = sendAndWaitAck(requestPacket, 5);
    }

    /**
     * 是否连接成功
     */
    public boolean isConnected() {
        return ackReceived;
    }

    public final boolean sendAndWaitAck(byte[] pktData, int tryMax) {
        Logger2.info("ReconnectClient","request reconnect start");
        boolean isReceiveAck = false;
        if (pktData == null || pktData.length < 1) {
            Logger2.error("ReconnectClient","pktData is null or pktData.length<1.");
            return false;
        }
        if (address == null) {
            Logger2.error("ReconnectClient","request reconnect address is null.");
            return false;
        }
        int retryTimes = 0;
        DatagramSocket socket = null;
        try {
            DatagramPacket packet = new DatagramPacket(pktData, pktData.length, address,
                    ConnectDataCache.getInstance().isWifiSwitching() ? 48086 : 48082);
            socket = new DatagramSocket();
            socket.setTrafficClass(20);
            // Each receive waits 1000 ms, so five attempts take at most about five seconds of
            // waiting.
            socket.setSoTimeout(1000);

            // 最多重试 tryMax 次发送局域网连接请求
            while (!isReceiveAck && retryTimes < tryMax) {
                retryTimes++;
                try {
                    socket.send(packet);
                    socket.receive(receivePacket);
                    byte[] recByte = receivePacket.getData();
                    // localSession校验,并确定isReceiveAck值
                    if (CryptoUtil.hasPrefix(pktData, recByte)) {
                        isReceiveAck = true;
                    }
                } catch (SocketTimeoutException e) {
                    Logger2.warnValues("ReconnectClient","request reconnect SocketTimeoutException:",e.getMessage());

                }
            }

            // 获取连接结果
            Logger2.infoValues("ReconnectClient","request reconnect result,isReceiveAck:",isReceiveAck,",retryTimes:",retryTimes,",tryMax:",tryMax);
        }catch (UnknownHostException e) {
            Logger2.error("ReconnectClient","request reconnect UnknownHostException");
        } catch (IOException e) {
            Logger2.error("ReconnectClient","request reconnect IOException");
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return isReceiveAck;
    }

    public boolean retryConnect() {
        // Makes a single attempt with the response built in prepareSession.
        return sendAndWaitAck(responsePacket, 1);
    }
}
