/* Stand-in for the UPAds rewarded video listener: what a shown ad tells the app. */
package com.up.ads.wrapper.video;

public interface UPRewardVideoAdListener {
    void onVideoAdClicked();

    void onVideoAdClosed();

    void onVideoAdDisplayed();

    void onVideoAdReward();

    void onVideoAdDontReward(String reason);
}
