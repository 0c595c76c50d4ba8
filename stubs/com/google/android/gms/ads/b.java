// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the native ad loader. A filled request makes an app-install ad when that
// format was asked for, else a content ad, with texts from the unit id.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.a_2.a_3;

public class b {
    private final a_2 builder;

    b(a_2 builder) {
        this.builder = builder;
    }

    public void a(c request) {
        load();
    }

    public void a(com.google.android.gms.ads.doubleclick.d request) {
        load();
    }

    private void load() {
        StandInAds.answer(builder.context, builder.unitId, new StandInAds.Answer() {
            @Override
            public void filled() {
                String id = builder.unitId;
                a_3 image = new a_3();
                if (builder.appInstallListener != null) {
                    builder.appInstallListener.a(new com.google.android.gms.ads.formats.c(
                            "Ad " + id, "Sponsored by " + id, "Install", image));
                } else if (builder.contentListener != null) {
                    builder.contentListener.a(new com.google.android.gms.ads.formats.d(
                            "Ad " + id, "Sponsored by " + id, "Open", image));
                }
            }

            @Override
            public void failed(int errorCode) {
                if (builder.listener != null) {
                    builder.listener.a(errorCode);
                }
            }
        });
    }

    public static class a_2 {
        final Context context;
        final String unitId;
        com.google.android.gms.ads.formats.c.a_2 appInstallListener;
        com.google.android.gms.ads.formats.d.a_2 contentListener;
        com.google.android.gms.ads.a_2 listener;

        public a_2(Context context, String unitId) {
            this.context = context;
            this.unitId = unitId;
        }

        public a_2 a(com.google.android.gms.ads.formats.c.a_2 listener) {
            appInstallListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.d.a_2 listener) {
            contentListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.b options) {
            return this;
        }

        public b a() {
            return new b(this);
        }
    }
}
