/*
 * Starts the ad library: it reads a bundled default configuration from a raw resource as UTF-8
 * text and passes it, the enable flag and two named placements to AdManager.Builder. It then
 * switches off the native placement it just registered. A failed read is printed and leaves the
 * default configuration null instead of stopping setup. The placement lookup at the end comes only
 * after build() has run.
 */
package com.mx.ad;

import android.app.Application;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.prirovik.ads.AdManager;

import org.json.JSONObject;

public class AdInitializer {
    /**
     * enable is passed inverted to setDisabled, so init(app, false) still registers both
     * placements on the builder.
     */
    public static void init(Application app,boolean enable){
        String defaultConfig;
        // Any exception from opening, reading or decoding the resource ends in the catch, and null
        // is then handed to setDefaultConfig as is.
        try {
            defaultConfig = new String(StreamUtils.readBytes(app.getResources().openRawResource(ResourceIds.Raw.localadconfig)),"UTF-8");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            defaultConfig = null;
        }
        new AdManager.Builder()
                .setApplication(app)
                .setDefaultConfig(defaultConfig)
                .setDisabled(!enable)
                .addVideoPlacement("Home")
                .addNativePlacement("playbackNative")
                .setListener(new AdManager.Listener() {
                    // Every callback body is empty, so log, error and configuration events from
                    // the manager are dropped here.
                    @Override
                    public void onLog(String logMsg) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onLocalConfig(JSONObject config) {

                    }

                    @Override
                    public void onConfigUpdated(JSONObject config) {

                    }
                }).build();
        // The name must match the addNativePlacement string above, or a different placement is
        // looked up.
        AdManager.getInstance().getNativeAd("playbackNative").setEnabled(false);
    }
}
