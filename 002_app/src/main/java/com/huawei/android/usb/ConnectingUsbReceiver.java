/*
 * Tracks whether a USB serial link is usable by reacting to attach, detach and USB state
 * broadcasts, setting flags on the DeviceSerial singleton. Attach and a connected state mark the
 * serial ready at once and cancel any pending reset. Detach and a disconnected state instead start
 * a three-second timer that clears both flags and posts message 2110 to OldDeviceLogic. A
 * reconnect inside those three seconds cancels the timer, so brief drops leave the flags
 * untouched. The timer belongs to this instance, so a cancel only reaches a reset that this same
 * receiver object scheduled.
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

import app.transfer.OldDeviceLogic;

import app.melretec.UsbUtil;

public class ConnectingUsbReceiver extends BroadcastReceiver {
    public Timer timer = new Timer();

    public Timer getTimer() {
        return this.timer;
    }

    /**
     * A cancelled Timer cannot take new tasks, so a fresh one replaces it each time. Calling this
     * again within 3000 ms drops the earlier reset and restarts the wait.
     */
    public final void scheduleDelayedReset() {
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceSerial.getInstance().setUseCustomSerial(false);
                DeviceSerial.getInstance().setSerialReady(false);
                OldDeviceLogic.getInstance().postMessage(2110, 0, 0, null);
            }
        }, 3000L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean state;
        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
            Logger2.info("ConnectingUsbReceiver", "usb device is attached");
            this.timer.cancel();
            DeviceSerial.getInstance().setSerialReady(true);
            UsbUtil.checkHostDevices(context);
        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
            Logger2.info("ConnectingUsbReceiver", "usb device is detached");
            scheduleDelayedReset();
        } else if ("android.hardware.usb.action.USB_STATE".equals(action)) {
            state = intent.getBooleanExtra("connected", false);
            UsbManager usbManager = (UsbManager) context.getSystemService("usb");
            Logger2.infoWithValue("ConnectingUsbReceiver", "usb state changed, is connected: ", state);
            // While any host-mode device is listed, the state broadcast changes nothing and the
            // attach/detach branches govern the flags. For example, a disconnect reported while a
            // device stays attached schedules no reset.
            if (usbManager.getDeviceList().size() > 0) {
                return;
            }
            if (state) {
                this.timer.cancel();
                // Unlike the attach branch, a connected state also turns the custom serial flag
                // off.
                DeviceSerial.getInstance().setUseCustomSerial(false);
                DeviceSerial.getInstance().setSerialReady(true);
            } else {
                scheduleDelayedReset();
            }
        } else {
            Logger2.infoWithValue("ConnectingUsbReceiver", "unknown action: ", action);
        }
    }
}
