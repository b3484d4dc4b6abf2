/*
 * Contract for UnionPay: pay with a transaction number obtained from the server, then hand the
 * result intent back through payResult.
 */
package com.eldedex.ksdk.platform.unionid;

import android.content.Intent;

import com.eldedex.ksdk.platform.base.pay.PayPlatform;
import com.eldedex.ksdk.platform.callback.onPayCallBack;

public interface UnionPayPlatform extends PayPlatform {
  void pay(String UnionPayTn, onPayCallBack callBack);

  void payResult(Intent data);
}
