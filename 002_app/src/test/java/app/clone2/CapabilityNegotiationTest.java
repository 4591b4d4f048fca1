/*
 * Checks how the capacity JSON from the two phones becomes shared transfer flags and per-module
 * permission checks. Each CapacityInfo is parsed from a JSON string. DataCache combines the old
 * and new phone's values, and PermissionUtils uses the permissions a phone reports as ungranted to
 * decide whether a module may proceed.
 */
package app.clone2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.PermissionUtils;

/**
 * What both phones report in their capacity messages decides the transfer flags they share.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityNegotiationTest {
    /**
     * Keys missing from the JSON are left at CapacityInfo's defaults, so "{}" gives a phone that
     * reports nothing.
     */
    private static CapacityInfo peer(String json) {
        CapacityInfo info = new CapacityInfo();
        info.parseJsonContent(json);
        return info;
    }

    @Test
    public void sharedFlagNeedsBothPhones() {
        // A fresh DataCache keeps this test away from the singleton used by the second test.
        DataCache cache = new DataCache();
        cache.setOldPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportDataDataTrans\":true}"));
        cache.setNewPhoneCapacity(peer("{\"SupportOffScreen\":false,\"SupportHidiskService\":true,\"SupportDFTP\":true}"));
        // The old phone reports true but the new phone reports false, so the shared flag is false.
        assertFalse(cache.isBothSupportOffScreen());
        // The new phone's hidisk service stands in for its data transfer...
        assertTrue(cache.isDataTransferSupported());
        // ...but then the old phone must take hidisk DFTP too.
        assertFalse(cache.isHidiskCompatible());

        // Adding SupportHidiskDFTP on the old phone and turning off-screen on for the new phone
        // makes both shared checks pass.
        cache.setOldPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportDataDataTrans\":true,\"SupportHidiskDFTP\":true}"));
        cache.setNewPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportHidiskService\":true,\"SupportDFTP\":true}"));
        assertTrue(cache.isBothSupportOffScreen());
        assertTrue(cache.isHidiskCompatible());
    }

    @Test
    public void moduleWaitsForThePermissionAPhoneReportsUngranted() {
        // This test uses the singleton DataCache, so its values stay set for any later test that
        // reads it.
        DataCache.getInstance().setOldPhoneCapacity(peer("{}"));
        DataCache.getInstance().setNewPhoneCapacity(peer("{\"ungrantedPermissions\":[\"android.permission.READ_CONTACTS\"]}"));
        // Module 500 waits while the new phone reports READ_CONTACTS as ungranted. Passing true as
        // the second argument makes the same check pass.
        assertFalse(PermissionUtils.isPermissionGranted(500, false));
        assertTrue(PermissionUtils.isPermissionGranted(500, true));
        // Module 507 passes even with that permission ungranted.
        assertTrue(PermissionUtils.isPermissionGranted(507, false));
        // pictures need none of the permissions that a phone reports
        assertTrue(PermissionUtils.isPermissionGranted(503, false));
    }
}
