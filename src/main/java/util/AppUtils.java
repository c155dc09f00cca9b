/*
 * Static wrappers that pass straight to DebugLog and Logger, plus a null check.
 */
package util;

import logging.DebugLog;
import logging.Logger;

/**
 * The white list screen's name for the app's debug log (logging.DebugLog / logging.Logger), plus
 * Kotlin's checkNotNull.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static void trace() {
        DebugLog.trace();
    }

    public static void logException(Exception e) {
        Logger.logError(e);
    }

    public static void requireNonNull(Object value) {
        // A null value throws IllegalStateException with a fixed message, rather than
        // NullPointerException.
        if (value == null) {
            throw new IllegalStateException("Required value was null.");
        }
    }
}
