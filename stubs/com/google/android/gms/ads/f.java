// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the interstitial ad. It loads by the stand-in's request rules; show opens and, as nothing
// is drawn, closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    private final Context context;
    private String unitId;
    private a_2 listener;
    private boolean loading;
    private boolean loaded;

    public f(Context context) {
        this.context = context;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public String a() {
        return unitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c request) {
        loading = true;
        loaded = false;
        StandInAds.answer(context, unitId, new StandInAds.Answer() {
            @Override
            public void filled() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.b();
                }
            }

            @Override
            public void failed(int errorCode) {
                loading = false;
                if (listener != null) {
                    listener.a(errorCode);
                }
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public boolean c() {
        return loading;
    }

    public void d() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.a();
                listener.c();
            }
        }
    }
}
