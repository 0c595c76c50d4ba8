/*
 * Four result constants, each bound to a fixed integer code.
 */
package com.mx.welvilor.data;

public enum ResultCode {
    RET_OK(0),
    RET_ERR_NETWORK(-1),
    RET_NO_MORE(-2),
    RET_GENERIC(-100);

    private int code;

    ResultCode(int code) {
        this.code = code;
    }
}
