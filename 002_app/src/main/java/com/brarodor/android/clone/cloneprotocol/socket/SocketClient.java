/*
 * Client end of the session: run opens a TCP connection to the given host and port with a 5 s
 * timeout and hands it to onConnected, which blocks until the session ends. Two UDP helpers, built
 * once per client, run separate request and reply exchanges with the same host on the heartbeat
 * and reconnect ports, each call using a fresh datagram socket and a 1 s reply timeout. Observer
 * callbacks on a failed connect come as bind success, connect failed, disconnected, closed; on
 * success, connected takes the place of connect failed.
 */
package com.brarodor.android.clone.cloneprotocol.socket;

import com.brarodor.android.clone.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class SocketClient extends SocketBase {

    /**
     * 5 s cap on the TCP connect; UDP_SO_TIMEOUT below caps each UDP reply wait at 1 s.
     */
    private static final int TIME_OUT_WAITTING_CONNECT = 5000;
    private static final String TAG = "SocketClient"; 
    private static final int UDP_SO_TIMEOUT = 1000;
    private final String mServerIp;
    private final int mPort;
    private HeartBeatClient mHearBeatClient;
    private ReconnectClient mReconnectClient;

    
    /**
     * Host name resolution for both UDP helpers happens here on the constructing thread; an
     * unresolvable host leaves their address null.
     */
    public SocketClient(String serverIp, int port,  ISocketObserver observer) {
        super(observer);
        mServerIp = serverIp;
        mPort = port;
        mHearBeatClient=new HeartBeatClient(serverIp);
        mReconnectClient = new ReconnectClient(serverIp);
    }

    @Override
    public void sendHeartBeat(){
        mHearBeatClient.beat();
    }
    
    @Override
    public void sendSession(long sid){
        mReconnectClient.sendSession(sid);
    }
    
    @Override
    public boolean sendReconnectReq1(long sid){
        return mReconnectClient.sendReq1(sid);
    }
    
    @Override
    public boolean sendReconnectReq2(long sid){
        return mReconnectClient.sendReq2(sid);
    }
    
    /**
     * Nothing extra to release: each UDP call closes its own socket and run closes the TCP socket.
     */
    @Override
    protected void doCancel() {
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            // There is no local bind step here; bind success is reported before the connect and is
            // sent even when the connect then fails.
            onBindSucceeded();
            InetSocketAddress targetAddr = new InetSocketAddress(mServerIp, mPort);
            boolean bSuccess = false;
            try {
                socket.connect(targetAddr, TIME_OUT_WAITTING_CONNECT);
                bSuccess = true;
            } catch (IOException e) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, "[run] catch Exception: " + e);
                }
                // A failed connect still falls through to onDisconnected and onShutdown below.
                onConnectFailed(e.getMessage());
            }
            if (bSuccess) {
                // Blocks until the receive loop ends and the sender thread has been joined.
                onConnected(socket);
            }
        } catch (InterruptedException e1) {
            if (Logger.isErrorEnabled()) {
                Logger.error(TAG, "[run] catch Exception", e1);
            }
        }finally {
            // Closing here releases the socket whichever way the session ended; onDisconnected
            // then reports the error code the receive loop recorded.
            if(null!=socket){
                try {
                    socket.close();
                } catch (IOException e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, "[run] catch Exception: " + e);
                    }
                }
            }
            onDisconnected();
        }
        // Last callback, after the socket is closed and the disconnect reported.
        onShutdown();
    }
    
    /**
     * Each beat sends one sequence byte to HEART_BEAT_PORT and treats any datagram received within
     * 1 s as the reply; its content and sender are not checked.
     */
    private  class HeartBeatClient {
        private  byte[] mBeat=new byte[1];  
        /**
         * Sequence byte starting at 0; as a Java byte it wraps from 127 to -128.
         */
        private  byte beatSn; 
        private  DatagramPacket mSendPack;
        private  DatagramPacket mReceivePack;
        private  InetAddress address;

        public HeartBeatClient(String serverIp) {
            try {
                address = InetAddress.getByName(serverIp);
            } catch (UnknownHostException e) {
            }
            byte[] buffer=new byte[100];   
            // One 100-byte receive packet is reused by every beat; a longer reply is truncated to
            // it.
            mReceivePack = new DatagramPacket(buffer, buffer.length);   
        }
        
       public void beat(){
           DatagramSocket socket = null;
           try {
               // Post-increment: the first beat carries 0, the next 1.
               mBeat[0]=beatSn++;
               mSendPack=new DatagramPacket(mBeat,mBeat.length,address,HEART_BEAT_PORT);
               // A new socket on an ephemeral local port per beat, closed in finally, so only the
               // sequence byte and receive packet carry over between beats.
               socket = new DatagramSocket();
               // Sets the IP traffic-class byte on outgoing datagrams; every UDP helper here uses
               // the same value.
               socket.setTrafficClass(0x14);
               socket.send(mSendPack);
               if(Logger.isDebugEnabled()){
                   Logger.debug(TAG, "[HeartBeatClient] sendBeat :"+mBeat[0]);    
               }
               
               socket.setSoTimeout(UDP_SO_TIMEOUT);
               // A timeout is only logged; the observer hears of a heartbeat only when a reply
               // arrives.
               try {
                   socket.receive(mReceivePack);
                   if (null != mObserver) {
                       mObserver.onSocketRecvHeartBeat();
                   }
               } catch (SocketTimeoutException e) {
                   if(Logger.isDebugEnabled())
                   Logger.debug(TAG, "[HeartBeatClient.beat] catch SocketTimeoutException: " + e);
               }
               
           } catch (UnknownHostException e) {
               if(Logger.isDebugEnabled())
               Logger.debug(TAG, "[HeartBeatClient.beat] catch UnknownHostException: " + e);
           } catch (IOException e) {
               if(Logger.isDebugEnabled())
               Logger.debug(TAG, "[HeartBeatClient.beat] catch IOException: " + e);
           }finally{
               if(null!=socket){
                   socket.close();
               }
           }
       }
    } 
    
    /**
     * Text requests to RECONNECT_PORT of the form type;hex-sid in the platform default charset:
     * sid 255 with type 1 gives 1;ff, and sid -1 gives 1;ffffffffffffffff. A reply counts only if,
     * trimmed, it equals the request exactly.
     */
    private  class ReconnectClient {
        private  DatagramPacket mSendPack;
        private  DatagramPacket mReceivePack;
        private  InetAddress address;

        public ReconnectClient(String serverIp) {
            try {
                address = InetAddress.getByName(serverIp);
            } catch (UnknownHostException e) {
            }
            // 256-byte receive packet shared by all three requests; its length has to be reset
            // before each receive.
            byte[] buffer=new byte[256];   
            mReceivePack = new DatagramPacket(buffer, buffer.length);   
        }
        
        /**
         * One attempt: false on timeout, on any I/O error, or on a reply that does not echo the
         * request.
         */
        public boolean sendReq1(long sid) {
    	    String data="1;"+Long.toHexString(sid);
    	    boolean bResult = false;
            DatagramSocket socket = null;
    		try {
    			byte[] buffer = data.getBytes(Charset.defaultCharset());
    			mSendPack = new DatagramPacket(buffer, buffer.length, address,RECONNECT_PORT);
    			socket = new DatagramSocket();
    			socket.setTrafficClass(0x14);
    			socket.send(mSendPack);
                socket.setSoTimeout(UDP_SO_TIMEOUT);
                try {
                    // receive shrinks the packet length to the last datagram received, so it is
                    // restored to the full 256 bytes first or a longer reply would be cut short.
                    mReceivePack.setLength(mReceivePack.getData().length);
                    socket.receive(mReceivePack);
                    byte[] responseData = mReceivePack.getData();
                    String respString = new String(responseData, mReceivePack.getOffset(),
                            mReceivePack.getLength(), Charset.defaultCharset());
                    // Only the received length of the 256-byte buffer is decoded, so bytes left
                    // from an earlier, longer reply do not spoil the compare.
                    if (data.equals(respString.trim())) {
                        bResult = true;
                    }
                } catch (SocketTimeoutException e) {
                }
    		} catch (UnknownHostException e) {
    		} catch (IOException e) {
    		}finally{
               if(null!=socket){
                   socket.close();
               }
           }
    		return bResult;
        }

        /**
         * Same single exchange as sendReq1, with type 2.
         */
        public boolean sendReq2(long sid) {
            String data="2;"+Long.toHexString(sid);
            boolean bResult = false;
            DatagramSocket socket = null;
            try {
                byte[] buffer = data.getBytes(Charset.defaultCharset());
                mSendPack = new DatagramPacket(buffer, buffer.length, address,RECONNECT_PORT);
                socket = new DatagramSocket();
                socket.setTrafficClass(0x14);
                socket.send(mSendPack);
                socket.setSoTimeout(UDP_SO_TIMEOUT);
                try {
                    mReceivePack.setLength(mReceivePack.getData().length);
                    socket.receive(mReceivePack);
                    byte[] responseData = mReceivePack.getData();
                    String respString = new String(responseData, mReceivePack.getOffset(),
                            mReceivePack.getLength(), Charset.defaultCharset());
                    if (data.equals(respString.trim())) {
                        bResult = true;
                    }
                } catch (SocketTimeoutException e) {
                }
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            }finally{
               if(null!=socket){
                   socket.close();
               }
           }
            return bResult;
        }
        /**
         * Type 0 session notice. Each 1 s timeout or mismatched reply counts one retry and
         * resends; after five retries it stops without reporting.
         */
        public void sendSession(long sid) {
            // Unlike the other two requests, a host that failed to resolve is skipped here without
            // any send.
            if (address == null) {
                return;
            }
            String data="0;"+Long.toHexString(sid);
            DatagramSocket socket = null;
            try {
                byte[] buffer = data.getBytes(Charset.defaultCharset());
                mSendPack = new DatagramPacket(buffer, buffer.length, address,RECONNECT_PORT);
                socket = new DatagramSocket();
                socket.setTrafficClass(0x14);
                // Set once, the timeout applies to every receive in the retry loop.
                socket.setSoTimeout(UDP_SO_TIMEOUT);
                boolean bResult = false;
                int retryCount = 0;
                while(!bResult&&retryCount<5){
                    // Each pass resends the same packet; a non-timeout IOException leaves the loop
                    // and the method at once, with no further retries.
                    try {
                        socket.send(mSendPack);
                        // Restored before every receive, for the same reason as in sendReq1.
                        mReceivePack.setLength(mReceivePack.getData().length);
                        socket.receive(mReceivePack);
                        byte[] responseData = mReceivePack.getData();
                        String respString = new String(responseData, mReceivePack.getOffset(),
                                mReceivePack.getLength(), Charset.defaultCharset());
                        if (data.equals(respString.trim())) {
                            bResult = true;
                        } else {
                            retryCount++;
                        }
                    } catch (SocketTimeoutException e) {
                        retryCount++;
                    }
                }
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            }finally{
               if(null!=socket){
                   socket.close();
               }
           }
        }
        
    } 
}
