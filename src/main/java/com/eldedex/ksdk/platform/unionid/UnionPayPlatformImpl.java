/*
 * Runs a UnionPay payment. getOrderNo posts the order to the server and stores the returned
 * transaction number on the PayInfo. pay launches the UnionPay plugin with that number and keeps
 * the callback. payResult maps the plugin's result string to either a success or an error code for
 * that callback. init and cancle do nothing.
 */
package com.eldedex.ksdk.platform.unionid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.internal.util.PermissionUtil;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.net.Request;
import com.eldedex.ksdk.net.RequestEntry;
import com.eldedex.ksdk.net.RequestListener;
import com.eldedex.ksdk.platform.PlatformConstants;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;
import com.eldedex.ksdk.platform.callback.onInitCallBack;
import com.eldedex.ksdk.platform.callback.onPayCallBack;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

public class UnionPayPlatformImpl  extends BasePlatformImpl implements UnionPayPlatform {

  /**
   * Stored by pay; payResult drops results while it is null.
   */
  private onPayCallBack callBack;

  protected UnionPayPlatformImpl(Context context) {
    super(context);
  }

  @Override
  public void getOrderNo(User user, PayInfo info, onGetOrderCallBack callBack) {

    // The amount sent is getOrderAmount, whereas the MyCard order sends the actual amount.
    RequestEntry entry = new RequestEntry.Builder()
        .path("pay_unionpay_order")
        .method(RequestEntry.POST)
        .add("username", user.getUsername())
        .add("game_uid",  info.getRoleId())
        .add("server_id", info.getZoneId())
        .add("product_id",  info.getProductId())
        .add("product_name", info.getProductName())
        .add("amount", String.valueOf(info.getOrderAmount()))
        .add("appid", KvGames.getInstance().getAppId())
        .build();

    Request.getInstance(context)
        .go(entry, context, new RequestListener() {
          @Override
          public void onSuccess(JSONObject result){
            // The tn field of the data object becomes the UnionPay transaction number that the
            // caller later passes to pay.
            info.setUnionPayTn(result.optJSONObject("data").optString("tn"));
            callBack.onOrderSuccess(info);

          }

          @Override
          public void onFail(int reason, String message) {
            callBack.onOrderFail(message);
          }
        });
  }

  @Override
  public void init(onInitCallBack callback) {

  }

  @Override
  public void cancle() {

  }

  @Override
  public void pay(String UnionPayTn, onPayCallBack callBack) {
    this.callBack = callBack;
    // Missing UnionPay permissions give failure code 5009, and the plugin is not launched.
    if (!PermissionUtil.hasPermissions((Activity) context, PlatformConstants.UNIONPAYPERMISSION)) {
      callBack.onPayFail(String.valueOf(5009));
    } else {
      // The last argument is "01" when the SDK is in debug mode and "00" otherwise.
      UPPayAssistEx.startPay((Activity) context, null, null, UnionPayTn, KvGames.getInstance().isModeDebug() ? "01" : "00");
    }

  }

  @Override
  public void payResult(Intent data) {
    if(callBack != null){
      // A null intent is reported as 5007, the same code used for an unknown result string.
      if(data == null){
        callBack.onPayFail(String.valueOf(5007));
      }else{
        // A missing pay_result extra defaults to "fail", which then maps to failure 5002.
        String result = data.getExtras().getString("pay_result", "fail");
        Logger.print("UnionPayResult: " + result);
        int payCode;
        // "success" gives a PayResult with status 5000, "cancel" gives failure 5001, "fail" gives
        // 5002, and any other string gives 5007.
        switch (result){
          case "success":
            payCode = 5000;
            PayResult payResult = new PayResult();
            payResult.setStatus(payCode);
            callBack.onPaySuccess(payResult);
            break;
          case "cancel":
            payCode = 5001;
            callBack.onPayFail(String.valueOf(payCode));
            break;
          case "fail":
            payCode = 5002;
            callBack.onPayFail(String.valueOf(payCode));
            break;
          default:
            payCode = 5007;
            callBack.onPayFail(String.valueOf(payCode));
            break;
        }

      }
    }
  }
}
