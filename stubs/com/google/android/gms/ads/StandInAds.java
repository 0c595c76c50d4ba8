// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the request rules that
// its ad loaders share. An answer comes on the main looper: an empty unit id fails as an invalid
// request, an offline device with a network error; otherwise the request is filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class StandInAds {
    public interface Answer {
        void filled();

        void failed(int errorCode);
    }

    public static void answer(Context context, final String unitId, final Answer answer) {
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    answer.failed(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (!online) {
                    answer.failed(AdRequest.ERROR_CODE_NETWORK_ERROR);
                } else {
                    answer.filled();
                }
            }
        });
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
