/*
 * Exercises the ad layer under Robolectric. AdInitializer and AdManager set up named placements
 * from a default or a saved JSON config, and the tests check feed lists, native panels,
 * interstitials and banner sections through their listeners and views. Feed lists load their ads
 * in config order and hand them out by slot number. Interstitials go through an InterstitialPolicy
 * that decides whether an ad may show and starts a cooldown once one opens. Configs are written
 * with single quotes and turned into JSON by json(), and the main looper is idled so posted load
 * callbacks have run before anything is asserted.
 */
package com.prirovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.mx.welvilor.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mx.ad.AdInitializer;
import com.mx.welvilor.ad.NativeAdSlot;
import com.mx.welvilor.ad.PlaybackAdFragment;
import com.prirovik.ads.core.Ad;
import com.prirovik.ads.core.AdListener;
import com.prirovik.ads.core.banner.BannerController;
import com.prirovik.ads.core.group.NativeAdList;
import com.prirovik.ads.interstitial.InterstitialAd;
import com.prirovik.ads.interstitial.InterstitialPolicy;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.ads.nativead.NativeAdPanel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns every single quote into a double quote so JSON can be written in Java strings without
     * escapes; an apostrophe inside a value would be changed too.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    /** Records what a listener hears, as "event:adId[:code]". */
    static class Recorder<T> implements AdListener<T> {
        final List<String> events = new ArrayList<>();

        @Override public void onConfigLoaded(T source) { events.add("config"); }
        @Override public void onAdLoaded(T source, Ad ad) { events.add("loaded:" + ad.getId()); }
        @Override public void onAdFailedToLoad(T source, Ad ad, int code) { events.add("failed:" + ad.getId() + ":" + code); }
        @Override public void onAdClosed(T source, Ad ad) { events.add("closed:" + ad.getId()); }
        @Override public void onAdClicked(T source, Ad ad) { events.add("clicked:" + ad.getId()); }
        @Override public void onAdOpened(T source, Ad ad) { events.add("opened:" + ad.getId()); }
    }

    /**
     * Initialises AdInitializer and then AdManager and returns the Home feed list; calling it
     * again applies the config anew, which the first test relies on.
     */
    private NativeAdList initHome() {
        AdInitializer.init(app, true);
        AdManager.getInstance().initialize(app);
        return AdManager.getInstance().getVideoAd("Home");
    }

    @Test
    public void initializerAppliesTheDefaultConfigUnlessOneIsSaved() throws Exception {
        NativeAdList home = initHome();
        // With nothing saved, the default config enables Home, while the playbackNative panel ends
        // up with no ready ad.
        assertTrue(home.isAvailable());
        NativeAdPanel playback = AdManager.getInstance().getNativeAd("playbackNative");
        playback.loadAd();
        idle();
        assertNull(playback.getReady());

        // A saved adLocalConfig that disables Home wins over the default at the next
        // initialisation.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("adLocalConfig", "{'Home':{'enable':'0'}}".replace('\'', '"')).commit();
        assertFalse(initHome().isAvailable());
    }

    @Test
    public void homeListLoadsInOrderAndHandsOutAdsBySlot() {
        NativeAdList home = initHome();
        Recorder<NativeAdList> recorder = new Recorder<>();
        home.setListener(recorder);
        home.loadCurrent();
        idle();

        // The three default ads load one after another in config order.
        assertEquals("[loaded:home-native-1, loaded:home-fb-1, loaded:home-native-2]",
                recorder.events.toString());
        // start 3, interval 6: slots 3, 9, 15, then around again.
        assertEquals("home-native-1", home.getAdAt(3).getId());
        assertEquals("home-fb-1", home.getAdAt(9).getId());
        assertEquals("home-native-2", home.getAdAt(15).getId());
        // Slot 21 is the fourth slot, since (21 - 3) / 6 = 3, and 3 mod 3 ads wraps back to the
        // first ad.
        assertEquals("home-native-1", home.getAdAt(21).getId());
        // Positions between slots, and positions before the start, get no ad.
        assertNull(home.getAdAt(4));
        assertNull(home.getAdAt(0));
    }

    @Test
    public void failedAdMovesOnAndUnknownTypesAreSkipped() throws Exception {
        NativeAdList home = initHome();
        // Start 0, interval 2. The empty-id entry and the banner-typed entry produce no listener
        // event, which leaves "second" as the only loaded ad for every slot.
        home.loadConfig(json("{'Home':{'enable':'1','start':0,'interval':2,'ads':["
                + "{'type':'admobContent','id':''},{'type':'banner','id':'odd'},"
                + "{'type':'admobAppInstall','id':'second'}]}}"));
        Recorder<NativeAdList> recorder = new Recorder<>();
        home.setListener(recorder);
        home.loadCurrent();
        idle();

        assertEquals("[loaded:second]", recorder.events.toString());
        // Slots 0 and 2 both get that single ad.
        assertEquals("second", home.getAdAt(0).getId());
        assertEquals("second", home.getAdAt(2).getId());
    }

    @Test
    public void offlineLoadFailsWithANetworkError() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, loading reports one failure, for home-native-2 with code 2, and
        // slot 3 stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        NativeAdList home = initHome();
        Recorder<NativeAdList> recorder = new Recorder<>();
        home.setListener(recorder);
        home.loadCurrent();
        idle();

        assertEquals("[failed:home-native-2:2]", recorder.events.toString());
        assertNull(home.getAdAt(3));
    }

    @Test
    public void feedSlotShowsTheAdOrHidesContainerAndDivider() {
        NativeAdList home = initHome();
        home.loadCurrent();
        idle();
        // A feed row carrying the container and divider ids that NativeAdSlot works on.
        FrameLayout item = new FrameLayout(app);
        FrameLayout container = new FrameLayout(app);
        container.setId(R.id.ad_container);
        View divider = new View(app);
        divider.setId(R.id.ad_divider);
        item.addView(container);
        item.addView(divider);
        NativeAdSlot slot = new NativeAdSlot("Home", item, true);

        // Slot 3 fills the container with the first native ad's view.
        slot.loadAd(3);
        assertEquals(View.VISIBLE, container.getVisibility());
        TextView title = (TextView) container.findViewById(R.id.native_ad_title);
        assertEquals("Ad home-native-1", title.getText().toString());

        // Slot 9 holds the fb-type ad, whose view puts an AdChoicesView in its choice container.
        slot.loadAd(9);
        ViewGroup choices = (ViewGroup) container.findViewById(R.id.native_ad_choice_container);
        assertTrue(choices.getChildAt(0) instanceof com.facebook.ads.AdChoicesView);
        assertEquals("Ad home-fb-1", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());

        // A position without an ad hides both the container and the divider and empties the
        // container.
        slot.loadAd(4);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, divider.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void playbackPanelHandsItsReadyAdToThePlaybackPage() throws Exception {
        initHome();
        NativeAdPanel panel = AdManager.getInstance().getNativeAd("playbackNative");
        panel.loadConfig(json("{'playbackNative':{'enable':'1','ads':[{'type':'admobAppInstall','id':'p1'}]}}"));
        // While the panel is disabled, loadAd leaves no ready ad even with a valid config; once it
        // is enabled, the same call readies p1.
        panel.setEnabled(false);
        panel.loadAd();
        idle();
        assertNull(panel.getReady());

        panel.setEnabled(true);
        panel.loadAd();
        idle();
        assertEquals("p1", panel.getReady().getId());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaybackAdFragment page = new PlaybackAdFragment();
        // commitNow creates the fragment's view at once; the view shows the panel's ready ad along
        // with a close button.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TextView title = (TextView) page.getView().findViewById(R.id.native_ad_title);
        assertEquals("Ad p1", title.getText().toString());
        assertNotNull(page.getView().findViewById(R.id.native_ad_close_button));
    }

    private InterstitialAd interstitial(InterstitialPolicy policy, String type) throws Exception {
        // Builds the "exit" interstitial with a provider that returns a plain AdRequest and with
        // the playback native layout. The policy also listens to the ad, which is how an open
        // starts its cooldown.
        InterstitialAd ad = new InterstitialAd(app, "exit", policy,
                new com.prirovik.ads.core.AdProvider() {
                    @Override
                    public com.google.android.gms.ads.AdRequest getAdRequest(String key) {
                        return new com.google.android.gms.ads.AdRequest.Builder().build();
                    }
                }, R.layout.native_ad_playback, AdManager.getInstance(), null, 0);
        ad.setListener(policy);
        // Native placements get an admobAppInstall entry and any other type gets an admob entry;
        // the same config goes to the policy first and then to the ad.
        JSONObject config = json("{'exit':{'enable':'1','type':'" + type + "','intervalMinutes':'5',"
                + "'ads':[{'type':'" + ("native".equals(type) ? "admobAppInstall" : "admob") + "','id':'i1'}]}}");
        policy.applyConfig(config);
        ad.onConfigReceived(config);
        return ad;
    }

    @Test
    public void nativeInterstitialShowsAfterTheLoadingViewAndStartsTheCooldown() throws Exception {
        initHome();
        InterstitialPolicy policy = new InterstitialPolicy(app, "exit");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        InterstitialAd ad = interstitial(policy, "native");
        // No ad has opened yet, so the policy allows a show.
        assertTrue(policy.canShow());

        // Showing first adds a loading view to the host's content, and one second of fake time
        // later the native ad activity is started.
        ad.show(host.get());
        idle();
        ViewGroup content = (ViewGroup) host.get().findViewById(android.R.id.content);
        assertNotNull(content.findViewById(R.id.loading_progress_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity to check that it found the ad, that it
        // shows i1 and that the cooldown has begun.
        NativeInterstitialAdActivity shown = Robolectric.buildActivity(NativeInterstitialAdActivity.class, started).setup().get();
        assertFalse(shown.failed);
        ViewGroup container = (ViewGroup) shown.findViewById(R.id.ad_container);
        assertEquals("Ad i1", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        assertFalse(policy.canShow());

        // The close button finishes the ad activity.
        container.findViewById(R.id.native_ad_close_button).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void admobInterstitialOpensThroughThePolicy() throws Exception {
        initHome();
        InterstitialPolicy policy = new InterstitialPolicy(app, "exit");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        InterstitialAd ad = interstitial(policy, "admob");
        // After the load the ad may show. Once it is shown, the one-second idle lets the open
        // event reach the policy, which then refuses further shows.
        ad.load();
        idle();
        assertTrue(policy.canShow());

        ad.show(host.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(policy.canShow());
    }

    @Test
    public void builderInterstitialShowsWhenTheServerConfigArrives() throws Exception {
        String config = "{'exit':{'enable':'1','type':'native','ads':[{'type':'admobAppInstall','id':'i1'}]}}"
                .replace('\'', '"');
        // The config is both saved locally and served by the MockWebServer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("adLocalConfig", config).commit();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(config));
        server.start();
        InterstitialPolicy policy = new InterstitialPolicy(app, "exit");
        final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

        new AdManager.Builder().setApplication(app).setServerUrl(server.url("/config").toString())
                .addInterstitialPlacement("exit", policy, R.layout.native_ad_playback, null)
                .build().initialize(app);
        // Initialisation requests the config from the server URL with a query starting with a=a;
        // the test waits up to ten seconds for that request.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/config?a=a"));
        // Without any show call, the interstitial appears on the host after the config arrives:
        // first as a loading view, then as the ad activity one second later.
        waitFor("the loading view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.get().findViewById(R.id.loading_progress_view) != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NativeInterstitialAdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        server.shutdown();
    }

    @Test
    public void disabledInterstitialNeverShows() throws Exception {
        initHome();
        InterstitialPolicy policy = new InterstitialPolicy(app, "exit");
        // An enable value of "0" disables the placement outright.
        policy.applyConfig(json("{'exit':{'enable':'0'}}"));
        assertFalse(policy.canShow());
    }

    @Test
    public void savedRecentOpenStartsTheGracePeriodAfterARestart() throws Exception {
        // With a 30-minute grace period and no saved open time, a fresh policy may show.
        JSONObject config = json("{'exit':{'enable':'1','gracePeriodMinutes':'30'}}");
        InterstitialPolicy fresh = new InterstitialPolicy(app, "exit");
        fresh.applyConfig(config);
        assertTrue(fresh.canShow());

        // An open saved one minute ago and read by a policy built afterwards falls within the 30
        // minutes, so it blocks showing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("lastInterstitialAdOpenedTime_", System.currentTimeMillis() - 60 * 1000).commit();
        InterstitialPolicy restarted = new InterstitialPolicy(app, "exit");
        restarted.applyConfig(config);
        assertFalse(restarted.canShow());
    }

    /** A banner section "banner" whose hasAds() flips are added to states. */
    private BannerController banner(final List<Boolean> states) {
        // Section "banner" is built with no view or provider given, so only config parsing and
        // state reports are exercised.
        BannerController banner = new BannerController(app, null, null, "banner");
        banner.setListener(new BannerController.StateListener() {
            @Override
            public void onStateChanged(BannerController controller, boolean hasAds) {
                states.add(hasAds);
            }
        });
        return banner;
    }

    @Test
    public void bannerSectionReportsWhetherItHasAds() throws Exception {
        List<Boolean> states = new ArrayList<>();
        BannerController banner = banner(states);
        // Two ads give the section ads. Dropping to one fb ad keeps that state and reports
        // nothing, and disabling the section reports false, so only changes are reported.
        banner.parseConfig(json("{'banner':{'enable':'1','style':'SMART_LARGE_BANNER','refreshRate':'0',"
                + "'ads':[{'type':'admob','id':'b1'},{'type':'fb','id':'b2'}]}}"));
        assertTrue(banner.hasAds());
        banner.parseConfig(json("{'banner':{'enable':'1','ads':[{'type':'fb','id':'b2'}]}}"));
        banner.parseConfig(json("{'banner':{'enable':'0'}}"));
        assertEquals("[true, false]", states.toString());
        assertFalse(banner.hasAds());
    }

    @Test
    public void bannerReportsLosingItsWholeSection() throws Exception {
        List<Boolean> states = new ArrayList<>();
        BannerController banner = banner(states);
        // A single DFP entry counts as an ad; a config without the section removes it and reports
        // false.
        banner.parseConfig(json("{'banner':{'enable':'1','ads':[{'type':'DFP','id':'b1'}]}}"));
        banner.parseConfig(json("{}"));
        assertEquals("[true, false]", states.toString());
        assertFalse(banner.hasAds());
    }
}
