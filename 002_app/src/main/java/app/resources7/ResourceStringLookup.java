/*
 * Looks up string values in app resources by a hashed key. It returns the given default when the
 * key can't be hashed, when packageName has no matching string resource, or when the string fails
 * to load.
 */
package app.resources7;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceStringLookup implements StringLookup {
    public final Context context;
    public final String packageName;

    public ResourceStringLookup(Context context, String str) {
        this.context = context;
        this.packageName = str;
    }

    // Resource name is "agc_" followed by the encoded SHA-256 of the key.
    private static String toResourceKey(String str) {
        // UTF-8 and SHA-256 are standard on the platform, so the empty result only guards the
        // checked exceptions.
        try {
            return "agc_" + ByteEncoder.encode(sha256(str.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException unused) {
            return "";
        }
    }

    @Override
    public String getStringOrDefault(String str, String str2) {
        String resourceKey = toResourceKey(str);
        if (TextUtils.isEmpty(resourceKey)) {
            return str2;
        }
        // getIdentifier returns 0 when packageName has no string resource of that name, so the
        // default is returned.
        int identifier = this.context.getResources().getIdentifier(resourceKey, "string", this.packageName);
        if (identifier == 0) {
            return str2;
        }
        try {
            return this.context.getResources().getString(identifier);
        } catch (Resources.NotFoundException unused) {
            return str2;
        }
    }

    /**
     * Gets a fresh MessageDigest on each call, so concurrent lookups share no digest state.
     */
    public static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
