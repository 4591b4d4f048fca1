package nearby.channel;

import nearby.control.DeviceRecord;

/**
 * 连接信道数据接收接口
 */
public interface ChannelDataListener {
	/**
	 * Handles received data from a connection channel
	 * 
	 * @param deviceId
	 *            远端设备标识
	 * @param channel
	 *            连接类型
	 * @param data
	 *            接收到的数据
	 */
	public void onChannelData(DeviceRecord deviceId, int channel, byte[] data);
}
