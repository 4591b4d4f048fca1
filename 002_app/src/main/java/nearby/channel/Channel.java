/*
 * Common contract for one connection to a remote device, covering sending raw or flag-tagged data,
 * counted locks, initiator and encryption state, its device record, starting negotiation with
 * start(), and freezing.
 */
package nearby.channel;

import nearby.control.DeviceRecord;

/**
 * 连接信道通用接口
 * 
 */
public interface Channel {
	public boolean sendRaw(int flag, int encrypted, byte[] data);

	public void setCallback(ChannelManagerCallback callback);

	public void setSummary(String summary);

	public boolean isInitiator();

	public boolean sendData(int flag, byte[] data);

	public void clearLock(int flag);

	public boolean isFrozen();

	public int getChannel();

	public void acquireLock(int lock);

	public void releaseLock(int lock);

	public void setInitiator(boolean initiator);

	public DeviceRecord getDevice();

	public void setEncrypted(boolean encrypted);

	public void start();

	public void freeze();
}
