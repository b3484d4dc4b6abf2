/*
 * Creates payment orders: getOrderNo sends a GET to pay_create_order carrying the user's username,
 * then copies the order number, start time, timeout and notify URL from the reply's data object
 * into the caller's PayInfo and passes that same object to the callback. A failure forwards only
 * the message, and init and cancle do nothing.
 */
package com.eldedex.ksdk.platform.wechat;

import android.content.Context;

import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.net.Request;
import com.eldedex.ksdk.net.RequestEntry;
import com.eldedex.ksdk.net.RequestListener;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;
import com.eldedex.ksdk.platform.callback.onInitCallBack;

import org.json.JSONObject;

public class WeChatPlatformImpl extends BasePlatformImpl implements WeChatPlatform {


    protected WeChatPlatformImpl(Context context) {
        super(context);
    }


    @Override
    public void init(onInitCallBack callback) {

    }

    @Override
    public void cancle() {

    }

    @Override
    public void getOrderNo(User user, final PayInfo info, final onGetOrderCallBack callBack) {
        // Only the username goes to the server, and every PayInfo field set below comes from its
        // reply.
        RequestEntry entry = new RequestEntry.Builder().path("pay_create_order").method(RequestEntry.GET)
                .add("username", user.getUsername()).build();
        Request.getInstance(context).go(entry, context, new RequestListener() {

            @Override
            public void onSuccess(JSONObject ret) {
                // Keys absent from data yield an empty string or 0 from the opt getters.
                info.setOrderNo(ret.optJSONObject("data").optString("mhtOrderNo"));
                info.setOrderStartTime(ret.optJSONObject("data").optLong("mhtOrderStartTime"));
                info.setOrderOutTime(ret.optJSONObject("data").optInt("mhtOrderTimeOut"));
                info.setNotifyUrl(ret.optJSONObject("data").optString("notifyUrl"));
                callBack.onOrderSuccess(info);
            }

            @Override
            public void onFail(int code, String msg) {
                callBack.onOrderFail(msg);
            }
        });
    }
}
