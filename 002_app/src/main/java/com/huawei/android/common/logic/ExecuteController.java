package com.huawei.android.common.logic;

import com.huawei.android.controller.ControllerBase;

/**
 * The controller of a local backup or restore run: the service's messages about it reach the
 * run's screen through the action listener.
 */
public class ExecuteController extends ControllerBase {
}
