/*
 * Contract for MyCard payments: configure the pay type, country and product type, fetch the goods
 * list, pay, and forward the payment Activity's result back in.
 */
package com.eldedex.ksdk.platform.mycard;

import android.content.Intent;

import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.platform.base.pay.PayPlatform;
import com.eldedex.ksdk.platform.callback.onPayCallBack;

public interface MyCardPlatform extends PayPlatform {
  void pay(PayInfo info, onPayCallBack callBack);

  void init(String resPay, String payCountry, String productType);

  void onMyCardPayResult(int requestCode, int resultCode, Intent data);


  void getGoodList(MyCardPlatformImpl.onGetGoodListCallback callback);

}
