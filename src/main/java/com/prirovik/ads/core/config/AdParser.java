/*
 * Converts one JSON ad entry into an AdInfo; the shared default reads the "type" and "id" strings.
 */
package com.prirovik.ads.core.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public interface AdParser {

    AdParser defaultParser = new AdParser() {
        @Override
        public AdInfo parse(JSONObject json) {
            AdInfo info = null;

            // A missing key makes getString throw; the stack trace is printed and parse returns
            // null.
            try {
                String type = json.getString("type");
                String id = json.getString("id");

                info = new AdInfo(type, id);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return info;
        }
    };

    AdInfo parse(JSONObject json);
}
