/*
 * Checks that AdManager builds ad groups from a JSON config and fills each group with its ads once
 * they load. The group's adGroup string picks ads by their index among the ads the manager kept,
 * and that list is filled only after loading finishes. Only "top" is kept as a group here;
 * "broken", with nothing but an adGroup, is dropped.
 */
package com.prirovik.ads.core.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.ads.nativead.NativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdGroupsTest {

    @Test
    public void groupsCollectTheirReadyAdsByIndex() throws Exception {
        // Gives AdManager plain AdMob and publisher requests with no settings, so loading needs no
        // real configuration.
        AdmobConfig requests = new AdmobConfig() {
            @Override
            public com.google.android.gms.ads.AdRequest getAdRequest() {
                return new com.google.android.gms.ads.AdRequest.Builder().build();
            }

            @Override
            public com.google.android.gms.ads.doubleclick.PublisherAdRequest getPublisherAdRequest() {
                return new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
            }
        };
        AdManager manager = new AdManager(RuntimeEnvironment.getApplication(), "native", requests);
        // Single quotes keep the JSON readable inside a Java string; they are turned into double
        // quotes before parsing.
        manager.loadConfig(new JSONObject(("{'native':{'enable':'1','ads':[{'type':'admobContent','id':'g1'},"
                + "{'type':'unknown','id':'x'},{'type':'DFPAppInstall','id':'g2'}],"
                + "'top':{'adGroup':'1/0','start':'2','interval':'5'},'broken':{'adGroup':'7'}}}")
                .replace('\'', '"')));

        AdGroup top = manager.groups.get("top");
        assertEquals(2, top.start);
        assertEquals(5, top.interval);
        // Only "top" is a group: "broken" is not kept, and "enable" and "ads" are not groups.
        assertEquals(1, manager.groups.size());
        // The group holds only loaded ads, so it is empty before any load.
        assertTrue(top.getAds().isEmpty());

        // manager.ads holds only g1 and g2, because the "unknown" type is skipped, so index 0 is
        // g1 and index 1 is g2.
        for (NativeAd ad : manager.ads) {
            ad.load();
        }
        // The load callbacks are posted to the main looper, and idling runs them.
        shadowOf(Looper.getMainLooper()).idle();
        // "1/0" lists index 1 first, so g2 (index 1) comes before g1 (index 0).
        assertEquals("g2", top.getAds().get(0).getId());
        assertEquals("g1", top.getAds().get(1).getId());
    }
}
