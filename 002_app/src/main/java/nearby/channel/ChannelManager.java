/*
 * Singleton registry that groups live Channel objects by channel id, wires them to the transport
 * and routes data and events between them. The constructor creates the ChannelTransport, handing
 * it this object as ChannelManagerCallback and a ConnectionListener for connection events; apart
 * from stopConnect, the transport is reached only through case 5 of each switch. Outgoing connects
 * record the target device as pending so registerChannel can mark the resulting channel as
 * initiator before starting negotiation. Every lookup by device skips channels whose device is
 * still null.
 */
package nearby.channel;

import com.huawei.nearbysdk.NearbyConfiguration;
import nearby.transport.ChannelTransport;
import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接信道管理器
 * 
 */
public class ChannelManager implements ChannelManagerCallback {

	private static ChannelManager INSTANCE = new ChannelManager();

	/**
	 * Live channels grouped by Channel.getChannel(); several may point to the same device, and
	 * some of those may be frozen.
	 */
	private ConcurrentHashMap<Integer, List<Channel>> channelsByModule = new ConcurrentHashMap<Integer, List<Channel>>();

	/**
	 * Keyed by the value given to setDataListener, but onDataReceived looks listeners up by the
	 * TLV type, not by the channel id.
	 */
	private ConcurrentHashMap<Integer, ChannelDataListener> listenersByChannel = new ConcurrentHashMap<Integer, ChannelDataListener>();

	/**
	 * Reverse index from a registered ChannelConnection to the channel wrapping it, used to reject
	 * duplicates and to unregister by connection.
	 */
	private ConcurrentHashMap<ChannelConnection, Channel> channelsByConnection = new ConcurrentHashMap<ChannelConnection, Channel>();

	/**
	 * Devices this side asked to connect to, per channel id; entries are consumed by
	 * registerChannel or dropped by connection event 3.
	 */
	private ConcurrentHashMap<Integer, List<DeviceRecord>> pendingDevices = new ConcurrentHashMap<Integer, List<DeviceRecord>>();

	private ChannelTransport transport;

	public synchronized static ChannelManager getInstance() {
		return INSTANCE;
	}

	public ChannelManager() {
		initChannel();
	}

	private void initChannel() {
		NearbyLog.info("ChannelManager", "initChannel");

		transport = ChannelTransport.create(this, new ConnectionListener());
	}

	public class ConnectionListener implements ChannelEventListener {

		public ConnectionListener() {
		}

		@Override
		public void onConnectionEvent(DeviceRecord device, int channel, int event, Object payload) {

			NearbyLog.info("ChannelManagerConnectListener", "onConnectionStateChange: channel:" + channel + " event:" + event + " device:" + device);

			switch (event) {
			// Event 0 unregisters every channel matched to the device unless the channel id is 1;
			// the event is still posted below.
			case 0:
				// drop the channels of this device
				if (channel != 1) {
					ArrayList<Channel> candidates = findConnectChannels(channel, device);
					for (Channel c : candidates) {
						unregisterChannel(c);
					}
				}
				break;
			case 2:
				// this event is posted by ChannelProtocol itself
				return;
			// Dropping the device here means a later inbound channel to it is not taken as
			// initiator by registerChannel.
			case 3:
				List<DeviceRecord> devices = pendingDevices.get(channel);
				if (devices != null && device != null) {
					devices.remove(device);
				}
				break;
			default:
			}

			ChannelEvent.post(channel, device, event, payload);
		}
	}

	public boolean startChannel(int channel, int type, NearbyConfiguration config) {
		NearbyLog.info("ChannelManager", "startChannel channel:" + channel + " ctrlChannel:" + type + " config:" + config);
		boolean ret = false;

		switch (channel) {
		case 5:
			ret = transport.start(config, type);
			break;
		default:
			NearbyLog.error("ChannelManager", "startChannel unknown channel " + channel);
			break;
		}
		return ret;
	}

	public boolean stopChannel(int channel, NearbyConfiguration config) {
		NearbyLog.info("ChannelManager", "stopChannel channel:" + channel + " config:" + config);
		boolean ret = false;

		switch (channel) {
		case 5:
			ret = transport.stop(config);
			break;
		default:
			NearbyLog.error("ChannelManager", "stopChannel unknown channel " + channel);
			break;
		}
		return ret;
	}

	public boolean stopConnect() {
		NearbyLog.info("ChannelManager", "stop channel connect");

		return transport.stopConnect();

	}

	public boolean connect(int channel, int ctrlChannel, DeviceRecord newDevice) {
		return connectWithTimeout(channel, ctrlChannel, newDevice, -1);
	}

	public boolean connectWithTimeout(int channel, int ctrlChannel, DeviceRecord newDevice, int timeout) {
		NearbyLog.info("ChannelManager", "connectChannel channel:" + channel + " ctrlChannel:" + ctrlChannel + " device:" + newDevice);

		boolean ret = false;
		switch (channel) {
		case 5:
			ret = transport.connect(newDevice, ctrlChannel, timeout);
			break;
		default:
			NearbyLog.debug("ChannelManager", "connectChannel unknown channel");
			break;
		}
		// The device is recorded as pending whatever ret is, and also for unknown channel ids; the
		// put stores a list created here.
		List<DeviceRecord> devices = pendingDevices.get(channel);
		if (devices != null) {
			devices.add(newDevice);
		} else {
			devices = new ArrayList<DeviceRecord>();
			devices.add(newDevice);
		}
		pendingDevices.put(channel, devices);

		return ret;
	}

	public void forceDisconnect(int channel, int deviceId, DeviceRecord device) {
		NearbyLog.debug("ChannelManager", "forceDisconnectChannel module " + channel + "channel:" + deviceId + " device:" + device);
		// Transport routing is keyed on the second parameter; the first is only logged.
		switch (deviceId) {
		case 5:
			transport.disconnect(device);
			break;
		default:
			NearbyLog.debug("ChannelManager", "forceDisconnectChannel unknown channel");
		}
	}

	public List<Integer> getModulesForDevice(DeviceRecord deviceId) {
		List<Integer> modules = new ArrayList<Integer>();

		// A module id is added once per matching channel, so it can repeat in the result.
		for (Integer key : channelsByModule.keySet()) {
			List<Channel> channels = channelsByModule.get(key);
			for (Channel c : channels) {
				if (c.getDevice() != null && deviceId.accepts(c.getDevice())) {
					modules.add(key);
				}
			}
		}

		return modules;
	}

	public int countConnections(DeviceRecord device, int channel) {
		int connectionCount = 0;
		List<Channel> channels = channelsByModule.get(channel);
		if (channels == null) {
			return 0;
		}

		// The argument's accepts() is called with each channel's device, the reverse of
		// findConnectChannels. Example: after a second channel to the same device finishes
		// negotiation, this returns 2 and ChannelProtocol freezes that channel.
		for (Channel c : channels) {
			if (c.getDevice() != null && device.accepts(c.getDevice())) {
				connectionCount++;
			}
		}
		return connectionCount;
	}

	public void registerChannel(Channel channel) {
		NearbyLog.info("ChannelManager", "registerChannel " + channel);
		List<Channel> list = channelsByModule.get(channel.getChannel());
		// The callback is set before start because the negotiation timeout and incoming data call
		// back into it.
		channel.setCallback(this);

		if (list != null) {
			list.add(channel);
		} else {
			list = new ArrayList<Channel>();
			list.add(channel);
			channelsByModule.put(channel.getChannel(), list);
		}

		List<DeviceRecord> devices = pendingDevices.get(channel.getChannel());
		// A channel to a pending device came from this side's connect, so it becomes initiator and
		// sends the negotiation request; this must precede start(), which reads isInitiator.
		if (devices != null && devices.contains(channel.getDevice())) {
			channel.setInitiator(true);
			devices.remove(channel.getDevice());
		}

		channel.start();
	}

	public void unregisterChannel(Channel channel) {
		NearbyLog.info("ChannelManager", "unRegisterChannel " + channel);

		List<Channel> list = channelsByModule.get(channel.getChannel());
		if (list != null) {
			list.remove(channel);
		}

		// contains() on ConcurrentHashMap checks values, so this matches channels registered
		// through registerConnection; the scan below then finds the key.
		if (channelsByConnection.contains(channel)) {
			ChannelConnection connection = null;

			for (ChannelConnection key : channelsByConnection.keySet()) {
				if (channel.equals(channelsByConnection.get(key))) {
					connection = key;
					break;
				}
			}

			if (connection != null) {
				channelsByConnection.remove(connection);
			}
		}
	}

	public void registerConnection(ChannelConnection connection) {
		NearbyLog.debug("ChannelManager", "registerChannel " + connection);

		ConnectionChannel channel = new ConnectionChannel(connection);

		// A connection already mapped is left alone, so registering it twice starts negotiation
		// only once.
		Channel c = channelsByConnection.get(connection);
		if (c != null) {
			NearbyLog.debug("ChannelManager", "registerChannel already register");
			return;
		}

		channelsByConnection.put(connection, channel);
		registerChannel(channel);
	}

	public void unregisterConnection(ChannelConnection connection) {
		NearbyLog.debug("ChannelManager", "unRegisterChannel " + connection);
		Channel channel = channelsByConnection.get(connection);
		if (channel == null) {
			NearbyLog.debug("ChannelManager", "unRegisterChannel not found");
			return;
		}

		unregisterChannel(channel);
	}

	@Override
	public void onDataReceived(DeviceRecord device, int channel, int type, byte[] data) {
		// Data of a TLV type with no listener is dropped.
		ChannelDataListener handler = listenersByChannel.get(type);
		if (handler != null) {
			handler.onChannelData(device, channel, data);
		}
	}

	public boolean setDataListener(int channel, ChannelDataListener handler) {
		listenersByChannel.put(channel, handler);
		return false;
	}

	@Override
	public void onLockReleased(Channel channel) {
		NearbyLog.debug("ChannelManager", "onLockReleased");
		// Only channel 5 reacts: losing the last lock disconnects the device through the
		// transport.
		switch (channel.getChannel()) {
		case 5:
			transport.disconnect(channel.getDevice());
			break;
		default:
			break;
		}
	}

	public void acquireChannelLock(int channel, DeviceRecord device, int lock) {
		ArrayList<Channel> channels = findConnectChannels(channel, device);
		// Every matching channel, frozen or not, gets the lock.
		if (channels.size() != 0) {
			for (Channel c : channels) {
				c.acquireLock(lock);
			}
		} else {
			NearbyLog.debug("ChannelManager", "acquireChannelLock channel not found");
		}
	}

	public void releaseChannelLock(int channel, DeviceRecord device, int lock) {
		ArrayList<Channel> channels = findConnectChannels(channel, device);
		if (channels.size() != 0) {
			for (Channel c : channels) {
				c.releaseLock(lock);
			}
		} else {
			NearbyLog.debug("ChannelManager", "releaseChannelLock channel not found");
		}
	}

	public boolean sendData(int channel, int type, DeviceRecord device, byte[] data) {
		ArrayList<Channel> channels = findConnectChannels(channel, device);

		if (channels.size() != 0) {
			// Only the first non-frozen match sends and its result is returned; no match, or all
			// frozen, gives false.
			for (Channel c : channels) {
				if (!c.isFrozen()) {
					return c.sendData(type, data);
				}
			}
		}
		NearbyLog.debug("ChannelManager", "sendData getConnectChannel null with channel=" + channel);
		return false;
	}

	private ArrayList<Channel> findConnectChannels(int channel, DeviceRecord device) {
		List<Channel> channels = channelsByModule.get(channel);

		ArrayList<Channel> candidates = new ArrayList<Channel>();
		if (channels != null) {
			for (Channel c : channels) {
				if (c.getDevice() != null) {
					// The channel's device decides the match through accepts().
					if (c.getDevice().accepts(device)) {
						candidates.add(c);
					}
				}
			}
		}

		return candidates;
	}
}
