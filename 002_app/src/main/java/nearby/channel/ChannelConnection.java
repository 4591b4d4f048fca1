/*
 * Low-level link exposing one connection's input and output streams, its device record and its
 * channel id.
 */
package nearby.channel;

import nearby.control.DeviceRecord;

import java.io.InputStream;
import java.io.OutputStream;

public interface ChannelConnection {
	public OutputStream openOutputStream();

	public InputStream openInputStream();

	public DeviceRecord getDevice();

	public void setDevice(DeviceRecord deviceRecognizer);

	public int getChannel();
}
