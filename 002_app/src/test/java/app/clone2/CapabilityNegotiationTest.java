package app.clone2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What both phones report in their capacity messages decides the transfer flags they share.
 */
@RunWith(RobolectricTestRunner.class)
public class CapabilityNegotiationTest {
    private static CapacityInfo peer(String json) {
        CapacityInfo info = new CapacityInfo();
        info.parseJsonContent(json);
        return info;
    }

    @Test
    public void sharedFlagNeedsBothPhones() {
        DataCache cache = new DataCache();
        cache.setOldPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportDataDataTrans\":true}"));
        cache.setNewPhoneCapacity(peer("{\"SupportOffScreen\":false,\"SupportHidiskService\":true,\"SupportDFTP\":true}"));
        assertFalse(cache.isBothSupportOffScreen());
        // The new phone's hidisk service stands in for its data transfer...
        assertTrue(cache.isDataTransferSupported());
        // ...but then the old phone must take hidisk DFTP too.
        assertFalse(cache.isHidiskCompatible());

        cache.setOldPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportDataDataTrans\":true,\"SupportHidiskDFTP\":true}"));
        cache.setNewPhoneCapacity(peer("{\"SupportOffScreen\":true,\"SupportHidiskService\":true,\"SupportDFTP\":true}"));
        assertTrue(cache.isBothSupportOffScreen());
        assertTrue(cache.isHidiskCompatible());
    }
}
