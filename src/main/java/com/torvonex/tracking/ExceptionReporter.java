/*
 * Handles a throwable by always sending it to Crashlytics. When the debug flag is set, it also
 * logs a marker line, prints the stack trace and shows a long Toast.
 */
package com.torvonex.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prirovik.util.Logger;

public class ExceptionReporter implements ExceptionHandler {

    private Context context;

    public ExceptionReporter(Context context) {
        this.context = context;
    }

    @Override
    public void handleException(Throwable throwable, boolean debug) {
        if (debug) {
            Logger.log("FabricExceptionHandler", "Exception is printed only in debug mode." +
                    "----------------------------");
            ThrowableExtension.printStackTrace(throwable);
            // A null context only skips the Toast; the logging and the Crashlytics report still
            // happen.
            if (context != null) {
                // Posting to the main looper shows the Toast from the main thread, whatever thread
                // calls this method.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context.getApplicationContext(), "exception thrown, " +
                                "please get details from ZenLogger.", Toast.LENGTH_LONG).show();
                    }
                });

            }
        }

        // fabric.
        Crashlytics.getInstance().core.logException(throwable);
    }
}
