/*
 * Gives a module an integer weight, chosen by a weight type from one of three tables, with 50 as
 * the default. All three tables hold the same two entries: sms at 100 and chatSms at 99.
 */
package app.backup.util;

import java.util.HashMap;
import java.util.Map;

public class ModuleWeightUtil {
    public static Map<String, Integer> WEIGHTS_1 = new HashMap(2);
    public static Map<String, Integer> WEIGHTS_2 = new HashMap(2);
    public static Map<String, Integer> WEIGHTS_3 = new HashMap(2);

    static {
        WEIGHTS_1.put("sms", Integer.valueOf(100));
        WEIGHTS_1.put("chatSms", Integer.valueOf(99));
        WEIGHTS_2.put("sms", Integer.valueOf(100));
        WEIGHTS_2.put("chatSms", Integer.valueOf(99));
        WEIGHTS_3.put("sms", Integer.valueOf(100));
        WEIGHTS_3.put("chatSms", Integer.valueOf(99));
    }

    /**
     * Types 1 to 3 select a table. Any other type returns 50 before any lookup, and a name absent
     * from the chosen table also gets 50. For example, getWeight(2, "sms") returns 100 and
     * getWeight(4, "sms") returns 50.
     */
    public static int getWeight(int weightType, String logicName) {
        Integer integer;
        switch (weightType) {
            case 1:
                integer = (Integer) WEIGHTS_1.get(logicName);
                break;
            case 2:
                integer = (Integer) WEIGHTS_2.get(logicName);
                break;
            case 3:
                integer = (Integer) WEIGHTS_3.get(logicName);
                break;
            default:
                return 50;
        }
        if (integer != null) {
            return integer.intValue();
        }
        return 50;
    }
}
