// Stand-in for Google Tag Manager (a Google service, not served here): it hands out empty
// container holders.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public ContainerHolder loadContainer(String containerId) {
        return new ContainerHolder();
    }

    public ContainerHolder loadContainer(int containerResId) {
        return new ContainerHolder();
    }
}
