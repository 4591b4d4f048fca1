/*
 * Callback for connection events about a device on a channel.
 */
package nearby.channel;

import nearby.control.DeviceRecord;

public interface ChannelEventListener {

    void onConnectionEvent(DeviceRecord device, int channel, int event, Object payload);
}
