/*
 * Holds a remote device's type, NearbyConfiguration and DeviceInfo, and hands out shared instances
 * through DeviceCache. The static factories build a lookup key, return the cached instance for
 * that key or create and cache a new one, and then refresh its DeviceInfo. Repeated calls for the
 * same device therefore update a single object. fromConfiguration ends its key with "false" and
 * fromNearbyDevice ends it with "true", so the same parts give two different keys from the two
 * sources. getOrCreate uses the given string as the key unchanged.
 */
package com.huawei.nearby.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.base.internal.bean.device.DeviceInfo;
import common.base.internal.cache.DeviceCache;
import common.base.internal.util.KeyUtils;

import com.huawei.nearbysdk.NearbyConfiguration;
import com.huawei.nearbysdk.NearbyDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * InnerNearbyDevice 用于记录远端设备的信息。
 */
public class InnerNearbyDevice  {

    public int deviceType;


    public NearbyConfiguration configuration;

    public DeviceInfo info = new DeviceInfo();

    /**
     * 以给定的键创建对象。
     *
     * @param key String
     */
    public InnerNearbyDevice(String key) {}

    public int getDeviceType() {
        return deviceType;
    }

    public NearbyConfiguration getConfiguration() {
        return configuration;
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setConfiguration(NearbyConfiguration configuration) {
        this.configuration = configuration;
    }


    /**
     * 根据参数提供的配置获取或创建一个InnerNearbyDevice，并更新其设备信息。
     * configuration.a()不为5时返回null。
     *
     * @param configuration NearbyConfiguration
     * @return InnerNearbyDevice
     */
    public static InnerNearbyDevice fromConfiguration(@NonNull NearbyConfiguration configuration) {
        // Only configurations whose a() equals 5 are accepted; any other value makes the method
        // return null, so callers must check for null.
        if (configuration.a() != 5) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(KeyUtils.primaryPart(configuration.h()));
        builder.append(KeyUtils.secondaryPart(configuration.g()));
        // Appending a boolean adds the text "false", which keeps these keys apart from those built
        // in fromNearbyDevice.
        builder.append(false);
        String uuid = builder.toString();
        // A null result means no instance is cached for this key, and a new one is created and
        // cached.
        InnerNearbyDevice device = DeviceCache.get(uuid);
        if (device == null) {
            device = new InnerNearbyDevice(uuid);
            DeviceCache.put(device);
        }
        // The info is refreshed on every call, both for a cached instance and for a new one, so it
        // always reflects the latest configuration.
        device.info.update(configuration.h(), configuration.g(),
                configuration.d(), configuration.e(),
                configuration.f(), true);
        device.setConfiguration(configuration);
        return device;
    }

    /**
     * 根据参数提供的键获取一个InnerNearbyDevice。
     * 如果不存在该对象，则创建并缓存。
     *
     * @param phoneType String
     * @return InnerNearbyDevice
     */
    public static InnerNearbyDevice getOrCreate(@NonNull String phoneType) {
        // Unlike the other factories, this one does not touch the info of an existing instance.
        InnerNearbyDevice device = DeviceCache.get(phoneType);
        if (device != null) {
            return device;
        }
        device = new InnerNearbyDevice(phoneType);
        DeviceCache.put(device);
        return device;
    }

    /**
     * 根据参数提供的设备信息获取或创建一个InnerNearbyDevice，并更新其设备信息。
     *
     * @param device NearbyDevice
     * @return InnerNearbyDevice
     */
    public static InnerNearbyDevice fromNearbyDevice(@NonNull NearbyDevice device) {
        StringBuilder builder = new StringBuilder();
        builder.append(KeyUtils.primaryPart(device.g()));
        builder.append(KeyUtils.secondaryPart(device.f()));
        // Appending true adds the text "true", so for equal parts this key differs from the one
        // fromConfiguration builds.
        builder.append(true);
        String key = builder.toString();
        InnerNearbyDevice inner = DeviceCache.get(key);
        if (inner == null) {
            inner = new InnerNearbyDevice(key);
            DeviceCache.put(inner);
        }
        // Unlike fromConfiguration, this leaves the stored configuration unchanged, and it passes
        // the device's a() value where fromConfiguration passes a fixed true.
        inner.info.update(device.g(), device.f(), device.d(), device.b(), device.e(), device.a());
        return inner;
    }


    public boolean matches(@Nullable InnerNearbyDevice deviceInfo) {
        return true;
    }

    /**
     * 表示InnerNearbyDevice的设备类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {

    }
}
