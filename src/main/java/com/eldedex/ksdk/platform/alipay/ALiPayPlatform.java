/*
 * Alipay pay channel: init(Handler) supplies the result handler, pay starts a payment, and
 * payResult reports the returned map.
 */
package com.eldedex.ksdk.platform.alipay;

import android.os.Handler;

import com.eldedex.ksdk.platform.base.pay.PayPlatform;
import com.eldedex.ksdk.platform.callback.onPayCallBack;

import java.util.Map;

public interface ALiPayPlatform extends PayPlatform {
    void pay(String data, onPayCallBack callBack);

    void payResult(Map<String, String> map);

    void init(Handler mHandler);
}
