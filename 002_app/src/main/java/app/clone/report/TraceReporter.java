/*
 * Builds count reports for transfer traces and sends them, alongside thin wrappers that forward
 * fixed event codes to HiAnalyticsReporter.reportEvent. createReport turns a completed count and a
 * success count into a ParamBuilder with TYPE, SUC, CPLD, FAIL and ERR fields. The sending methods
 * then put a TYPE and choose an event code of their own. reportSubmitMediaInfo does this only for
 * photo and video progress modules.
 */
package app.clone.report;

import android.content.Context;

import com.huawei.android.common.model.ProgressModule;

import app.log.Logger2;

public class TraceReporter {
    /**
     * SUC is capped at CPLD and FAIL is floored at 0, e.g. cpld 10 and suc 7 give SUC 7 and FAIL
     * 3, while cpld 5 and suc 8 give SUC 5 and FAIL 0. ERR is always "0".
     */
    public static ParamBuilder createReport(int cpld, int suc) {
        ParamBuilder report = new ParamBuilder();
        report.put("TYPE", String.valueOf(507)).put("SUC", String.valueOf(cpld > suc ? suc : cpld)).put("CPLD", String.valueOf(cpld));
        int fail = cpld - suc;
        if (fail <= 0) {
            fail = 0;
        }
        report.put("FAIL", String.valueOf(fail)).put("ERR", "0");
        return report;
    }

    public static void reportAppNum(Context context, int cpld, int suc) {
        ParamBuilder report = createReport(cpld, suc).put("TYPE", String.valueOf(507));
        report.send(context, 121);
        Logger2.info("BITraceDataUtil", "report app num : ", report.toJson());
    }

    public static void reportEvent119(Context context, String param) {
        HiAnalyticsReporter.reportEvent(context, 119, param);
    }

    public static void reportEvent117(Context context2, String param2) {
        HiAnalyticsReporter.reportEvent(context2, 117, param2);
    }

    public static void reportEvent120(Context context, String param) {
        HiAnalyticsReporter.reportEvent(context, 120, param);
    }

    /**
     * Puts TYPE a second time, as 508, after createReport has put 507, and sends under event code
     * 130.
     */
    public static void reportMoreNum(Context context, int cpld, int suc) {
        ParamBuilder report = createReport(cpld, suc).put("TYPE", String.valueOf(508));
        report.send(context, 130);
        Logger2.info("BITraceDataUtil", "report more num : ", report.toJson());
    }

    public static void reportEvent124(Context context, String param) {
        HiAnalyticsReporter.reportEvent(context, 124, param);
    }

    public static void reportEvent123(Context context, String param) {
        HiAnalyticsReporter.reportEvent(context, 123, param);
    }

    public static void reportEvent118(Context context2, String param2) {
        HiAnalyticsReporter.reportEvent(context2, 118, param2);
    }

    public static void reportEvent125(Context context, String param) {
        HiAnalyticsReporter.reportEvent(context, 125, param);
    }

    /**
     * A null context or module sends nothing. The logic name is matched first by hash code and
     * then confirmed with equals, so a hash collision alone does not count. "photo" sends TYPE 503
     * under code 123, "video" sends TYPE 505 under code 125, and any other name sends nothing.
     */
    public static void reportSubmitMediaInfo(Context context, ProgressModule module) {
        if (context != null) {
            if (module != null) {
                ParamBuilder report = createReport(module.getCompleted(), module.getSuccess());
                String logicName = module.getLogicName();
                char c = 65535;
                int hashCode = logicName.hashCode();
                if (hashCode != 106642994) {
                    if (hashCode == 112202875 && logicName.equals("video")) {
                        c = 1;
                    }
                } else if (logicName.equals("photo")) {
                    c = 0;
                }
                if (c == 0) {
                    report.put("TYPE", String.valueOf(503));
                    report.send(context, 123);
                    Logger2.info("BITraceDataUtil", "report submit media info : ", report.toJson());
                } else if (c == 1) {
                    report.put("TYPE", String.valueOf(505));
                    report.send(context, 125);
                    Logger2.info("BITraceDataUtil", "report submit media info : ", report.toJson());
                }
            }
        }
    }
}
