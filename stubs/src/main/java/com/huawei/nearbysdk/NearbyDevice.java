package com.huawei.nearbysdk;

/**
 * Stand-in for the nearby SDK's device, with the shipped short accessors: d the summary (key), h
 * the name, g the type, e the address, c the model, f the id, b whether it is available.
 */
public class NearbyDevice {
    private final String summary;
    private final String name;
    private final String model;
    private final String address;
    private final boolean available;
    private final String id;
    private final int type;

    /** The form of the older client: the peer profile after the business fields. */
    public NearbyDevice(String summary, String deviceName, String deviceModel, String deviceAddress, int businessId,
            c_2.a_2 businessType, boolean available, String status, boolean trusted, String name, String address,
            int type, String model, String id, String extra, int flags) {
        this.summary = summary;
        this.name = name;
        this.model = model;
        this.address = address;
        this.available = available;
        this.id = id;
        this.type = type;
    }

    /** The form of the newer client: the summary, name, model and address, then status and capabilities. */
    public NearbyDevice(String summary, String name, String model, String address, int businessId,
            SecurityUtil.BusinessType businessType, boolean available, int status, long timestamp, int cap0,
            int cap1, int cap2, int cap3, int cap4, int cap5, int cap6) {
        this.summary = summary;
        this.name = name;
        this.model = model;
        this.address = address;
        this.available = available;
        this.id = summary;
        this.type = cap0;
    }

    public String getSummary() {
        return summary;
    }

    public boolean b() {
        return available;
    }

    public String c() {
        return model;
    }

    public String d() {
        return summary;
    }

    public String e() {
        return address;
    }

    public String f() {
        return id;
    }

    public int g() {
        return type;
    }

    public String h() {
        return name;
    }
}
