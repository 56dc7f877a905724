/*
 * Keeps whatever default handler is installed when the object is built, and on an uncaught
 * exception writes one error log entry with the thread's name and the stack trace before passing
 * the same thread and throwable to that kept handler.
 */
package com.lanvara.lordvishnumantra;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the default handler that
 * was in place when this one was created, so the process ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // Read once, at construction, so the chain points to the default that was set at that
        // moment; it is null if none was set.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        // With no earlier handler the exception is only logged and the call returns.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
