/*
 * Channel-to-manager callback for incoming data and for all locks being released.
 */
package nearby.channel;

import nearby.control.DeviceRecord;

/**
 * 连接信道管理回调
 * 
 */
public interface ChannelManagerCallback {
	public void onDataReceived(DeviceRecord deviceId, int channel, int flag, byte[] data);

	public void onLockReleased(Channel channel);
}
