/*
 * Keeps the DeviceSerial singleton's ready and custom-serial flags in step with USB attach, detach
 * and state broadcasts. Attach marks the serial ready, cancels any pending reset and asks UsbUtil
 * to check host devices, while detach clears the ready flag at once. When no host device is
 * listed, a disconnected state starts a three-second reset that clears both flags, and a connected
 * state within that window cancels it. Unlike ConnectingUsbReceiver, the reset posts no message
 * and the timer is static.
 */
package com.huawei.android.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import app.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

import device.wifi.DeviceSerial;

import app.melretec.UsbUtil;

public class UsbReceiver extends BroadcastReceiver {
    // Shared: Android makes a new receiver for each broadcast the manifest delivers, and a
    // reconnect must cancel the reset that an earlier one scheduled.
    public static Timer timer = new Timer();

    /**
     * This replaces the shared Timer because a cancelled one rejects new tasks. A second call
     * within 3000 ms cancels the first reset, so only the latest one fires.
     */
    public final void scheduleDelayedReset() {
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceSerial.getInstance().setUseCustomSerial(false);
                DeviceSerial.getInstance().setSerialReady(false);
            }
        }, 3000L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean state;
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            Logger2.info("UsbReceiver", "usb device is attached");
            this.timer.cancel();
            UsbManager usbManager = (UsbManager) context.getSystemService("usb");
            DeviceSerial.getInstance().setSerialReady(true);
            UsbUtil.checkHostDevices(context);
        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            Logger2.info("UsbReceiver", "usb device is detached");
            // Detach clears readiness immediately rather than through the delayed reset, and it
            // leaves the custom serial flag as it is.
            DeviceSerial.getInstance().setSerialReady(false);
        } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
            state = intent.getBooleanExtra("connected", false);
            UsbManager usbManager = (UsbManager) context.getSystemService("usb");
            Logger2.infoWithValue("UsbReceiver", "usb state changed, is connected: ", state);
            // Any listed host device means the attach and detach broadcasts govern the flags, so
            // this state broadcast is ignored.
            if (usbManager.getDeviceList().size() > 0) {
                return;
            }
            if (state) {
                this.timer.cancel();
                DeviceSerial.getInstance().setUseCustomSerial(false);
                DeviceSerial.getInstance().setSerialReady(true);
            } else {
                scheduleDelayedReset();
            }
        } else {
            Logger2.infoWithValue("UsbReceiver", "unknown action: ", action);
        }
    }
}
