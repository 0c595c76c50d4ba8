// Stand-in for a Google ads mediation adapter (an ad service, not served here): named only as the
// key of its network extras.
package com.google.ads.mediation.a;

public class a_2 {
}
