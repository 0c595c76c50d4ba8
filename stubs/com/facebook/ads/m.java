// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): the native ad. A load answers on the main looper:
// an empty placement id fails as an invalid request, an offline device with a network error (the
// codes FbNativeAdLoader maps); otherwise the ad is filled with texts from the placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class m implements a_2 {
    private final Context context;
    private final String placementId;
    private d listener;
    private boolean loaded;
    private final a_2 icon = new a_2(48, 48);
    private final a_2 adChoicesIcon = new a_2(16, 16);
    private final b_2 settings = new b_2();

    public m(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(EnumSet<b> mediaCacheFlags) {
        final boolean online = com.google.android.gms.ads.StandInAds.isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.a(m.this, new c(c.INVALID_REQUEST_CODE, "Invalid request"));
                } else if (!online) {
                    listener.a(m.this, new c(c.NETWORK_ERROR_CODE, "Network Error"));
                } else {
                    loaded = true;
                    listener.a(m.this);
                }
            }
        });
    }

    /** Whether the ad is loaded. */
    public boolean d() {
        return loaded;
    }

    public b_2 a() {
        return settings;
    }

    public a_2 e() {
        return icon;
    }

    /** The cover image. */
    public a_2 f() {
        return icon;
    }

    public String h() {
        return "Ad " + placementId;
    }

    public String i() {
        return "Sponsored by " + placementId;
    }

    public String k() {
        return "Learn more";
    }

    public a_2 o() {
        return adChoicesIcon;
    }

    public String p() {
        return "https://www.facebook.com/adchoices";
    }

    public String q() {
        return "AdChoices";
    }

    public String w() {
        return placementId;
    }

    public void a(View view) {
        a(view, java.util.Collections.singletonList(view));
    }

    public void a(View view, List<View> clickables) {
        for (View clickable : clickables) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.b(m.this);
                    }
                }
            });
        }
    }

    /** Shows an ad image in the view: a plain coloured placeholder. */
    public static void a(a_2 image, ImageView view) {
        if (image != null) {
            view.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(66, 103, 178)));
        }
    }

    /** An ad image with its size in dp. */
    public static class a_2 {
        private final int width;
        private final int height;

        a_2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }
    }

    /** The ad's settings. */
    public static class b_2 {
        /** Whether the AdChoices view shows for an ad that is loaded. */
        public boolean h() {
            return true;
        }
    }

    /** What a load caches of the ad's media. */
    public enum b {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<b> e = EnumSet.allOf(b.class);
    }
}
