/*
 * addListener stores one record per business id and installs a data listener for that id. connect
 * and disconnect take and drop that id's lock on the device's channel, and send passes data under
 * the id. Channel events from the shared bus, registered in the constructor, become status changes
 * for every record.
 */
package nearby.connection;

import com.google.common.eventbus.Subscribe;

import nearby.channel.ChannelDataListener;
import nearby.channel.ChannelEvent;
import nearby.channel.ChannelManager;
import nearby.common.EventBus;
import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;
import nearby.control.NearbyController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connections of the registered businesses over channel 5. A business id is both the lock the
 * business holds on a device's channel and the TLV type its data travels under. Records hear
 * status 2 once a device's channel finished its handshake, 0 when it went away and 1 when a
 * connect attempt failed.
 */
public class ConnectionManager {
    private static final int CHANNEL = 5;
    private static final String TAG = "ConnectionManager";

    private final ChannelManager channelManager;
    private final Map<Integer, NearbyController.ConnectionRecord> records = new ConcurrentHashMap<>();

    public ConnectionManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
        EventBus.getInstance().register(this);
    }

    public void addListener(int bId, NearbyController.ConnectionRecord record) {
        records.put(bId, record);
        channelManager.setDataListener(bId, new ChannelDataListener() {
            @Override
            public void onChannelData(DeviceRecord device, int channel, byte[] data) {
                // The identity check means a replaced or removed record stops receiving data, even
                // though the listener stays installed on the ChannelManager.
                if (records.get(bId) == record) {
                    record.notifyReceive(device, channel, data);
                }
            }
        });
    }

    public void removeListener(NearbyController.ConnectionRecord record) {
        // Removes the entry only while the one under record.getId() is still this record, so a
        // newer record under that id is kept.
        records.remove(record.getId(), record);
    }

    /**
     * Holds the business lock on the device's channel and starts the link.
     */
    public boolean connect(int bId, int ctrlChannel, DeviceRecord device, int timeout) {
        // The lock is taken before the attempt starts, and the return value only says whether it
        // started; the outcome reaches records later as a channel event.
        channelManager.acquireChannelLock(CHANNEL, device, bId);
        boolean started = channelManager.connectWithTimeout(CHANNEL, ctrlChannel, device, timeout);
        NearbyLog.info(TAG, "connect bId:" + bId + " started:" + started);
        return started;
    }

    /**
     * Drops the business lock; the link closes once no business holds the device.
     */
    public void disconnect(int bId, DeviceRecord device) {
        channelManager.releaseChannelLock(CHANNEL, device, bId);
    }

    /**
     * 0 once sent, -1 when the device has no live channel.
     */
    public int send(int bId, DeviceRecord device, byte[] data) {
        return channelManager.sendData(CHANNEL, bId, device, data) ? 0 : -1;
    }

    @Subscribe
    public void onChannelEvent(ChannelEvent event) {
        // Events of other channels are ignored. ConnectionChannel posts event 0 when its stream
        // ends, and that reaches records here as status 0 when its channel is 5.
        if (event.getChannel() != CHANNEL) {
            return;
        }
        int status;
        switch (event.getEventId()) {
            case 2:
                status = 2;
                break;
            case 0:
                status = 0;
                break;
            // Event 3, a failed connect, becomes status 1; ids other than 0, 2 and 3 return
            // without notifying anyone.
            case 3:
                status = 1;
                break;
            default:
                return;
        }
        // Every record hears every device's change, whatever business holds that device.
        for (NearbyController.ConnectionRecord record : records.values()) {
            record.notifyConnectionChange(event.getDevice(), status);
        }
    }
}
