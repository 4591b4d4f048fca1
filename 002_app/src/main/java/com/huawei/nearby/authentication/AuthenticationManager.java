package com.huawei.nearby.authentication;

import com.huawei.nearby.channel.core.ChannelCallback;
import com.huawei.nearby.channel.core.ChannelManager;
import com.huawei.nearby.controller.ControlChannel;
import com.huawei.nearby.log.Logger;

import java.util.List;

/**
 * Sends authentication data over an available channel and forwards received data to a listener
 */
public class AuthenticationManager implements ChannelCallback {
    /**
     * Only one listener is held; registerListener replaces it, and data that arrives before one is
     * registered is dropped.
     */
    private static final String TAG = "AuthenticationManager";
    private ChannelCallback listener = null;
    private ChannelManager channelManager = null;

    public AuthenticationManager(ChannelManager channelManager) {
        Logger.debug(TAG, "Init");
        this.channelManager = channelManager;
        // message type 5 is handled by this manager
        this.channelManager.registerCallback(5, this);
    }

    /**
     * returns channelId if it is contained in channels, otherwise 0
     * @param channels Channels
     * @param channelId ChannelId
     */
    private int findChannel(List<Integer> channels, int channelId) {
        // 0 doubles as "not found", so a channel id of 0 can never be chosen.
        int rst = 0;
        if (channels != null) {
            for(int i = 0; i < channels.size(); i++) {
                // The Integer element is unboxed here, so ids compare by value, not by reference.
                if (channels.get(i) == channelId) {
                    rst = channelId;
                    return rst;
                }
            }
        }

        return rst;
    }

    /**
     * register another onDataReceived listener
     * @param listener The callback function that will be called when data is received. It cannot be null.
     */
    public void registerListener(ChannelCallback listener) {
        Logger.debug(TAG, "registerListener");
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        } else {
            this.listener = listener;
        }
    }

    /**
     * data received callback function
     */
    @Override
    public void onDataReceived(final ControlChannel controlChannel, int msgType, byte[] data) {
        Logger.debug(TAG, "received data");
        if (listener != null) {
            Logger.debug(TAG, "listener not null");
            listener.onDataReceived(controlChannel, msgType, data);
        }
    }

    /**
     * send data using corresponding Channel
     */
    public boolean sendData(final ControlChannel controlChannel, final byte[] data) {
        final List<Integer> channels = channelManager.getChannels(controlChannel);
        boolean result = false;
        if (channels.size() == 0) {
            Logger.debug(TAG, "we have none control channel");
        } else {
            // prefer channel 3, then 2, then 1
            int channelId = findChannel(channels, 3);
            if (channelId == 0) {
                channelId = findChannel(channels, 2);
                if (channelId == 0) {
                    channelId = findChannel(channels, 1);
                    if (channelId == 0) {
                        Logger.debug(TAG, "no available channel");
                        return result;
                    }
                }
            }

            // Only the most preferred channel that is present is checked; if it is unavailable,
            // lower ones are not tried and false is returned.
            result = channelManager.isChannelAvailable(channelId, controlChannel);
            if (!result) {
                Logger.debug(TAG, channelId + " is not available");
            } else {
                Logger.debug(TAG, "using channel " + channelId + " to sendData now");
                final int channel = channelId;

                // The send runs on its own thread, so the return value reports channel
                // availability, not whether the send succeeded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Message type 5 matches the type this manager registers for in the
                        // constructor.
                        channelManager.sendData(channel, 5, controlChannel, data);
                    }
                }).start();
            }
        }

        return result;
    }
}
