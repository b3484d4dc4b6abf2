/*
 * Declares the in-app billing pay platform: set it up with a public key and product ids, start a
 * purchase, feed activity results back in, and recheck owned purchases.
 */
package com.eldedex.ksdk.platform.google;

import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.platform.base.pay.PayPlatform;

public interface GooglePlatform extends PayPlatform {
    void init(String publickKey, String[] googleItem);
    void pay(PayInfo info, GooglePlatformImpl.onGooglePayCallback callBack);
    void onGooglePayResult(int requestCode, int resultCode, Intent data);
    void checkPurchases(IInAppBillingService service) throws Exception;
}
