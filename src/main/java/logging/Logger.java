package logging;

/**
 * The other version's second name for DebugLog.
 */
public final class Logger extends DebugLog {
}
