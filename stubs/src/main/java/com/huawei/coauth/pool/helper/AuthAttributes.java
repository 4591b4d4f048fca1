package com.huawei.coauth.pool.helper;

import android.os.Bundle;

import com.huawei.coauth.pool.types.AuthAttributeType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the collaborative authentication attributes: typed values written as a TLV buffer
 * (4-byte type, 4-byte length, value, big-endian), which a given transform turns into the message
 * data of a bundle, and read back from such a buffer.
 */
public class AuthAttributes {
    private final Map<Integer, byte[]> values = new LinkedHashMap<>();
    private final Transform transform;

    /** Turns the TLV buffer into the message data. */
    public interface Transform {
        byte[] apply(byte[] data);
    }

    private AuthAttributes(Transform transform) {
        this.transform = transform;
    }

    public static AuthAttributes create(Transform transform) {
        return new AuthAttributes(transform);
    }

    public static AuthAttributes fromTlvBuffer(byte[] buffer) {
        AuthAttributes attributes = new AuthAttributes(null);
        ByteBuffer in = ByteBuffer.wrap(buffer == null ? new byte[0] : buffer);
        while (in.remaining() >= 8) {
            int type = in.getInt();
            int length = in.getInt();
            if (length < 0 || length > in.remaining()) {
                break;
            }
            byte[] value = new byte[length];
            in.get(value);
            attributes.values.put(type, value);
        }
        return attributes;
    }

    public void setIntArrayValue(AuthAttributeType type, int[] value) {
        ByteBuffer out = ByteBuffer.allocate(4 * value.length);
        for (int item : value) {
            out.putInt(item);
        }
        values.put(type.getValue(), out.array());
    }

    public void setByteArrayValue(AuthAttributeType type, byte[] value) {
        values.put(type.getValue(), value.clone());
    }

    /** The int value of the type; 0 when absent. */
    public int getIntValue(AuthAttributeType type) {
        byte[] value = values.get(type.getValue());
        return value == null || value.length < 4 ? 0 : ByteBuffer.wrap(value).getInt();
    }

    /** A bundle whose "msgData" holds the transformed TLV buffer. */
    public Bundle setTlvtoBundle() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> entry : values.entrySet()) {
            out.write(ByteBuffer.allocate(8).putInt(entry.getKey()).putInt(entry.getValue().length).array(), 0, 8);
            out.write(entry.getValue(), 0, entry.getValue().length);
        }
        byte[] data = out.toByteArray();
        Bundle bundle = new Bundle();
        bundle.putByteArray("msgData", transform == null ? data : transform.apply(data));
        return bundle;
    }
}
