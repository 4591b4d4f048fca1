/*
 * Turns backup sizes and error codes into free-space thresholds and yes/no decisions for
 * transfers. calculateRequiredSpace picks a light or heavy formula, twice the size plus a fixed
 * allowance, by error code and may cap it at 1 GiB; the other methods compare sizes against a
 * fixed 2,000,000,000-byte margin or decide whether a split tar is needed.
 */
package app.util3;

import java.util.Arrays;
import java.util.List;

import app.log.Logger2;

public class StoragePolicyUtils {
    public static final List<Integer> EXCLUDED_ERROR_CODES = Arrays.asList(new Integer[]{502, 500, 501, 508, 521, 522});

    /**
     * 2 × space + 110 MiB (115,343,360 bytes); e.g. 100 MiB gives 310 MiB.
     */
    public static long calculateLightRequirement(long space) {
        long r = space * 2L;
        return 110L * 1024L * 1024L + r;
    }

    /**
     * Same shape with 410 MiB (429,916,160 bytes); 1 GiB gives 2,577,399,808 bytes.
     */
    public static long calculateHeavyRequirement(long space) {
        long r = space * 2L;
        return 410L * 1024L * 1024L + r;
    }

    public static long calculateRequiredSpace(int errorCode, long storeSpace, boolean capped) {
        long required;
        if (isEligibleErrorCode(errorCode)) {
            required = calculateHeavyRequirement(storeSpace);
        } else {
            required = calculateLightRequirement(storeSpace);
        }
        // 507 and 526 are not excluded, so they always use the heavy formula: 500 MiB gives 1,410
        // MiB, clamped to 1 GiB (1,073,741,824 bytes) when capped.
        if ((errorCode == 507 || errorCode == 526) && capped) {
            if (required > 1073741824L) {
                return 1073741824L;
            }
        }
        return required;
    }

    public static boolean isEligibleErrorCode(int errorCode) {
        return !EXCLUDED_ERROR_CODES.contains(errorCode);
    }

    public static long getSpaceWithSafetyMargin(long spaceNeeded) {
        // Decimal 2,000,000,000 bytes, not 2 GiB.
        return spaceNeeded + 2000000000L;
    }

    public static long getMinimumFreeSpace() {
        // 128 MiB + 786 MiB = 914 MiB, that is 958,398,464 bytes.
        return 128L * 1024L * 1024L + 786L * 1024L * 1024L;
    }

    public static boolean isNewPhoneStorageEnough(long selectedSpace, long availableSpace) {
        Logger2.infoValues("StoragePolicyUtils, [SplitTar]", "isNewPhoneStorageEnough, selectSize ", Logger2.formatSize(selectedSpace), ", newPhoneAvailableSize ", Logger2.formatSize(availableSpace));
        // Strictly greater: leaving exactly 2,000,000,000 bytes counts as not enough.
        return availableSpace - selectedSpace > 2000000000L;
    }

    public static boolean isSplitRequired(long totalSpace, long availableSpace) {
        // Above 4,000,000,000 bytes a split is always needed; otherwise only when the heavy
        // requirement exceeds free space, e.g. 1,000,000,000 needs 2,429,916,160.
        if (totalSpace > 4000000000L) {
            return true;
        }
        return calculateHeavyRequirement(totalSpace) > availableSpace;
    }

    public static boolean isSpaceEnough(long selectedSpace, long availableSpace) {
        return isNewPhoneStorageEnough(selectedSpace, availableSpace);
    }

    /**
     * The free space a transfer of the size needs: the size plus the safety margin.
     */
    public static long getNeedSpace(long size) {
        return getSpaceWithSafetyMargin(size);
    }

    public static long getMinNeedSize(long size) {
        return getSpaceWithSafetyMargin(size);
    }

    public static boolean shouldUseSplitTar(long totalSpace, long availableSpace) {
        return isSplitRequired(totalSpace, availableSpace);
    }
}
