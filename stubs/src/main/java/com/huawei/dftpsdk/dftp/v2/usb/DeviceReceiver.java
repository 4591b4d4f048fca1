package com.huawei.dftpsdk.dftp.v2.usb;

import android.app.admin.DeviceAdminReceiver;

/**
 * Stand-in for the DFTP SDK's device admin receiver, which the USB channel names as its admin
 * component.
 */
public class DeviceReceiver extends DeviceAdminReceiver {
}
