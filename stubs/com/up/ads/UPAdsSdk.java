/*
 * Stand-in for the UPAds ad service: init makes rewarded video ads ready; it has nothing running
 * to pause or resume.
 */
package com.up.ads;

import android.content.Context;

public class UPAdsSdk {
    public enum UPAdsGlobalZone { UPAdsGlobalZoneForeign }

    static boolean initialized;

    public static void init(Context context, UPAdsGlobalZone zone) {
        initialized = true;
    }

    public static void onApplicationResume() {
    }

    public static void onApplicationPause() {
    }
}
