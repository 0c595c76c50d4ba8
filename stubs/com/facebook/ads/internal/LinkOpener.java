// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): opens an ad's link in a browser.
package com.facebook.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {
    public static void open(Context context, Uri uri, String placementId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
