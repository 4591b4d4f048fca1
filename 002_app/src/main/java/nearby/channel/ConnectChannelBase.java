/*
 * Shared Channel behaviour: outgoing data passes through the ChannelDataHandler, incoming TLVs are
 * split between the negotiation ChannelProtocol (type 0) and the manager callback (other types),
 * and a LockManager decides when the manager is told no lock remains. setDataHandler must be
 * called before registration, since getChannel delegates to it and ChannelManager.registerChannel
 * reads getChannel; the callback must be set before a release empties the lock table or
 * non-protocol data arrives. A frozen channel refuses both send paths.
 */
package nearby.channel;

import nearby.common.EventBus;
import nearby.common.NearbyLog;
import nearby.control.DeviceRecord;

public abstract class ConnectChannelBase implements Channel {
    private final LockManager lockManager;

    private ChannelProtocol protocol;

    private DeviceRecord device;

    private ChannelManagerCallback callback;

    private ChannelDataHandler dataHandler;

    private boolean initiator;

    private boolean encrypted = false;

    private boolean frozen = false;

    private final Object stateLock = new Object();

    public ConnectChannelBase(DeviceRecord device) {
        this.device = device;
        lockManager = new LockManager();
        protocol = new ChannelProtocol(this);
    }

    @Override
    public boolean sendRaw(int flag, int encrypted, byte[] data) {
        synchronized (stateLock) {
            if (frozen) {
                return false;
            }
        }

        return dataHandler.handleData(flag, encrypted, data);
    }

    @Override
    public void setCallback(ChannelManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setSummary(String summary) {

        if (summary == null) {
            NearbyLog.error("ConnectChannelBase", "summary null");
            return;
        }

        // The device is learned once from the peer's summary when none was given at construction,
        // and onSummaryReady lets the subclass react; a channel built with a device only logs
        // later summaries.
        if (device == null) {
            device = DeviceRecord.getOrCreate(summary);
            onSummaryReady();
        } else {
            NearbyLog.error("ConnectChannelBase", "summary change");
        }
    }

    public abstract void onSummaryReady();

    @Override
    public boolean isInitiator() {
        return initiator;
    }

    @Override
    public boolean sendData(int flag, byte[] data) {
        synchronized (stateLock) {
            if (frozen) {
                return false;
            }
        }

        // The marker passed down is 1 or 0 from the negotiated flag, whereas sendRaw lets the
        // caller choose it, which negotiation uses to send its first message with 0.
        if (encrypted) {
            return dataHandler.handleData(flag, 1, data);
        } else {
            return dataHandler.handleData(flag, 0, data);
        }
    }

    @Override
    public void clearLock(int flag) {
        lockManager.clearLock(flag);
        // clearLock drops the flag whatever its count; if no flag remains the manager is notified,
        // which for channel 5 disconnects the device.
        if (lockManager.isEmpty()) {
            callback.onLockReleased(this);
        }
    }

    @Override
    public void freeze() {
        NearbyLog.info("ConnectChannelBase", "freeze:" + this);
        synchronized (stateLock) {
            frozen = true;
        }
    }

    @Override
    public boolean isFrozen() {
        synchronized (stateLock) {
            NearbyLog.debug("ConnectChannelBase", "isFreeze:" + frozen);
            return frozen;
        }
    }

    @Override
    public int getChannel() {
        return dataHandler.getChannel();
    }

    @Override
    public void acquireLock(int lock) {
        lockManager.acquireLock(lock);
    }

    @Override
    public void releaseLock(int lock) {
        lockManager.releaseLock(lock);
        // Notification fires whenever the table is empty after the call, also when the released
        // flag was not held.
        if (lockManager.isEmpty()) {
            callback.onLockReleased(this);
        }
    }

    @Override
    public void setInitiator(boolean initiator) {
        NearbyLog.debug("ConnectChannelBase", "setInitiator " + initiator);
        this.initiator = initiator;
    }

    @Override
    public DeviceRecord getDevice() {
        return device;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    protected void handleData(CryptoUtils tlvData) {

        if (protocol == null) {
            NearbyLog.debug("ConnectChannelBase", "handleDataReceived mProtocol not ready");
            return;
        }

        NearbyLog.verbose("ConnectChannelBase",
                String.format("handleDataReceived data[%d]=%s", tlvData.getValue().length, EventBus.toHexString(tlvData.getValue(), " ")));

        // type 0 belongs to the channel manager protocol, the rest goes to the callback
        switch (tlvData.getType()) {
            // Type 0 is reserved for negotiation; ChannelManager picks its data listener by the
            // other types.
            case 0:
                protocol.handleData(tlvData.getValue());
                return;
            default:
                callback.onDataReceived(device, dataHandler.getChannel(), tlvData.getType(), tlvData.getValue());
                break;
        }
    }

    public void setDataHandler(ChannelDataHandler dataHandler) {
        NearbyLog.debug("ConnectChannelBase", "registerChannelDataHandler");
        this.dataHandler = dataHandler;
    }

    private void startProtocol() {
        NearbyLog.debug("ConnectChannelBase", "startChannelManagerProtocol");
        protocol.startProtocol();
    }

    @Override
    public void start() {
        startProtocol();
    }
}
