// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the native ad options and their builder.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.h;

public class b {
    public static class a_2 {
        public a_2 b(int adChoicesPlacement) {
            return this;
        }

        public a_2 a(h videoOptions) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
