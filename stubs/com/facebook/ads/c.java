// Stand-in for the Facebook Audience Network SDK (an ad service, not served here): an ad error with its code and message.
package com.facebook.ads;

public class c {
    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int INVALID_REQUEST_CODE = 1001;

    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
