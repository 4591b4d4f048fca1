/*
 * Static helpers around java.nio TCP channels. Each logs the call with a caller-supplied id and,
 * apart from accept, turns IOException into a logged false, null or port result instead of
 * throwing. A server typically opens, binds to a system-chosen port and accepts; a client opens,
 * optionally tunes buffers and connects. tuneTcpBuffers reads kernel limits from /proc through
 * readProcLine and enlarges socket buffers from them.
 */
package alrario;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import app.log.Logger2;

public class SocketChannelManager {

	/**
	 * IOException propagates to the caller. A non-blocking channel returns null when no connection
	 * is pending.
	 */
	public static SocketChannel acceptTcpChannel(String logID, ServerSocketChannel channel) throws IOException {
		Logger2.debug(TAG, logID+" called acceptTcpChannel");
		return channel.accept();
	}
	/**
	 * Binds to port 0 so the system picks a free port, and returns that port. A null ip binds the
	 * wildcard address. A bind IOException is only logged, and getLocalPort of an unbound
	 * ServerSocket then yields -1.
	 */
	public static int bindTcpChannel(String logID, ServerSocketChannel channel, String ip) {
		Logger2.debug(TAG, logID+" called bindTcpChannel"); ServerSocket ss = null;
		try {
			ss = channel.socket();
			if (ss == null){
				Logger2.error(TAG, "bind socket failed");
				return -1; 
			}
			ss.bind(ip == null ? new InetSocketAddress(0) : new InetSocketAddress(ip, 0));
		} catch (IOException e1) {
			Logger2.error(TAG, e1.getMessage()); }
		return ss.getLocalPort();
		
	}
	public static boolean closeTcpChannel(String logID, SocketChannel channel) {
		Logger2.debug(TAG, logID+"called closeTcpChannel"); 
		try {
			channel.close(); return true; }
		catch (IOException e) {	
			Logger2.error(TAG, e.getMessage()); 
			return false; 
		}
	}
	public static boolean closeChannel(String logID, ServerSocketChannel channel) {
		Logger2.debug(TAG, logID+"called closeChannel");
		try {
			channel.close(); return true; }
		catch (IOException e) {	
			Logger2.error(TAG, e.getMessage()); }
		return false;
	}
	/**
	 * Returns connect's result. On a non-blocking channel false means the connection is pending
	 * and finishConnect is needed. False also covers an IOException.
	 */
	public static boolean connectTcpChannel(String logID, SocketChannel channel, String host, int port) {
		Logger2.debug(TAG, logID+" called connectTcpChannel");
		InetSocketAddress addr = new InetSocketAddress(host, port); 
		try {
			return channel.connect(addr); }
		catch (IOException e) { 
			Logger2.error(TAG, e.getMessage()); }
		return false; 
	}
	public static boolean isChannelConnected(String logID, SocketChannel channel) {
		Logger2.debug(TAG, logID+" called isConnected");
		return channel.isConnected(); 
	}
	
	/**
	 * Returns the file's first line without its terminator. An empty file, a missing file, a read
	 * error or any other Throwable yields null. finally closes the FileReader on every path.
	 */
	public static String readProcLine(String path){
		FileReader fr = null; String line = null; 
		try {
			fr = new FileReader(path); 
			BufferedReader br = new BufferedReader(fr);
			line = br.readLine(); 
		}
		catch(FileNotFoundException e) { 
			Logger2.error(TAG, "cannot find "+path);
		} 
		catch (IOException e) {
			Logger2.error(TAG, "problems happend while reading "+path); 
		}
		catch (Throwable e) {
			// any other failure yields no value
		}
		finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					Logger2.error(TAG, "problems happend while closing "+path);
				}
			}
		}
		return line; 
	}
	/**
	 * The congestion-control and default values are read only for the log line. If rmem_max or
	 * wmem_max cannot be read, readProcLine gives null, parseInt throws NumberFormatException, and
	 * false returns with no buffer touched.
	 */
	public static boolean tuneTcpBuffers(String logID, SocketChannel channel) {
		Logger2.debug(TAG, logID+" setTcpChannel"); 
	    final String tcpCC = readProcLine("/proc/sys/net/ipv4/tcp_congestion_control"); 
	    final String wmemDef = readProcLine("/proc/sys/net/core/wmem_default");
	    final String wmemMax = readProcLine("/proc/sys/net/core/wmem_max");
	    final String rmemDef = readProcLine("/proc/sys/net/core/rmem_default");
	    final String rmemMax = readProcLine("/proc/sys/net/core/rmem_max"); 
		Logger2.debug(TAG, "tc "+tcpCC+", wmem_default"+wmemDef+", wmem_max "+wmemMax+" ,rmem_default "+rmemDef+" ,rmem_max "+rmemMax); 
		int rcvMax = 0,wMemMax = 0;
		try {
		    rcvMax = Integer.parseInt(rmemMax); 
		    wMemMax = Integer.parseInt(wmemMax); 
		    }
		catch(NumberFormatException e) {
			Logger2.error(TAG, "can not get read proc "+e.getMessage()); 
			return false; }
		Socket sock = channel.socket(); 
		try {
			int rcvBuf = sock.getReceiveBufferSize(); 
			int wBuf = sock.getSendBufferSize(); 
			// A buffer is set to the limit whenever it is below twice the limit. For example,
			// rmem_max 1000 and a current receive buffer of 500 (500 < 2000) sets it to 1000.
			if(rcvBuf < rcvMax*2) { 
				sock.setReceiveBufferSize(rcvMax); 
				Logger2.debug(TAG,"set rcv buffer to "+rcvMax);
			}
			if(wBuf < wMemMax*2) { 
				sock.setSendBufferSize(wMemMax);
				Logger2.debug(TAG,"set snd buffer to "+wMemMax); 
			}
		} 
		catch (SocketException e1) {
			Logger2.error(TAG, "can not change buffer size "+e1.getMessage()); 
			return false; 
		}
		return true;
	}
	/**
	 * Returns null if opening fails, so callers must check.
	 */
	public static SocketChannel openTcpChannel(String logID) {
		Logger2.debug(TAG, logID+" called startupTcpChannel");
		SocketChannel chan = null; 
		try {
			chan = SocketChannel.open();
		} catch (IOException e) { 
			Logger2.error(TAG, e.getMessage()); }
		return chan;
	}
	
	/**
	 * Same contract as openTcpChannel: null on failure.
	 */
	public static ServerSocketChannel openTcpServerChannel(String logID) {
		Logger2.debug(TAG, logID+" called startupTcpServerChannel");
		ServerSocketChannel chan = null; 
		try {
			chan = ServerSocketChannel.open();
		} catch (IOException e) { 
			Logger2.error(TAG, e.getMessage()); }
		return chan;
	}
	final static String TAG="SocketChannelManager";
}
