// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a native ad's texts and images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public abstract class a_2 {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final a_3 image;

    a_2(CharSequence headline, CharSequence body, CharSequence callToAction, a_3 image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.image = image;
    }

    public CharSequence b() {
        return headline;
    }

    public List<a_3> c() {
        return Collections.singletonList(image);
    }

    public CharSequence d() {
        return body;
    }

    public a_3 e() {
        return image;
    }

    public CharSequence f() {
        return callToAction;
    }

    /** An ad image: a plain coloured placeholder. */
    public static class a_3 {
        private final Drawable drawable = new ColorDrawable(0xFF3F51B5);

        public Drawable a() {
            return drawable;
        }
    }
}
