/*
 * Server side of the UDP reconnect handshake, run on its own thread. It listens on port 48082. A
 * valid request is echoed back and its expected response is stored. Any later datagram that starts
 * with that response is echoed as an ack. The first ack marks the server as reconnecting, records
 * the sender and notifies the listener. close ends the loop, and reset clears the session for the
 * next handshake.
 */
package app.reconnect;

import app.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class ReconnectServer implements Runnable{
    /**
     * Empty until the first ack of a session.
     */
    public String remoteHost = "";
    public final DatagramSocket socket;
    public final DatagramPacket receivePacket;
    /**
     * Holds the whole expected response packet built by parseResponse, used as a prefix. It is
     * null until a request is accepted.
     */
    public byte[] sessionKey;
    public final ReconnectListener listener;
    public volatile boolean closed = false;
    /**
     * Stays true from the first ack until reset, so the listener is notified once per session.
     */
    public boolean reconnecting;

    public ReconnectServer(ReconnectListener listener) {
        this.listener = listener;
        byte[] receiveData = new byte[256];
        receivePacket = new DatagramPacket(receiveData, receiveData.length);
        DatagramSocket socket2=null;
        try {
            // If binding fails, socket stays null and run returns at once.
            socket2= new DatagramSocket(48082);
            socket2.setTrafficClass(20);
        } catch (SocketException e) {
            Logger2.error("ReconnectServer","ReconnectServer SocketException");

        }
        socket = socket2;
    }

    /**
     * Closing the socket unblocks receive in run with a SocketException, which ends the loop.
     */
    public void close() {
        closed = true;
        Logger2.info("ReconnectServer","close reconnect and set mClosed:true");

        if (socket != null) {
            socket.close();
        }
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public boolean hasSessionKey() {
        return sessionKey != null;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    @Override
    public void run() {
        DatagramPacket packet;
        byte[] data;
        try {
            while (!closed) {
                if (socket == null || (packet = receivePacket) == null) {
                    Logger2.infoValues("ReconnectServer","mSocket == null : ",socket == null);
                    return;
                }
                socket.receive(packet);
                // Copies only the received bytes, so the checks never see stale bytes left in the
                // shared buffer.
                data = Arrays.copyOfRange(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getOffset() + receivePacket.getLength());
                try {
                    // A new request starts with command 0, not the stored response's 1, so it
                    // falls through to isValidPacket and replaces the session.
                    if (sessionKey != null && sessionKey.length > 0  && CryptoUtil.hasPrefix(sessionKey, data)) {
                        sendAck(data);
                    } else if (CryptoUtil.isValidPacket(data)) {
                        // 合法的会话初始化包：回送并记录期望的应答包
                        initSession(data);
                    } else {
                        Logger2.warn("ReconnectServer","request reconnect unknown data");
                    }
                } catch (IOException e) {
                    Logger2.error("ReconnectServer","request reconnect send IOException");
                }
            }
        } catch (SocketException e) {
            Logger2.error("ReconnectServer","request reconnect SocketException");
        } catch (IOException e) {
            Logger2.error("ReconnectServer","request reconnect IOException");
        }
    }

    public final void sendAck(byte[] responseData) throws IOException{
        Logger2.info("ReconnectServer","request reconnect start");
        if (!reconnecting) {
            reconnecting = true;
            Logger2.info("ReconnectServer","set reconnect status:true");
            // receivePacket still holds the datagram just handled, because sendAck runs before the
            // next receive.
            remoteHost = receivePacket.getAddress().getHostAddress();
            if(listener!=null){
                listener.receiveReconnectRequest();
            }
        }
        DatagramPacket packet = new DatagramPacket(responseData, responseData.length, receivePacket.getAddress(), receivePacket.getPort());
        socket.send(packet);
    }

    public final void initSession(byte[] pktData) throws IOException {
        Logger2.info("ReconnectServer","request reconnect SessionInit start");
        DatagramPacket packet = new DatagramPacket(pktData, pktData.length, receivePacket.getAddress(), receivePacket.getPort());
        socket.send(packet);
        // The request is echoed first, so the client's prefix check succeeds. The stored value
        // then matches the client's precomputed responsePacket.
        sessionKey = CryptoUtil.parseResponse(pktData);
    }

    /**
     * The socket stays open. A fresh valid request is needed before acks resume.
     */
    public void reset() {
        Logger2.info("ReconnectServer","reset reconnect");
        reconnecting = false;
        remoteHost = "";
        sessionKey = null;
    }
}
