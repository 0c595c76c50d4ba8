/*
 * Maps string keys to native ad formats. Each constant pairs its key with two format flags and a
 * bindAd() that starts loading on a given AdLoader, using the request the supplied AdmobConfig
 * gives for that network. fromKey() turns a stored key back into a constant.
 */
package com.prirovik.ads.nativead.admob;

import com.google.android.gms.ads.AdLoader;
import com.prirovik.ads.nativead.AdmobConfig;

/**
 * Native ad formats keyed by string. Each reports whether it takes content ads, app install ads or
 * both, and how it loads an AdLoader.
 */
public enum NativeAdType {
    /**
     * fb takes no part in AdLoader loading, so its bindAd does nothing.
     */
    fb("fb") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
        }

        @Override
        public boolean isContentAd() {
            return false;
        }

        @Override
        public boolean isAppInstallAd() {
            return false;
        }
    },
    /**
     * admob entries load with the supplier's getAdRequest(). DFP entries use
     * getPublisherAdRequest().
     */
    admobAppInstall("admobAppInstall") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return false;
        }

        @Override
        public boolean isAppInstallAd() {
            return true;
        }
    },
    /**
     * Uses the same AdMob request as admobAppInstall; only the format flags differ, marking
     * content ads only.
     */
    admobContent("admobContent") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return true;
        }

        @Override
        public boolean isAppInstallAd() {
            return false;
        }
    },
    /**
     * Takes both formats, so both flags are true, and loads with the AdMob request.
     */
    admobAppInstallContent("admobAppInstallContent") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return true;
        }

        @Override
        public boolean isAppInstallAd() {
            return true;
        }
    },
    DFPAppInstall("DFPAppInstall") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getPublisherAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return false;
        }

        @Override
        public boolean isAppInstallAd() {
            return true;
        }
    },
    /**
     * Content-only DFP entry, loaded with the publisher request.
     */
    DFPContent("DFPContent") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getPublisherAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return true;
        }

        @Override
        public boolean isAppInstallAd() {
            return false;
        }
    },
    DFPAppInstallContent("DFPAppInstallContent") {
        @Override
        public void bindAd(AdLoader ad, AdmobConfig supplier) {
            ad.loadAd(supplier.getPublisherAdRequest());
        }

        @Override
        public boolean isContentAd() {
            return true;
        }

        @Override
        public boolean isAppInstallAd() {
            return true;
        }
    };

    /**
     * Lookup key for fromKey(); each constant's key equals its name, and matching is exact and
     * case-sensitive.
     */
    private final String key;

    NativeAdType(String key) {
        this.key = key;
    }

    /**
     * Linear scan over all constants that returns null for an unknown or null key; for example,
     * fromKey("admob") gives null because only full keys match.
     */
    public static NativeAdType fromKey(String key) {
        try {
            for (NativeAdType adType : NativeAdType.values()) {
                if (adType.key.equals(key)) {
                    return adType;
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the method falls through to return null.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * For every constant except fb, this calls loadAd() on the given loader, so the loader must
     * already be configured before it is passed in.
     */
    public abstract void bindAd(AdLoader ad, AdmobConfig supplier);

    /**
     * True only for admobContent, admobAppInstallContent, DFPContent and DFPAppInstallContent.
     */
    public abstract boolean isContentAd();

    /**
     * True only for admobAppInstall, admobAppInstallContent, DFPAppInstall and
     * DFPAppInstallContent.
     */
    public abstract boolean isAppInstallAd();
}
