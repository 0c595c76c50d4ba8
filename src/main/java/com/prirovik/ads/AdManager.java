/*
 * Holds the process-wide ad setup. A Builder collects placements, test devices and server
 * settings, and build() creates the single instance, creating one controller per placement.
 * initialize() then loads a JSON config, first from preferences or the default string. It fetches
 * a new config in the background when none is stored, when the stored one has expired, or when the
 * app version has changed. Each fetched config is stored, pushed to every registered controller
 * through applyConfig, broadcast and reported to the static listener. Controllers get their ad
 * requests back through this class, which adds the current test device ids.
 */
package com.prirovik.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.prirovik.ads.core.AdProvider;
import com.prirovik.ads.core.banner.BannerController;
import com.prirovik.ads.core.banner.BannerHost;
import com.prirovik.ads.core.config.AdParser;
import com.prirovik.ads.core.group.NativeAdList;
import com.prirovik.ads.interstitial.InterstitialAd;
import com.prirovik.ads.interstitial.InterstitialPolicy;
import com.prirovik.ads.nativead.AdmobConfig;
import com.prirovik.ads.nativead.NativeAdPanel;
import com.prirovik.util.InstallerUtils;
import com.prirovik.util.StreamUtils;
import com.prirovik.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as host for banner and native controllers, handing them ad requests built from the current
 * test-device set.
 */
public class AdManager implements BannerHost,AdmobConfig {
	/**
	 * Null until Builder.build() runs, and getInstance() returns it as is, so callers before
	 * build() get null.
	 */
	private static AdManager instance = null;

	private Application application;
	private String defaultConfig;
	private String mediationTag;
	private String serverUrl;
	/**
	 * Static, yet assigned from the builder on each build; when true, initialize() does nothing.
	 */
	private static boolean disabled;

	private Context appContext;
	/**
	 * Cleared and refilled on each applyConfig from the config's testDevices block, so ids added
	 * through the Builder are dropped once a config without an enabled block is applied.
	 */
	private Set<String> testDeviceIds = new HashSet<>();
	/**
	 * Non-null only while a fetch is pending; fetchConfig uses it to avoid starting a second one,
	 * and the task resets it when it finishes or is cancelled.
	 */
	private ConfigLoader configTask;
	public long lastLoadTime = 0L;
	private JSONObject config;
	public static Listener listener;

	/**
	 * Each map is keyed by placement or unit id and filled once in applyBuilder; a repeated id
	 * replaces the earlier controller.
	 */
	private Map<String, BannerController> adapters = new HashMap<>();
	private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
	private Map<String, InterstitialPolicy> placementHandlers = new HashMap<>();
	private Map<String, com.prirovik.ads.core.group.AdManager> cachedAds = new HashMap();
	private Map<String, NativeAdPanel> nativeAds = new HashMap();
	private Map<String, NativeAdList> videoAds = new HashMap();

	public static synchronized AdManager getInstance() {
		return instance;
	}

	public NativeAdPanel getNativeAd(String placementId) {
		return nativeAds.get(placementId);
	}


	public NativeAdList getVideoAd(String placementId) {
		return videoAds.get(placementId);
	}

	/**
	 * Runs the server fetch off the main thread and applies a non-null result on the main thread
	 * in onPostExecute.
	 */
	private class ConfigLoader extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				result = fetchServerConfig();
			} catch (Exception e) {
				InstallerUtils.logMessage("AD ERROR - Load ad config error ");
				Logger.log("Load ad config error ", e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject configJson) {
			// Cleared first so that a later initialize() can start another fetch even if applying
			// this result throws.
			configTask = null;
			// A null result (no URL, a reply other than 200, or a network or parse failure) leaves
			// the in-memory config and the stored copy unchanged.
			if (configJson != null) {
				Logger.log("test", "config updated.");
				config = configJson;

				// Stores the raw JSON, the fetch time read by isConfigExpired, and the version
				// code read by isAppVersionChanged.
				SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
				prefEditor.putString("adLocalConfig", configJson.toString());
				prefEditor.putLong("adConfigLastUpdateTime", Calendar.getInstance().getTimeInMillis());
				// If the version code cannot be read, the old stored code stays, so a later
				// initialize() sees a version change and fetches again.
				try {
					PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
					prefEditor.putInt("adVersionCode", packageInfo.versionCode);
				} catch (Exception e) {
				}
				prefEditor.apply();

				// Applied only after saving, then announced both by broadcast and to the listener.
				applyConfig(configJson);
				Intent intent = new Intent("com.prirovik.ads.AD_CONFIG_LOADED");
				appContext.sendBroadcast(intent);
				if (listener != null) {
					listener.onConfigUpdated(configJson);
				}
			}
			super.onPostExecute(configJson);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			configTask = null;
		}
	}

	private AdManager(){
	}


	/**
	 * Reads storage only when no config is in memory; with a config already held, it only checks
	 * expiry. Example: with no stored or default config, needRefresh becomes true and a fetch
	 * starts; a stored config from an older app version is applied at once and still refetched.
	 */
	public AdManager initialize(Context context) {
		if (!disabled) {
			boolean needRefresh = false;
			if (config == null) {
				config = loadLocalConfig();
				if (config != null) {
					applyConfig(config);
				} else {
					needRefresh = true;
				}
				if (!needRefresh && isAppVersionChanged(context)) {
					needRefresh = true;
				}
			}
			if (needRefresh || (config != null && isConfigExpired(context, config))) {
				fetchConfig();
			}
		}
		return this;
	}

	/**
	 * Compares the stored code with the installed one. A missing stored code (-1) counts as
	 * changed, while a failed package lookup counts as unchanged.
	 */
	private boolean isAppVersionChanged(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("adVersionCode", -1);
			return lastVersion != packageInfo.versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * periodOfValiditySeconds is read as a string and scaled to milliseconds. Example: "3600" with
	 * an update time T is expired once now passes T + 3,600,000 ms, and a missing update time (-1)
	 * is always expired.
	 */
	private static boolean isConfigExpired(Context context, JSONObject config) {
		try {
			long configExpiredMills = Long.valueOf(config.getString("periodOfValiditySeconds")) * 1000;
			long now = Calendar.getInstance().getTimeInMillis();

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			long configUpdateTime = preferences.getLong("adConfigLastUpdateTime", -1);
			// never keep a config longer than seven days
			return configUpdateTime < 0 || now > configUpdateTime + configExpiredMills || now > configUpdateTime + 604800000;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		// a config whose validity cannot be read counts as expired.
		return true;
	}

	/**
	 * Starts at most one fetch at a time on the shared thread pool; if the pool rejects the task,
	 * the slot is freed so that a later call can retry.
	 */
	private void fetchConfig() {
		if (configTask == null) {
			try {
				configTask = new ConfigLoader();
				configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} catch (RejectedExecutionException e) {
				configTask = null;
				InstallerUtils.logError(e);
			}
		}
	}

	/**
	 * Prefers the stored server copy; only when none is stored does it parse the builder's default
	 * string and tell the listener. A corrupt stored copy does not fall back to the default, and a
	 * parse failure in either case yields null, which makes initialize() fetch.
	 */
	private JSONObject loadLocalConfig() {
		JSONObject localConfig = null;
		String configStr = PreferenceManager.getDefaultSharedPreferences(appContext).getString("adLocalConfig", null);
		if (configStr != null && !"".equals(configStr)) {
			try {
				localConfig = new JSONObject(configStr);
			} catch (JSONException e) {
				InstallerUtils.logMessage("AD ERROR - Load LOCAL ad config error.");
				Logger.log("######## ", "AD ERROR - Load LOCAL ad config error " + e.getMessage());
			}
		} else if (!TextUtils.isEmpty(defaultConfig)) {
			try {
				localConfig = new JSONObject(defaultConfig);
				if (listener != null) {
					listener.onLocalConfig(localConfig);
				}
			} catch (JSONException e) {
				InstallerUtils.logMessage("AD ERROR - Load DEFAULT ad config error.");
				Logger.log("######## ", "AD ERROR - Load DEFAULT ad config error " + e.getMessage());
			}
		}
		return localConfig;
	}

	/**
	 * Appends the device query to the server URL when it could be built, and returns the parsed
	 * body of a 200 reply; every other outcome is logged and returns null. Timeouts are 30 s to
	 * connect and 60 s to read.
	 */
	private JSONObject fetchServerConfig() {
		JSONObject configJson = null;
		if (!TextUtils.isEmpty(serverUrl)) {
			String url;
			HttpURLConnection connection = null;
			try {
				url = serverUrl;

				String trackingQuery = buildTrackingQuery(appContext);
				if (trackingQuery != null) {
					url = serverUrl + trackingQuery;
				}

				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(60000);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					configJson = new JSONObject(StreamUtils.readToString(inputStream, "utf-8"));
				} else {
					InstallerUtils.logMessage("AD ERROR - Load SERVER ad config response error ");
					Logger.log("######## ", "AD ERROR - Load SERVER ad config response error " + connection.getResponseCode());
				}
			} catch (Exception e) {
				InstallerUtils.logMessage("AD ERROR - Load SERVER ad config error ");
				Logger.log("######## ", "AD ERROR - Load SERVER ad config error " + e.getMessage());
			} finally {
				if (connection != null) {
					try {
						connection.disconnect();
					} catch (Exception ignore) {
					}
				}
			}
		}
		return configJson;
	}

	/**
	 * Rebuilds the test-device set from the testDevices block, where enable must be the string
	 * "1", then hands the same JSON to every registered controller, group by group.
	 */
	private void applyConfig(JSONObject configJson) {
		try {
			testDeviceIds.clear();
			JSONObject testJson = configJson.optJSONObject("testDevices");
			if (testJson != null && "1".equals(testJson.optString("enable"))) {
				JSONArray testIds = testJson.optJSONArray("ids");
				if (testIds != null && testIds.length() > 0) {
					for (int i = 0; i < testIds.length(); i++) {
						addTestDevice(testIds.getString(i));
					}
				}
			}
		} catch (Exception ignore) {
			// Any failure while reading the ids empties the set rather than keeping a partial
			// list.
			testDeviceIds.clear();
		}
		for (com.prirovik.ads.core.group.AdManager interstitialAd : cachedAds.values()) {
			interstitialAd.loadConfig(configJson);
		}
		for (NativeAdPanel nativeAd : nativeAds.values()) {
			nativeAd.loadConfig(configJson);
		}
		for (NativeAdList videoAd : videoAds.values()) {
			videoAd.loadConfig(configJson);
		}

		for (BannerController adapter : adapters.values()) {
			adapter.parseConfig(configJson);
		}

		for (InterstitialAd interstitialAd : interstitialAds.values()) {
			interstitialAd.onConfigReceived(configJson);
		}

		for (InterstitialPolicy handler : placementHandlers.values()) {
			handler.applyConfig(configJson);
		}
	}

	/**
	 * Gathers device, locale, app, network and carrier details, each in its own try, so one
	 * failure leaves only that value empty. Returns a query string starting with "?", or null if
	 * encoding fails, in which case the bare server URL is used.
	 */
	private String buildTrackingQuery(Context context) {
		String androidId = "";
		String gaid = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			// If reading the advertising id throws, the Android id read just before it keeps its
			// value.
			gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
		}

		String locale = "";
		try {
			locale = context.getResources().getConfiguration().locale.toString();
		} catch (Exception e) {
		}

		String versionCode = "";
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(packageInfo.versionCode);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}

		String networkType = "";
		String networkSubType = "";
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this throws, leaving both network fields empty.
			networkType = manager.getActiveNetworkInfo().getTypeName();
			networkSubType = manager.getActiveNetworkInfo().getSubtypeName();
		} catch (Exception e) {
		}

		String mnc = "";
		String mcc = "";
		String mccMnc = "";
		try {
			mcc = ""+context.getResources().getConfiguration().mcc;
			mnc = ""+context.getResources().getConfiguration().mnc;
			mccMnc = "" + context.getResources().getConfiguration().mcc + "_" + context.getResources().getConfiguration().mnc;
		} catch (Exception e) {
		}

		String model = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;

		StringBuffer tackerBuffer = new StringBuffer("?a=a");
		String trackerQuery = null;
		try {
			tackerBuffer.append("&installer="+ URLEncoder.encode(InstallerUtils.getInstallerName(context),"UTF-8"));
			// The null checks skip values the platform returned as null; empty strings are still
			// sent as empty parameters.
			if (androidId != null) {tackerBuffer.append("&androidId=" + URLEncoder.encode(androidId, "UTF-8"));}
			if (gaid != null) {tackerBuffer.append("&advertisingId=" + URLEncoder.encode(gaid, "UTF-8"));}
			if (locale != null) {tackerBuffer.append("&locale=" + URLEncoder.encode(locale, "UTF-8"));}
			if (versionCode != null) {tackerBuffer.append("&versionCode=" + URLEncoder.encode(versionCode, "UTF-8"));}
			if (versionName != null) {tackerBuffer.append("&versionName=" + URLEncoder.encode(versionName, "UTF-8"));}
			if (networkType != null) {tackerBuffer.append("&networkType=" + URLEncoder.encode(networkType, "UTF-8"));}
			if (networkSubType != null) {tackerBuffer.append("&networkSubType=" + URLEncoder.encode(networkSubType, "UTF-8"));}
			if (model != null) {tackerBuffer.append("&model=" + URLEncoder.encode(model, "UTF-8"));}
			if (androidVersion != null) {tackerBuffer.append("&androidVersion=" + URLEncoder.encode(androidVersion, "UTF-8"));}
			if (mcc != null) {tackerBuffer.append("&mcc=" + URLEncoder.encode(mcc, "UTF-8"));}
			if (mnc != null) {tackerBuffer.append("&mnc=" + URLEncoder.encode(mnc, "UTF-8"));}
			if (mccMnc != null) {tackerBuffer.append("&mccMnc=" + URLEncoder.encode(mccMnc, "UTF-8"));}
			trackerQuery = tackerBuffer.toString();
		} catch (Exception e) {
		}
		return trackerQuery;
	}

	/**
	 * Registers the id both for the request builders here and with AdSettings' test-device list.
	 */
	private void addTestDevice(String id) {
		this.testDeviceIds.add(id);
		com.facebook.ads.AdSettings.addTestDevice(id);
	}

	/**
	 * Static hook for log lines, errors, the default config when it is used, and each server
	 * config once applied.
	 */
	public interface Listener{
		void onLog(String logMessage);
		void onError(Throwable e);
		void onLocalConfig(JSONObject config);
		void onConfigUpdated(JSONObject config);
	}

	@Override
	public com.google.android.gms.ads.AdRequest getAdRequest() {
		return buildDefaultRequest();
	}

	@Override
	public com.google.android.gms.ads.doubleclick.PublisherAdRequest getPublisherAdRequest() {
		return new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build();
	}

	/**
	 * Marks every id in the current test-device set on the request.
	 */
	public com.google.android.gms.ads.AdRequest buildDefaultRequest() {
		com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
		for (String testDeviceId : testDeviceIds) {
			builder.addTestDevice(testDeviceId);
		}
		return builder.build();
	}

	/**
	 * The same as the default request, plus the mediation tag under key "dcn" in a network extras
	 * bundle.
	 */
	public com.google.android.gms.ads.AdRequest buildMediationRequest() {
		com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
		for (String testDeviceId : testDeviceIds) {
			builder.addTestDevice(testDeviceId);
		}
		Bundle bundle = new Bundle();
		bundle.putString("dcn", mediationTag);
		return builder.addNetworkExtrasBundle(com.google.ads.mediation.a.a_2.class, bundle).build();
	}
	
	/**
	 * Only the source name "admobAOL" gets the mediation request; any other source, including
	 * null, gets the default one.
	 */
	private com.google.android.gms.ads.AdRequest buildRequestFor(String adSource) {
		if ("admobAOL".equals(adSource)) {
			return buildMediationRequest();
		}
		return buildDefaultRequest();
	}

	/**
	 * Pairs a unit or placement id with its parser; the parser may be null, as addNativePlacement
	 * passes.
	 */
	private static class AdUnitConfig{
		final String placementId;
		final AdParser adFormat;

		public AdUnitConfig(String unitId, AdParser adFormat){
			this.placementId = unitId;
			this.adFormat = adFormat;
		}
	}

	/**
	 * Adds the priority and the policy that an interstitial placement is registered with.
	 */
	private static class PlacementConfig extends AdUnitConfig{
		int priority;
		InterstitialPolicy placement;

		protected PlacementConfig(){
			super(null,null);
		}

		PlacementConfig(String placementId, AdParser adFormat, int priority, InterstitialPolicy placement){
			super(placementId, adFormat);
			this.priority = priority;
			this.placement = placement;
		}
	}

	/**
	 * Only collects values, and nothing is created until build(). setApplication must be called,
	 * because applyBuilder reads the application context from it.
	 */
	public static class Builder {
		private Application application;
		private String defaultConfig;
		private List<String> testDeviceIds = new LinkedList<>();
		private List<PlacementConfig> interstitialPlacements = new LinkedList<>();
		private List<AdUnitConfig> adapterUnits = new LinkedList<>();
		private List<String> cachedPlacements = new LinkedList<>();
		private List<String> videoPlacements = new LinkedList<>();
		private List<AdUnitConfig> nativePlacements = new LinkedList<>();
		private Listener listener;
		private String mediationTag;
		private String serverUrl;
		private boolean disabled;

		public Builder setApplication(Application application) {
			this.application = application;
			return this;
		}

		public Builder setDefaultConfig(String defaultConfig) {
			this.defaultConfig = defaultConfig;
			return this;
		}

		public Builder addVideoPlacement(String placementId) {
			this.videoPlacements.add(placementId);
			return this;
		}

		public Builder addNativePlacement(String unitId) {
			return addNativeUnit(unitId,null);
		}

		public Builder addNativeUnit(String unitId, AdParser adFormat) {
			this.nativePlacements.add(new AdUnitConfig(unitId, adFormat));
			return this;
		}

		public Builder addInterstitialPlacement(String placementId, InterstitialPolicy placement, int priority, AdParser adFormat) {
			this.interstitialPlacements.add(new PlacementConfig(placementId, adFormat, priority, placement));
			return this;
		}

		public Builder addBannerUnit(String unitId, AdParser adFormat) {
			this.adapterUnits.add(new AdUnitConfig(unitId, adFormat));
			return this;
		}

		public Builder addCachedPlacement(String placementId) {
			this.cachedPlacements.add(placementId);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			this.testDeviceIds.add(deviceId);
			return this;
		}

		public Builder setMediationTag(String mediationTag) {
			this.mediationTag = mediationTag;
			return this;
		}

		public Builder setServerUrl(String serverUrl) {
			this.serverUrl = serverUrl;
			return this;
		}

		public Builder setListener(Listener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setDisabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		/**
		 * Replaces the static listener and instance on each call, so a second build leaves
		 * getInstance() returning the new instance with its own controllers.
		 */
		public AdManager build() {
			AdManager.listener = this.listener;
			AdManager.instance = new AdManager();
			AdManager.instance.applyBuilder(this);
			return AdManager.instance;
		}
	}



	/**
	 * Copies the settings, registers the builder's test devices and then creates the controllers.
	 * Each controller gets either this instance or an AdProvider that routes back to
	 * buildRequestFor, so test ids from later configs reach their requests.
	 */
	private AdManager applyBuilder(Builder builder){
		this.application = builder.application;
		this.appContext = this.application.getApplicationContext();
		this.defaultConfig = builder.defaultConfig;
		this.mediationTag = builder.mediationTag;
		this.serverUrl = builder.serverUrl;
		this.disabled = builder.disabled;


		for (String deviceId : builder.testDeviceIds) {
			com.facebook.ads.AdSettings.addTestDevice(deviceId);
			testDeviceIds.add(deviceId);
		}

		try {
			// The extra SDK starts only when ads are enabled, a mediation tag is set and the API
			// level is at least 16; any Throwable is passed to the listener instead of
			// propagating.
			if (!disabled && !TextUtils.isEmpty(builder.mediationTag) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				com.millennialmedia.MMSDK.initialize(application);
			}
		} catch (Throwable tr) {
			InstallerUtils.logError(tr);
		}

		AdProvider adProvider = new AdProvider() {
			@Override
			public com.google.android.gms.ads.AdRequest getAdRequest(String source) {
				return buildRequestFor(source);
			}
		};

		for (PlacementConfig placementConfig : builder.interstitialPlacements){
			placementHandlers.put(placementConfig.placementId,placementConfig.placement);
			// 60 * 60 * 1000 is one hour in milliseconds, passed to each interstitial; the
			// placement's policy also becomes its listener.
			InterstitialAd interstitialAd = new InterstitialAd(application, placementConfig.placementId, placementConfig.placement, adProvider, placementConfig.priority, AdManager.this, placementConfig.adFormat, 60 * 60 * 1000);
			interstitialAds.put(placementConfig.placementId, interstitialAd);
			interstitialAd.setListener(placementConfig.placement);
		}

		for (AdUnitConfig adUnitConfig : builder.adapterUnits){
			adapters.put(adUnitConfig.placementId,new BannerController(application, this, adUnitConfig.adFormat,adUnitConfig.placementId));
		}

		for (String placementId : builder.cachedPlacements) {
			com.prirovik.ads.core.group.AdManager interstitialAd = new com.prirovik.ads.core.group.AdManager(application, placementId, AdManager.this);
			cachedAds.put(placementId, interstitialAd);
		}

		for (String placementId : builder.videoPlacements) {
			// Video placements always use the default parser.
			NativeAdList videoAd = new NativeAdList(application,placementId, AdManager.this, AdParser.defaultParser);
			videoAds.put(placementId,videoAd);
		}

		for (AdUnitConfig adUnitConfig : builder.nativePlacements) {
			NativeAdPanel nativeAd = new NativeAdPanel(application,adUnitConfig.placementId, AdManager.this, adUnitConfig.adFormat);
			nativeAds.put(adUnitConfig.placementId,nativeAd);
		}
		return this;
	}
}
