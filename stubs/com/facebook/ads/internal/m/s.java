// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): opens an ad's link in a browser.
package com.facebook.ads.internal.m;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class s {
    public static void a(Context context, Uri uri, String clientToken) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
