/*
 * Declares ServiceLogicHolder, a final class with no fields or methods.
 */
package com.huawei.android.backup.service.logic;

public final class ServiceLogicHolder {
}
