// Stand-in for Google Tag Manager's container holder (a Google service, not served here).
package com.google.android.gms.a;

public class i {
}
