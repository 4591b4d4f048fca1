/*
 * Wraps a java.net.Socket as a ChannelConnection with a fixed channel id. It is built either with
 * a known device or with a DeviceListener, in which case the device stays null until setDevice
 * supplies it. Stream getters and close turn I/O failures into log entries and null results
 * instead of exceptions.
 */
package nearby.channel;

import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketChannel2 implements ChannelConnection {
	private final Socket socket;
	private DeviceRecord device;
	private final int channelId;
	private DeviceListener listener;

	public SocketChannel2(int channelId, DeviceRecord device, Socket socket) {
		this.channelId = channelId;
		this.device = device;
		this.socket = socket;
	}

	public SocketChannel2(int channelId, DeviceListener listener, Socket socket) {
		this.channelId = channelId;
		this.listener = listener;
		this.socket = socket;
	}

	public static abstract class DeviceListener {
		public abstract void onDeviceChanged(DeviceRecord device);
	}

	@Override
	public OutputStream openOutputStream() {
		try {
			// A null socket or an IOException, such as from a closed or unconnected socket, yields
			// null, so callers must check.
			return socket != null ? socket.getOutputStream() : null;
		} catch (IOException e) {
			NearbyLog.error("ChannelSocket", "IOException getOutputStream");
		}
		return null;
	}

	@Override
	public InputStream openInputStream() {
        try {
            return socket != null ? socket.getInputStream() : null;
        } catch (NullPointerException e) {
            NearbyLog.error("ChannelSocket", "IOException getInputStream");
        } catch (IOException e) {
            NearbyLog.error("ChannelSocket", "IOException getInputStream");
        }
        return null;
	}

	@Override
	public DeviceRecord getDevice() {
		return device;
	}

	@Override
	public void setDevice(DeviceRecord deviceRecognizer) {
		// The first device assigned sticks; later calls leave the field alone, but the listener is
		// still told about each new argument.
		if (device == null) {
			device = deviceRecognizer;
		}
		if (listener != null) {
			listener.onDeviceChanged(deviceRecognizer);
		}
	}

	/**
	 * Close the socket, this method may block
	 */
	public void close() {
		if (socket == null) {
			return;
		}

		// A flush failure is caught separately so socket.close() below is still attempted.
		try {
			OutputStream os = socket.getOutputStream();
			if (os != null) {
				os.flush();
			}
		} catch (IOException e) {
			NearbyLog.error("ChannelSocket", "close IOException getOutputStream or flush: " + e.getLocalizedMessage());
		}

		try {
			socket.close();
		} catch (IOException e) {
			NearbyLog.error("ChannelSocket", "close IOException: " + e.getLocalizedMessage());
		}
	}

	@Override
	public int getChannel() {
		return channelId;
	}

}
