/*
 * Shows a pending native interstitial full screen. onCreate takes the ad from the static
 * pendingAd, reports it opened and inflates its view into the layout, and onDestroy reports it
 * closed. Taps outside the ad region or on the close button finish the activity, and any error
 * while rendering marks it failed and finishes it.
 */
package com.prirovik.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirovik.ads.interstitial2.NativeInterstitial;
import com.prirovik.ads.nativead.NativeAd;
import com.prirovik.util.Logger;

import java.util.HashMap;

public class NativeInterstitialAdActivity extends Activity {
	public static HashMap<String, Object> extras = null;
	public static String placementId = null;

	public boolean failed = false;

	private NativeInterstitial nativeAd;

	private NativeAd adRenderer;

	public static NativeInterstitial pendingAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("test", "onCreate");

		setContentView(R.layout.activity_native_interstitial_ad);
		// Without a ready ad, or when recreated from saved state, the activity closes at once;
		// nativeAd stays null then, so onDestroy reports no close.
		if (pendingAd == null || pendingAd.getNativeAd() == null || savedInstanceState != null) {
			failed = true;
			finish();
			return;
		}
		nativeAd = pendingAd;
		adRenderer = nativeAd.getNativeAd();
		nativeAd.handleOpened(adRenderer);
		renderAd();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("test", "onNewIntent");
	}

	private void renderAd() {
		try {
			ViewGroup rootView = (ViewGroup) findViewById(R.id.root_view);
			ViewGroup adContainer= (ViewGroup)rootView.findViewById(R.id.ad_container);
			ViewGroup interFrame = (ViewGroup)rootView.findViewById(R.id.ignore_region);
			final View adView = adRenderer.inflateView(rootView,true);
			// The empty listener consumes taps on this region so they don't reach the root view's
			// closing handler.
			interFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			if (adView != null) {
				// If the inflated view has no close button, the resulting exception takes the
				// catch path, which marks the activity failed and finishes it.
				adView.findViewById(R.id.native_ad_close_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				adView.setLayoutParams(lp);
				adContainer.addView(adView);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			failed = true;
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("test", "test onPause");
	}

	@Override
	protected void onDestroy() {
		Logger.log("test", "test onDestroy");
		if (nativeAd != null){
			nativeAd.handleClosed(adRenderer);
		}
		super.onDestroy();
	}
}
