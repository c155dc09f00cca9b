/*
 * Forwards trace and error logging calls unchanged to DebugLog and Logger, so callers of these
 * static helpers get the same entries those classes write.
 */
package debug;

import logging.DebugLog;
import logging.Logger;

/**
 * The direct input screen's name for the app's debug log (logging.DebugLog / logging.Logger).
 */
public final class Tracer {
    private Tracer() {
    }

    public static void enter() {
        DebugLog.trace();
    }

    public static void enterWith(Object value) {
        DebugLog.traceValue(value);
    }

    public static void enterWithArgs(Object[] values) {
        DebugLog.traceValues(values);
    }

    public static void logError(Exception e) {
        Logger.logError(e);
    }
}
