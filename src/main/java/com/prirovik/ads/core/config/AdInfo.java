/*
 * Holds one ad's type and id in final fields set at construction.
 */
package com.prirovik.ads.core.config;

public class AdInfo {
    public final String type;
    public final String id;

    public AdInfo(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
