/*
 * Runs a MyCard purchase in steps that share state on this object. getOrderNo asks the server for
 * an order number and auth code and stores both on the PayInfo. pay then launches the MyCard
 * payment activity with that auth code and keeps the callback, so that onMyCardPayResult can
 * report the outcome. The three-string init stores the pay type, country and product type that
 * getGoodList sends when it fetches goods. cancle cancels the shared Request's calls for this
 * context.
 */
package com.eldedex.ksdk.platform.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldedex.ksdk.KvGames;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import tw.com.beltetia.paymentsdk.MyCardSDK;
import tw.com.beltetia.paymentsdk.baseLib.Config;

import org.json.JSONObject;

public class MyCardPlatformImpl extends BasePlatformImpl implements MyCardPlatform {


  /**
   * Set only by init(String, String, String); until that call these fields are null.
   */
  private String mResPay;
  private String mPayCountry;
  private String mProductType;

  /**
   * Kept by pay so that onMyCardPayResult answers the same caller. It stays null until pay runs,
   * and results are ignored while it is null.
   */
  private onPayCallBack callBack;


  protected MyCardPlatformImpl(Context context) {
    super(context);
  }

  @Override
  public void getOrderNo(User user, PayInfo payInfo, onGetOrderCallBack callBack) {

    // Builds the order request from the user's session and the PayInfo. The amount sent is
    // getOrderActualAmount, in TWD.
    RequestEntry entry = new RequestEntry.Builder()
        .path("taiwan/pay_generate_order")
        .method(0)
        .add("session_id", user.getSessionId())
        .add("username", user.getUsername())
        .add("trade_type", String.valueOf(1))
        .add("pay_type", String.valueOf(2))
        .add("game_uid", payInfo.getRoleId())
        .add("amount", String.valueOf(payInfo.getOrderActualAmount()))
        .add("product_name", payInfo.getProductName())
        .add("server_id", payInfo.getZoneId())
        .add("appid", KvGames.getInstance().getAppId())
        .add("variable", String.valueOf(0))
        .add("product_id", payInfo.getProductId())
        .add("extradata", payInfo.getExtradata())
        .add("currency", "TWD")
        .add("product_id", payInfo.getProductId())
        .build();

    Request.getInstance(context)
        .go(entry, context, new RequestListener() {
          @Override
          public void onSuccess(JSONObject result) {
            // The reply must contain a data object. Its order_no and auth_code are copied into the
            // same PayInfo, and pay later passes that auth code to MyCard.
            payInfo.setOrderNo(result.optJSONObject("data").optString("order_no"));
            payInfo.setMyCardAuthCode(result.optJSONObject("data").optString("auth_code"));
            callBack.onOrderSuccess(payInfo);

          }

          @Override
          public void onFail(int reason, String message) {
            // Only the message reaches the caller; the numeric reason is dropped.
            callBack.onOrderFail(message);
          }
        });
  }

  @Override
  public void init(onInitCallBack callback) {

  }

  @Override
  public void cancle() {
    Request.getInstance(context).cancle(context);
  }


  @Override
  public void init(String resPay, String payCountry, String productType) {
    this.mResPay = resPay;
    this.mPayCountry = payCountry;
    this.mProductType = productType;
  }

  @Override
  public void pay(PayInfo info, onPayCallBack callBack) {
    this.callBack = callBack;
    // Without the MyCard permissions, pay fails at once with code 5009 and no activity is
    // launched.
    if (!PermissionUtil.hasPermissions((Activity) context, PlatformConstants.MYCARDPERMISSION)) {
      callBack.onPayFail(String.valueOf(5009));
      return;
    }
    // Passes the SDK's debug flag and the auth code obtained by getOrderNo. The outcome returns
    // through onMyCardPayResult.
    new MyCardSDK((Activity) context).StartPayActivityForResult(KvGames.getInstance().isModeDebug(), info.getMyCardAuthCode());

  }

  @Override
  public void getGoodList(onGetGoodListCallback callback) {

    // A null callback skips the request entirely.
    if (callback!=null){

      RequestEntry entry = new RequestEntry.Builder()
          .method(0)
          .path("taiwan/request_goods")
          .add("payType", mResPay)
          .add("payCountry", mPayCountry)
          .add("product_type", mProductType)
          .build();
      Request.getInstance(context)
          .go(entry, context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
              // The goods arrive as one pipe-separated string in data.message1, so "A|B|C" becomes
              // the list [A, B, C]. The pipe is escaped because split takes a regex, and a bare |
              // would split between every character.
              String goods = result.optJSONObject("data").optString("message1");
              List<String> list = new ArrayList<>(Arrays.asList(goods.split("\\|")));
              callback.onGetGoodListSuccess(list);
            }

            @Override
            public void onFail(int reason, String message) {
              callback.onGetGoodListFail(message);
            }
          });

    }

  }

  @Override
  public void onMyCardPayResult(int requestCode, int resultCode, Intent data) {
    // Results are ignored unless pay has stored a callback. The request code is not checked.
    if (callBack!=null){
      // Any result code other than RESULT_OK, including a user cancel, is reported as failure
      // 5001.
      if (resultCode!= Activity.RESULT_OK){
        callBack.onPayFail(String.valueOf(5001));
      } else {
        PayResult payResult = new PayResult();
        payResult.setStatus(PlatformConstants.PAYSUCCESS);
        // On success, the raw MyCard result string from the intent is passed on with the
        // PAYSUCCESS status.
        payResult.setResult(data.getStringExtra(Config.PaySDK_Result));
        callBack.onPaySuccess(payResult);
      }
    }
  }

  /**
   * Callback for getGoodList: on success it receives the split goods list, and on failure the
   * server's message.
   */
  public interface onGetGoodListCallback{

    public void onGetGoodListSuccess(List<String> list);

    public void onGetGoodListFail(String message);
  }
}
