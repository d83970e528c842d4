package lannomex.com.lannomex.utilis;

import android.content.Context;
import android.util.Log;

/**
 * Logs a crash, then hands it on to the handler that was installed before this one.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private String screen;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public UnCaughtException(Context context) {
        // Only the screen's name is kept, so the handler holds no activity.
        screen = context.getClass().getSimpleName();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("UnCaughtException", "Crash on thread " + thread.getName() + " (handler set by " + screen + ")", ex);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
