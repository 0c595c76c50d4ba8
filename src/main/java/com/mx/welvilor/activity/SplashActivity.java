/*
 * Shows the splash layout for one second, then opens MainActivity and finishes. The delay is a
 * message on SplashHandler, which reaches the activity through a weak reference, and onDestroy
 * removes the message if it is still pending.
 */
package com.mx.welvilor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.mx.welvilor.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    private static final int MSG_MOVE_TO_MAIN = 1;

    private SplashHandler handler = new SplashHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.sendEmptyMessageDelayed(MSG_MOVE_TO_MAIN, 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the second is up opens nothing.
        handler.removeMessages(MSG_MOVE_TO_MAIN);
        super.onDestroy();
    }

    void handleSplashMessage(Message msg) {
        switch (msg.what) {
            case MSG_MOVE_TO_MAIN:
                MainActivity.start(this);
                // finish removes the splash so Back from the main screen does not return to it.
                finish();
                break;
        }
    }

    static class SplashHandler extends Handler {

        /**
         * Weak, so the queued message does not keep the activity from being collected.
         */
        WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleSplashMessage(msg);
            }
        }
    }
}
