package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's connection configuration, with the shipped short accessors: a the
 * kind (5 names a device), h the device name, g its type, d its address, e its model, f its id.
 */
public class NearbyConfiguration {
    private final int kind;
    private final String name;
    private final int type;
    private final String address;
    private final String model;
    private final String id;

    public NearbyConfiguration(int kind, String name, int type, String address, String model, String id, int channelId) {
        this.kind = kind;
        this.name = name;
        this.type = type;
        this.address = address;
        this.model = model;
        this.id = id;
    }

    public int a() {
        return kind;
    }

    public String h() {
        return name;
    }

    public int g() {
        return type;
    }

    public String d() {
        return address;
    }

    public String e() {
        return model;
    }

    public String f() {
        return id;
    }
}
