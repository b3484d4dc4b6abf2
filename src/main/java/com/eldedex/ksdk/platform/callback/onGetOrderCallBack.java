/*
 * Receives the PayInfo filled with order data, or a failure message.
 */
package com.eldedex.ksdk.platform.callback;

import com.eldedex.ksdk.models.PayInfo;

public interface onGetOrderCallBack {
    void onOrderSuccess(PayInfo info);
    void onOrderFail(String result);
}
