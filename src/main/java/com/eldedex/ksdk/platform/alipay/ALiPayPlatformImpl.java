/*
 * Runs Alipay payments. getOrderNo fetches an order and stores its payment string and order number
 * in the PayInfo. pay checks permission and the installed app, runs PayTask.payV2 on a background
 * thread, and posts the result map to the handler with what set to ALIPAY. payResult turns such a
 * map into onPayCallBack calls. init(Handler) must come before pay.
 */
package com.eldedex.ksdk.platform.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.internal.AppManager;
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

import java.util.Map;

import org.json.JSONObject;

public class ALiPayPlatformImpl extends BasePlatformImpl implements ALiPayPlatform {

    protected ALiPayPlatformImpl(Context context) {
        super(context);
    }

    /**
     * Callback of the latest pay call; payResult reports to it and ignores results while it is
     * null.
     */
    private onPayCallBack callBack;
    /**
     * Set by init(Handler); pay throws a RuntimeException while it is null.
     */
    private Handler handler;

    /**
     * Always reports failure after logging a hint, because this channel needs the handler given to
     * init(Handler).
     */
    @Override
    public void init(onInitCallBack callBack) {
        Logger.print("请使用带有handler的初始化方法");
        callBack.onInitFail();
    }

    /**
     * Cancels this context's pending network requests, then interrupts the payment thread if one
     * was started and is not already interrupted.
     */
    @Override
    public void cancle() {
        Request.getInstance(context).cancle(context);
        if(alipayThread != null && !alipayThread.isInterrupted()){
            alipayThread.interrupt();
        }
    }

    @Override
    public void init(Handler mHandler){
        this.handler = mHandler;
    }

    /**
     * The context must be an Activity, since it is cast for the permission check and for PayTask.
     * Permission is checked first, so a device lacking both permission and app gets only "5009"; a
     * missing Alipay app alone gives "5010".
     */
    @Override
    public void pay(String data, onPayCallBack callBack) {
        if(handler == null){
            throw new RuntimeException("请在使用支付宝支付之前进行初始化...");
        }
        this.callBack = callBack;
        if(!PermissionUtil.hasPermissions((Activity) context, PlatformConstants.ALIPAYPERMISSION)){
            callBack.onPayFail(String.valueOf(PlatformConstants.PAYPERMISSION));
        }else if(!AppManager.isApplicationAvilible(context, PlatformConstants.ALIPAYPACKAGENAME)){
            callBack.onPayFail(String.valueOf(PlatformConstants.PAYCLIENTNO));
        }else{
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = PlatformConstants.ALIPAY;
                    // payV2 blocks until Alipay returns, which is why it runs off the calling
                    // thread; the map it returns becomes the message object.
                    msg.obj = new PayTask((Activity) context).payV2(data, true);
                    msg.setTarget(handler);
                    msg.sendToTarget();
                }
            };
            // Kept in a field so cancle can interrupt it; each new pay replaces the reference.
            alipayThread = new Thread(payRunnable);
            alipayThread.start();
        }
    }

    private Thread alipayThread;

    /**
     * The map must hold resultStatus, since switching on a null String throws. Example: "6001"
     * leads to onPayFail("5001"); "9000" leads to onPaySuccess with status 5000 plus the result
     * and memo entries; any unlisted code gives "5008".
     */
    @Override
    public void payResult(Map<String, String> map) {
        if(callBack != null){
            String alistatus = map.get("resultStatus");
            Logger.print(alistatus+"--"+map.get("result"));
            int status = PlatformConstants.PAYOTHER;
            switch (alistatus){                                             /* 判断resultStatus 为“9000”则代表支付成功 */
                case "9000":
                    status = PlatformConstants.PAYSUCCESS;
                    PayResult payResult = new PayResult();
                    payResult.setStatus(status);
                    payResult.setResult(map.get("result"));
                    payResult.setMemo(map.get("memo"));
                    callBack.onPaySuccess(payResult);
                    // Returns so a success is not also reported through onPayFail below.
                    return;
                case "6001":
                    status = PlatformConstants.PAYCANCEL;
                    break;
                case "8000":
                    status = PlatformConstants.PAYING;
                    break;
                case "5000":
                    status = PlatformConstants.PAYAGAIN;
                    break;
                case "4000":
                status = PlatformConstants.PAYFAIL;
                    break;
                case "6002":
                    status = PlatformConstants.PAYNETERROR;
                    break;
                case "6004":
                    status = PlatformConstants.PAYUNKNOW;
                    break;
                default:
                    break;
            }
            callBack.onPayFail(status+"");
        }
    }

    /**
     * Posts the user name, role, zone, product, amount as text and app id to pay_alipay_order,
     * then fills the same PayInfo in place and passes it on.
     */
    @Override
    public void getOrderNo(User user, final PayInfo info, final onGetOrderCallBack callBack) {
        RequestEntry entry = new RequestEntry.Builder()
                .path("pay_alipay_order")
                .method(RequestEntry.POST)
                .add("username",user.getUsername())
                .add("game_uid",info.getRoleId())
                .add("server_id",info.getZoneId())
                .add("product_id",info.getProductId())
                .add("product_name",info.getProductName())
                .add("amount", String.valueOf(info.getOrderAmount()))
                .add("appid", KvGames.getInstance().getAppId())
                .build();
        Request.getInstance(context).go(entry, context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // Reads data.res as the Alipay payment string and data.order_no as the order
                // number; optString yields an empty string when a key is absent.
                JSONObject resultobj = result.optJSONObject("data");
                info.setALiPAyInfo(resultobj.optString("res"));
                info.setOrderNo(resultobj.optString("order_no"));
                callBack.onOrderSuccess(info);
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the message is passed on; the failure code is dropped.
                callBack.onOrderFail(msg);
            }
        });
    }
}
