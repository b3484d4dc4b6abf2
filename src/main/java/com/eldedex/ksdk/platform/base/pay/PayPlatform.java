/*
 * Adds to the base contract a step that asks the server for an order, reporting either the filled
 * PayInfo or an error text.
 */
package com.eldedex.ksdk.platform.base.pay;

import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.base.BasePlatform;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;

public interface PayPlatform extends BasePlatform {
    void getOrderNo(User user, PayInfo info, onGetOrderCallBack callBack);
}
