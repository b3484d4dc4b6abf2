/*
 * Stand-in for the UPAds rewarded video ad: ready once the service is initialised; a shown ad
 * prints its placement and tells its listener displayed, reward and closed, as a watched ad does.
 */
package com.up.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;

public class UPRewardVideoAd {
    private static UPRewardVideoAd instance;
    private UPRewardVideoAdListener listener;

    public static synchronized UPRewardVideoAd getInstance(Context context) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return UPAdsSdk.initialized;
    }

    public void show(String placement) {
        System.out.println("ad shown: " + placement);
        final UPRewardVideoAdListener watcher = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            watcher.onVideoAdDisplayed();
            watcher.onVideoAdReward();
            watcher.onVideoAdClosed();
        });
    }

    public void destroy() {
        listener = null;
    }
}
