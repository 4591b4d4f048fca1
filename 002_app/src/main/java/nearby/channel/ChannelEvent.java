/*
 * Immutable record of a connection event (channel id, device, event id, payload) that post() logs
 * and publishes on the shared EventBus instance. ChannelManager's connection listener posts every
 * event it receives except id 2, and ChannelProtocol posts id 2 itself once negotiation finishes
 * on a channel it did not freeze.
 */
package nearby.channel;

import nearby.common.EventBus;
import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;

public class ChannelEvent {

    private final int channel;

    private final int eventId;

    private final DeviceRecord device;

    private final Object payload;

    public ChannelEvent(int channel, DeviceRecord device, int eventId, Object payload) {
        this.channel = channel;
        this.device = device;
        this.eventId = eventId;
        this.payload = payload;
    }

    public static void post(int channel, DeviceRecord device, int eventId, Object payload) {
        NearbyLog.debug("ChannelConnectEvent", "send channel:" + channel + " event:" + eventId);
        EventBus.getInstance().post(new ChannelEvent(channel, device, eventId, payload));
    }

    public int getChannel() {
        return this.channel;
    }

    public DeviceRecord getDevice() {
        return device;
    }

    public int getEventId() {
        return this.eventId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("channel: ").append(this.channel);
        sb.append(", event ID: ").append(this.eventId);
        return sb.toString();
    }
}
