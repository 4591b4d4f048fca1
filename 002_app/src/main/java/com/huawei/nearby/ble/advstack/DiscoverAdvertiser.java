/*
 * Builds and maintains a connectable BLE discovery advertisement whose payload reflects registered
 * primary and secondary services plus static device state shared by all instances. The service add
 * and remove methods change two maps of service type to service ids, then rebuild the advertising
 * data and scan response through assembleAndCheck. The rebuilt data either updates a running
 * advertisement or starts a new one. The static setters for contact, AP MAC, abilities and 5G
 * support only change what the next assembly produces, and the contact and AP MAC fields are read
 * together under a shared lock. Advertising stops once both maps are empty, and failures hand the
 * services back to AdvStackManager.
 */
package com.huawei.nearby.ble.advstack;

import android.bluetooth.le.AdvertiseCallback;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.SparseArray;

import com.huawei.nearby.ble.BleUtil;
import com.huawei.nearby.ble.device.AdvDataBuilder;
import com.huawei.nearby.utils.CryptoUtil;
import com.huawei.nearby.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DiscoverAdvertiser extends BleAdvertiser {
    private static final String TAG = "DiscoverAdvertiser";
    /**
     * Shared by all instances; when true, assembleFlags sets the top bit of the second flag byte.
     */
    private static boolean supports5G = false;
    private static boolean contactChanged = false;
    /**
     * Written together with contactName and contactChanged under lock by setContact and
     * clearContact, so assembleAndCheck always sees a matching id, name and flag.
     */
    private static byte[] contactId = null;
    private static String contactName = null;
    /**
     * Holds the encrypted address produced by setApMacAddress, not the raw MAC; null means no AP
     * MAC field is added.
     */
    private static byte[] apMacAddress = null;
    private static final Object lock = new Object();
    /**
     * Ability payloads keyed by id; assembleAndCheck uses only the entry whose key equals
     * getSoleSecondaryId.
     */
    private static SparseArray<byte[]> abilities = new SparseArray(3);
    /**
     * Remembers whether the last assembly put the AP MAC in the scan response, so
     * refreshApMacIfNeeded can detect a change in that decision.
     */
    private boolean apMacIncluded = false;
    /**
     * Maps a service type to its set of service ids; the bitmap encodes both the types and the
     * ids.
     */
    private final Map<Integer, Set<Integer>> primaryServices = new ArrayMap();
    private final Map<Integer, Set<Integer>> secondaryServices = new ArrayMap();

    DiscoverAdvertiser() {
        setConnectable(true);
    }

    /**
     * Sends nothing when assembleAndCheck reports an oversized payload, so the previous
     * advertisement stays as it was.
     */
    private synchronized void assembleAndSend() {
        Logger.debug(TAG, "assembleAndSend");
        if (assembleAndCheck()) {
            if (isAdvertising()) { //Update adv data
                updateAdvertiseData();
            } else { //Start advertising
                startAdvertising();
            }
        }
    }

    /**
     * Rebuilds advData and scanResponseData from the current services and shared state, then
     * returns false if either exceeds its size limit.
     */
    private boolean assembleAndCheck() {
        byte[] flagsData = assembleFlags();
        byte[] bitmapData = assembleServiceBitmap();
        byte[] deviceId = encodeField(AdvertiseDataType.DeviceId,
                AdvDataBuilder.getInstance().getSummary());
        byte[] ability = abilities.get(getSoleSecondaryId());
        byte[] apMacData = null;
        boolean changed;
        String name;
        byte[] id;
        boolean includeApMac;
        // Takes a snapshot under lock so that a concurrent setContact or clearContact cannot mix
        // an old id with a new name.
        synchronized(lock) {
            changed = contactChanged;
            name = contactName;
            id = contactId;
            includeApMac = hasSecondary2() && apMacAddress != null;
            apMacIncluded = includeApMac;
            if (includeApMac) {
                apMacData = encodeField(AdvertiseDataType.ApMacAddr, apMacAddress);
            }
        }
        advData = concatBytes(flagsTypeData, flagsData, bitmapData);
        // A pending contact takes the slot after the bitmap; any ability then goes to the scan
        // response instead.
        if (changed) {
            byte[] contactInfo = encodeField(AdvertiseDataType.HwContactID, id);
            advData = concatBytes(advData, contactInfo, deviceId);
        } else if (ability != null) {
            byte[] scoutInfo = encodeField(AdvertiseDataType.Ability, ability);
            // For example, a 9-byte device id field plus a 6-byte ability field totals 15, so both
            // fit in advData; at 16 the ability moves to the scan response.
            if (deviceId.length + scoutInfo.length <= 15) {
                advData = concatBytes(advData, deviceId, scoutInfo);
                // Cleared so the scan response below does not repeat an ability already placed in
                // advData.
                ability = null;
            } else {
                advData = concatBytes(advData, deviceId);
            }
        } else {
            advData = concatBytes(advData, deviceId);
        }
        String btName = AdvDataBuilder.getInstance().getBtName();
        try {
            scanRespTypeData = scanRespTypeData;
            scanResponseData = scanRespTypeData;
            if (ability != null) {
                byte[] scoutInfo = encodeField(AdvertiseDataType.Ability, ability);
                scanResponseData = concatBytes(scanResponseData, scoutInfo);
            }
            if (includeApMac) {
                scanResponseData = concatBytes(scanResponseData, apMacData);
            }
            // Names get whatever remains of the 27-byte scan response budget after ability and AP
            // MAC fields.
            int nameLeft = 27 - scanResponseData.length;
            scanResponseData = concatBytes(scanResponseData, assembleNames(name, btName, nameLeft));
        } catch (Exception e) {
            Logger.error(TAG, "Exception assemble advertise" + e.getLocalizedMessage());
        }
        boolean ready = true;
        // Both limits are checked only after assembly; a false result makes every caller skip
        // sending.
        if (advData.length > 24) {
            ready = false;
            Logger.error(TAG, "adv length" + advData.length + " out of limit:" +
                    BleUtil.toHexString(advData));
        } else if (scanResponseData.length > 27) {
            ready = false;
            Logger.error(TAG, "scan resp length" + scanResponseData.length + " out of limit:" +
                    BleUtil.toHexString(scanResponseData));
        }
        return ready;
    }

    static void setAbility(int type, byte[] ability) {
        // Storing null for a type makes later lookups return null, which assembly treats as having
        // no ability.
        abilities.put(type, ability);
    }

    /**
     * A null argument clears the address, and 6-byte input is encrypted with the device summary as
     * key. Any other length is ignored, as is a missing summary or a failed encryption, and in
     * those cases the previous value is kept.
     */
    static void setApMacAddress(byte[] macAddress) {
        if (macAddress == null) {
            apMacAddress = null;
        } else if (macAddress.length == 6) {
            try {
                byte[] summary = AdvDataBuilder.getInstance().getSummary();
                if (summary == null) {
                    Logger.error(TAG, "setApMac summary == null");
                } else {
                    apMacAddress = CryptoUtil.encrypt(macAddress, summary);
                }
            } catch (CryptoUtil.CryptoException e) {
                Logger.error(TAG, "error in encrypting ApMacAddr" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Accepts only a 7-byte id and stores it only if the id or name differs from the current one.
     * Returns true when stored, which also raises contactChanged so the next assembly advertises
     * the contact id.
     */
    static boolean setContact(byte[] id, String name) {
        boolean changed = false;
        if (id != null && id.length == 7) {
            if (!(Arrays.equals(id, contactId))) {
                changed = true;
            } else if (!(BleUtil.equalsName(name, contactName))) {
                changed = true;
            }
            if (changed) {
                synchronized(lock) {
                    contactId = id;
                    contactName = name;
                    contactChanged = true;
                }
                return changed;
            }
            return changed;
        }
        return changed;
    }

    /**
     * Drops trailing code points one at a time until the UTF-8 encoding is at most len bytes, so a
     * multi-byte character is never split. Returns an empty array for a non-positive len or a null
     * string.
     */
    private byte[] truncateUtf8(int len, String str) throws UnsupportedEncodingException {
        byte[] bytes;
        if (len <= 0 || str == null) {
            bytes = new byte[0];
        } else {
            int count = str.codePointCount(0, str.length());
            while (true) {
                bytes = str.getBytes("UTF-8");
                if (bytes.length <= len) {
                    break;
                }
                int last = str.offsetByCodePoints(0, count);
                str = str.substring(0, last);
                count--;
            }
            bytes = str.getBytes("UTF-8");
            Logger.debug(TAG, "getStringMaxLenBytes maxLen:" + len + ", actual:" + bytes.length);
        }
        return bytes;
    }

    /**
     * Splits the name budget, less two bytes, between the nickname and the Bluetooth name. For
     * example, with maxLength 20, len is 18 and half is 9. Nick 12 and bt 5 fit whole; nick 12 and
     * bt 10 are each cut to 9; nick 15 and bt 6 keep bt and cut nick to 12; nick 5 and bt 20 keep
     * nick and cut bt to 13.
     */
    private byte[] assembleNames(String nickName, String btName, int maxLength) throws UnsupportedEncodingException {
        byte[] names;
        int len = maxLength - 2;
        int halfLength = len / 2;
        // With no nickname, the whole budget goes to the Bluetooth name.
        if (nickName == null) {
            names = encodeField(AdvertiseDataType.BtName, truncateUtf8(len + 1, btName));
        } else if (btName == null) {
            Logger.error(TAG, "btName == null");
            names = new byte[0];
        } else {
            byte[] nickNameData;
            byte[] btNameData;
            int nickNameLength = nickName.getBytes("UTF-8").length;
            int btNameLength = btName.getBytes("UTF-8").length;
            if (nickNameLength + btNameLength <= len) {
                nickNameData = encodeField(AdvertiseDataType.NickName,
                                           nickName.getBytes("UTF-8"));
                btNameData = encodeField(AdvertiseDataType.BtName,
                                         btName.getBytes("UTF-8"));
            } else {
                if (nickNameLength > halfLength) {
                    if (btNameLength > halfLength) {
                        Logger.debug(TAG, "Cut btName lenth:"+btNameLength+
                                                "and nickName lenth:"+nickNameLength);
                        nickNameData = encodeField(AdvertiseDataType.NickName,
                                                   truncateUtf8(halfLength, nickName));
                        btNameData = encodeField(AdvertiseDataType.BtName,
                                                 truncateUtf8(halfLength, btName));
                    } else {
                        Logger.debug(TAG, "Cut nickName lenth:"+nickNameLength);
                        nickNameData = encodeField(AdvertiseDataType.NickName,
                                                   truncateUtf8(len - btNameLength, nickName));
                        btNameData = encodeField(AdvertiseDataType.BtName,
                                                 btName.getBytes("UTF-8"));
                    }
                } else {
                    Logger.debug(TAG, "Cut btName lenth:" + btNameLength+
                                            "  to:" + (len - nickNameLength));
                    nickNameData = encodeField(AdvertiseDataType.NickName,
                                               nickName.getBytes("UTF-8"));
                    btNameData = encodeField(AdvertiseDataType.BtName,
                                             truncateUtf8(len - nickNameLength, btName));
                }
            }
            names = concatBytes(nickNameData, btNameData);
        }
        return names;
    }

    static void setSupport5G(boolean support) {
        Logger.debug(TAG, "set this device support5G: " + support);
        supports5G = support;
    }

    /**
     * Returns true only when a contact was pending, after resetting it so later assemblies stop
     * advertising the contact id.
     */
    static boolean clearContact() {
        boolean clear = false;
        synchronized(lock) {
            if (contactChanged) {
                contactChanged = false;
                contactId = null;
                contactName = null;
                clear = true;
            }
            return clear;
        }
    }

    /**
     * Stops advertising once no service of either kind remains; otherwise reassembles with the
     * reduced set.
     */
    private void resumeIfNeeded() {
        Logger.debug(TAG, "resumeIfNeed");
        if (primaryServices.isEmpty() && secondaryServices.isEmpty()) {
            stopAdvertising();
        } else {
            assembleAndSend();
        }
    }

    private byte[] assembleFlags() {
        byte[] flags = new byte[2];
        // The first flag byte is set the same way on every assembly; only the second depends on
        // supports5G.
        flags[0] = (byte)(flags[0] | 0x20);
        Logger.debug(TAG,"assembleFlags support5G:" + supports5G);
        if (supports5G) {
            flags[1] = (byte)(flags[1] | 0x80);
        }
        return flags;
    }

    /**
     * Byte 0 holds primary ids and bytes 1 and 2 hold primary types, with bytes 3 to 5 following
     * the same layout for secondaries. Id n sets bit n-1 of its byte. Type 3 sets 0x04 in byte 2,
     * and type 10 sets bit 1 (0x02) in byte 1.
     */
    private synchronized byte[] assembleServiceBitmap() {
        byte[] bitmap = new byte[6];
        if (primaryServices != null) {
            for (Set s: primaryServices.values()) {
                for (Object key: s) {
                    if (((Integer)key) > 0) {
                        bitmap[0] |= 1 << ((Integer)key-1);
                    }
                }
            }
            for (Object key: primaryServices.keySet()) {
                if (((Integer)key) <= 8) {
                    bitmap[2] |= 1 << ((Integer)key-1);
                } else {
                    bitmap[1] |= 1 << ((Integer)key-8-1);
                }
            }
        }
        if (secondaryServices != null) {
            for (Set s: secondaryServices.values()) {
                for (Object key: s) {
                    if (((Integer)key) > 0) {
                        bitmap[3] |= 1 << ((Integer)key-1);
                    }
                }
            }
            for (Object key: secondaryServices.keySet()) {
                if (((Integer)key) <= 8) {
                    bitmap[5] |= 1 << ((Integer)key-1);
                } else {
                    bitmap[4] |= 1 << ((Integer)key-8-1);
                }
            }
        }
        return bitmap;
    }

    /**
     * Checks whether secondary type 2 is registered, which is the condition for the AP MAC field
     * to be added to the scan response.
     */
    private boolean hasSecondary2() {
        return secondaryServices.containsKey(2);
    }

    /**
     * Each add merges into the existing set for the type and then resends immediately.
     */
    synchronized void addService(int serviceType, int serviceData) {
        Set<Integer> typeIds = primaryServices.get(serviceType);
        if (typeIds == null) {
            typeIds = new HashSet();
            typeIds.add(serviceData);
            primaryServices.put(serviceType, typeIds);
        } else {
            typeIds.add(serviceData);
        }
        assembleAndSend();
    }

    synchronized void addSecondaryService(int serviceType, Integer serviceData) {
        Set<Integer> typeIds = secondaryServices.get(serviceType);
        if (typeIds == null) {
            typeIds = new HashSet();
            typeIds.add(serviceData);
            secondaryServices.put(serviceType, typeIds);
        } else {
            typeIds.add(serviceData);
        }
        assembleAndSend();
    }

    /**
     * When the type is new, the caller's set object itself is stored, so later merges and removals
     * change that set.
     */
    synchronized void addServices(int serviceType, Set<Integer> serviceIds) {
        Set<Integer> typeIds = primaryServices.get(serviceType);
        if (typeIds == null) {
            primaryServices.put(serviceType, serviceIds);
        } else {
            typeIds.addAll(serviceIds);
        }
        assembleAndSend();
    }

    /**
     * Merges both maps and then resends once, instead of once per entry.
     */
    synchronized void addAllServices(Map<Integer, Set<Integer>> primarys,
                                     Map<Integer, Set<Integer>> secondarys) {
        for (Map.Entry<Integer, Set<Integer>> entry : primarys.entrySet()) {
            int type = (Integer) entry.getKey();
            Set<Integer> typeNew = (Set) entry.getValue();
            Set<Integer> typeExisted = primaryServices.get(type);
            if (typeExisted == null) {
                primaryServices.put(type, typeNew);
            } else {
                typeExisted.addAll(typeNew);
            }
        }
        for (Map.Entry<Integer, Set<Integer>> entry : secondarys.entrySet()) {
            int type = (Integer) entry.getKey();
            Set<Integer> typeNew = (Set) entry.getValue();
            Set<Integer> typeExisted = secondaryServices.get(type);
            if (typeExisted == null) {
                secondaryServices.put(type, typeNew);
            } else {
                typeExisted.addAll(typeNew);
            }
        }
        assembleAndSend();
    }

    @Override
    public void onAdvertisingFailed(int reasonCode) {
        super.onAdvertisingFailed(reasonCode);
        // ALREADY_STARTED is ignored and services are kept. Other failures hand the services to
        // AdvStackManager: too-many-advertisers and internal-error remove them, while any other
        // failure updates them. The local maps are then emptied.
        if (reasonCode != AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED) {
            if (reasonCode == AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS ||
                    reasonCode == AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR) {
                AdvStackManager.getInstance().removeServices(primaryServices, secondaryServices);
            } else {
                AdvStackManager.getInstance().updateServices(primaryServices, secondaryServices);
            }
            primaryServices.clear();
            secondaryServices.clear();
        }
    }

    synchronized void removeSecondaryService(int serviceType, Integer serviceData) {
        Set<Integer> typeIds = secondaryServices.get(serviceType);
        // Reassembles only if the id was actually present, and drops the type entirely once its
        // last id is removed.
        if (typeIds != null && typeIds.remove(serviceData)) {
            if (typeIds.isEmpty()) {
                secondaryServices.remove(serviceType);
            }
            resumeIfNeeded();
        }
    }

    synchronized void removePrimaryService(int serviceType) {
        if (primaryServices.remove(serviceType) != null) {
            resumeIfNeeded();
        }
    }

    synchronized void removeSecondaryType(int type) {
        Set<Integer> sevices = secondaryServices.remove(type);
        if (sevices != null) {
            resumeIfNeeded();
        }
    }

    /**
     * Only empties the maps; it neither stops advertising nor rebuilds the payload.
     */
    synchronized void clearServices() {
        primaryServices.clear();
        secondaryServices.clear();
    }

    /**
     * Restarts advertising asynchronously, first disabling and then enabling it, only when it is
     * running and some service is registered.
     */
    synchronized void reopenIfConnected() {
        if (isAdvertising() && (!primaryServices.isEmpty() ||
                                                 !(secondaryServices.isEmpty()))) {
            Logger.info(TAG, "doing reopen because connected");
            enableAdvertisingAsync(false);
            enableAdvertisingAsync(true);
        }
    }

    synchronized void refreshApMacIfNeeded() {
        if (isAdvertising()) {
            boolean yes = (apMacIncluded && apMacAddress == null);
            // Rebuilds only when the AP MAC decision would change: it was included but is now
            // cleared, or it was absent but an address exists and secondary type 2 is registered.
            if (yes || (!apMacIncluded && apMacAddress != null && hasSecondary2())) {
                if (assembleAndCheck()) {
                    updateAdvertiseData();
                }
            }
        }
    }

    /**
     * Rebuilds the payload for a running advertisement after shared state such as contact or
     * abilities changes; it does nothing when not advertising.
     */
    synchronized void refreshAdvertisement() {
        if (isAdvertising()) {
            if (assembleAndCheck()) {
                updateAdvertiseData();
            }
        }
    }

    /**
     * Unions the ids of all secondary types and returns the single id if exactly one distinct id
     * exists, otherwise 0. For example, {2:{5}, 3:{5}} gives 5 and {2:{5,6}} gives 0.
     */
    int getSoleSecondaryId() {
        ArraySet<Integer> ids = new ArraySet(3);
        synchronized(this) {
            for (Set<Integer> secIds : secondaryServices.values()) {
                ids.addAll(secIds);
            }
        }
        if (ids.size() == 1) {
            return ids.valueAt(0);
        }
        return 0;
    }
}
