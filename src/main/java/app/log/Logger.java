/*
 * Funnels all debug logging into one Timber.d call, so changing debug also changes what d and log
 * do.
 */
package app.log;

import timber.log.Timber;

/**
 * Static debug-log facade. Every method formats msg with args lazily and logs it through Timber at
 * debug level; d and log are other names for debug.
 */
public final class Logger {

    public static void debug(String msg, Object... args) {
        Timber.d(msg, args);
    }

    public static void d(String msg, Object... args) {
        debug(msg, args);
    }

    public static void log(String msg, Object... args) {
        debug(msg, args);
    }
}
