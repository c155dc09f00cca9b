/*
 * Static trace and error helpers that pass their arguments unchanged to the matching AppUtils log
 * calls. Logger subclasses it, so calls made through Logger reach these same methods.
 */
package logging;

import com.zenvetra.AppUtils;

/**
 * Caller-tagged trace logging of the other version; hands on to the first version's AppUtils log
 * helpers. Logger is the same thing under another name.
 */
public class DebugLog {

    public static void trace() {
        AppUtils.logCaller();
    }

    public static void traceValue(Object value) {
        AppUtils.logValue(value);
    }

    public static void traceValues(Object[] values) {
        AppUtils.logValues(values);
    }

    public static void logError(Throwable e) {
        AppUtils.logError(e);
    }
}
