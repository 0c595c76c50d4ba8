// Stand-in for Google Tag Manager's container holder (a Google service, not served here).
package com.google.android.gms.tagmanager;

public class ContainerHolder {
}
