/*
 * Checks through KeyguardManager whether the device has a secure screen lock. When it does, it
 * finds which kind by mapping the stored password quality, read with the internal
 * LockPatternUtils, onto the four lock-type strings. hasPassword is the single check that every
 * alias and getKeyguardSecureState call. The 1/0 state it produces is what isKeyguardSecure and
 * isSecureTypeSupported decode. The lock-type string then drives getVerifyIntent, which picks a
 * Settings confirm screen, while createConfirmIntent asks KeyguardManager for its standard
 * confirm-credential screen instead.
 */
package app.util3;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;

import app.log.Logger2;

/**
 * The phone's screen lock: whether one is set, of which kind ("unlock_set_pin",
 * "unlock_set_password", "unlock_set_pattern", or "unlock_set_off" for none), and the system
 * screens that confirm it. Secure states travel between the phones as 1 (locked) or 0.
 */
public final class PasswordUtils {
    private static final String LOCK_PIN = "unlock_set_pin";

    private static final String LOCK_PASSWORD = "unlock_set_password";

    private static final String LOCK_PATTERN = "unlock_set_pattern";

    private static final String LOCK_OFF = "unlock_set_off";

    private static final String TAG = "PasswordUtils";

    private static final String SETTINGS = "com.android.settings";

    private PasswordUtils() {
    }

    public static KeyguardManager getKeyguardManager(Context context) {
        return context.getSystemService(KeyguardManager.class);
    }

    /**
     * A screen lock (PIN, pattern or password) is set.
     */
    public static boolean hasPassword(Context context) {
        KeyguardManager manager = getKeyguardManager(context);
        // A missing KeyguardManager counts as no lock; isDeviceSecure is true only for a PIN,
        // pattern or password, so a swipe lock gives false.
        return manager != null && manager.isDeviceSecure();
    }

    public static boolean hasLockPassword(Context context) {
        return hasPassword(context);
    }

    public static boolean isLockScreenSet(Context context) {
        return hasPassword(context);
    }

    public static boolean isLockSet(Context context) {
        return hasPassword(context);
    }

    public static int getKeyguardSecureState(Context context) {
        // Encodes the check as 1 for locked and 0 for no lock, the form isKeyguardSecure reads
        // back.
        return hasPassword(context) ? 1 : 0;
    }

    public static boolean isKeyguardSecure(int secureState) {
        // Only exactly 1 is secure; 0, a negative value or any other value such as 2 reads as
        // unlocked.
        return secureState == 1;
    }

    /**
     * Fast clone needs the other phone's screen to be locked.
     */
    public static boolean isSecureTypeSupported(int secureState) {
        return isKeyguardSecure(secureState);
    }

    /**
     * The kind of lock for a stored password quality of DevicePolicyManager.
     *
     * @param quality the quality
     * @return the lock type
     */
    public static String getLockType(int quality) {
        // Numeric and complex numeric both become a PIN, and the three text qualities become a
        // password; UNSPECIFIED and any other quality fall to unlock_set_off.
        switch (quality) {
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                return LOCK_PATTERN;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                return LOCK_PIN;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                return LOCK_PASSWORD;
            default:
                return LOCK_OFF;
        }
    }

    /**
     * The kind of the phone's lock. When the stored quality cannot be read, a set lock counts as
     * a password.
     *
     * @param context any context
     * @return the lock type
     */
    public static String getLockType(Context context) {
        if (!hasPassword(context)) {
            return LOCK_OFF;
        }
        try {
            // The quality is read for the user that owns this process, derived from its own uid,
            // so a secondary user or profile gets its own lock and not the owner's.
            int quality = new LockPatternUtils(context)
                    .getKeyguardStoredPasswordQuality(UserHandle.getUserId(Process.myUid()));
            String type = getLockType(quality);
            // hasPassword already said a lock is set, so a quality that maps to off is reported as
            // a password; a set lock therefore never comes back as unlock_set_off.
            return LOCK_OFF.equals(type) ? LOCK_PASSWORD : type;
        } catch (RuntimeException e) {
            Logger2.warn(TAG, "lock quality not readable");
            return LOCK_PASSWORD;
        }
    }

    public static String getScreenLockType(Context context) {
        return getLockType(context);
    }

    /**
     * The settings screen that confirms a lock of the type; null for no lock.
     *
     * @param lockType the lock type
     * @param isPOrLater the screens moved to a password package in Android P
     * @return the intent, or null
     */
    public static Intent getVerifyIntent(String lockType, boolean isPOrLater) {
        String screen;
        // A PIN and a password share one confirm screen; only a pattern has its own.
        if (LOCK_PIN.equals(lockType) || LOCK_PASSWORD.equals(lockType)) {
            screen = "ConfirmLockPassword";
        } else if (LOCK_PATTERN.equals(lockType)) {
            screen = "ConfirmLockPattern";
        } else {
            // unlock_set_off, null or any unknown string gives no screen.
            return null;
        }
        // For a pattern the class is com.android.settings.password.ConfirmLockPattern when
        // isPOrLater is true and com.android.settings.ConfirmLockPattern otherwise; the package
        // stays com.android.settings either way.
        return new Intent().setClassName(SETTINGS, SETTINGS + (isPOrLater ? ".password." : ".") + screen);
    }

    /**
     * The system's confirm-credential screen; null when no lock is set.
     *
     * @param manager the keyguard manager
     * @param isEmuiStyle the vendor style, which shows no title of its own
     * @return the intent, or null
     */
    public static Intent createConfirmIntent(KeyguardManager manager, boolean isEmuiStyle) {
        if (manager == null) {
            return null;
        }
        // A null title and description let the system show its default texts; KeyguardManager
        // itself returns null when no secure lock is set.
        return manager.createConfirmDeviceCredentialIntent(null, null);
    }
}
