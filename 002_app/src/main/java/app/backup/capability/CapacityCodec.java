/*
 * Contract for capability objects that are filled from a Bundle and written to and read from JSON.
 */
package app.backup.capability;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public interface CapacityCodec {
    void toJson(JSONObject out) throws JSONException;
    void fromJson(JSONObject in) throws JSONException;
    void loadFromBundle(Bundle in, boolean isQr);
}
