/*
 * Caches in static fields the user id that UserIdUtils gives for the BackupServiceContext context;
 * the first getTwinUserId call looks it up and later calls reuse it until reset clears the flag.
 */
package app.json2;

import android.content.Context;

import app.context.BackupServiceContext;
import app.log.Logger2;
import app.user.UserIdUtils;

public class TwinUserUtil {
    public static int twinUserId = -1;
    public static boolean sInitialized = false;

    /**
     * 获取分身用户id
     *
     * @return 分身用户id，如没有分身则返回-1
     */
    public static int getTwinUserId() {
        if (!sInitialized) {
            Context context = BackupServiceContext.getContext();
            // The flag is set even when the lookup yields -1, so -1 is cached as well.
            sInitialized = true;
            twinUserId = UserIdUtils.getUserId(context);
            if (twinUserId != -1) {
                Logger2.i("TwinUserUtil", "twin user id is: ", twinUserId);
            }
        }
        return twinUserId;
    }
    /**
     * 重置
     */
    public static void reset() {
        sInitialized = false;
    }

}
