/*
 * Parses the supplicant file line by line with a small state machine: network is null outside a
 * block and a ContentValues while inside one. Every trimmed key=value line inside a block is
 * stored under its key as the raw text after the first '='.
 */
package com.huawei.b.a.d;

import android.content.ContentValues;

import com.huawei.b.a.c.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the saved networks, passwords included, from the supplicant's configuration file: one
 * ContentValues per network={...} block, holding each key=value line of it. A quoted ssid stays as
 * written (with its quotes, like WifiConfiguration.SSID); a hex ssid becomes "ENCODED_" + hex.
 */
public class WifiConfigReader {
    private static final String TAG = "WifiConfigReader";
    private static final String CONFIG_FILE = "/data/misc/wifi/wpa_supplicant.conf";

    /**
     * Null when the file can not be read.
     */
    public ContentValues[] readWifiConfigs() {
        ArrayList<ContentValues> networks = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8))) {
            ContentValues network = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                // A new block start drops any earlier block that had no closing brace.
                if (line.startsWith("network={")) {
                    network = new ContentValues();
                } else if (network != null && line.equals("}")) {
                    // Only a closed block is added; lines outside any block, such as global
                    // settings, never reach this branch or the next one.
                    networks.add(network);
                    network = null;
                } else if (network != null && line.indexOf('=') > 0) {
                    // The key must be non-empty; the value keeps every later '=', so a psk
                    // containing '=' stays whole.
                    String key = line.substring(0, line.indexOf('='));
                    String value = line.substring(line.indexOf('=') + 1);
                    if ("ssid".equals(key) && !value.startsWith("\"")) {
                        value = "ENCODED_" + value;
                    }
                    network.put(key, value);
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "read wifi config fail", e);
            return null;
        }
        // A readable file with no blocks gives an empty array, not null.
        return networks.toArray(new ContentValues[0]);
    }

    /**
     * The number of saved networks, or -1 when the file can not be read.
     */
    public int getCount() {
        ContentValues[] networks = readWifiConfigs();
        // Parses the whole file again on every call; -1 keeps an unreadable file apart from zero
        // networks.
        return networks == null ? -1 : networks.length;
    }
}
