/*
 * Reports payment as a PayResult on success; in the Alipay channel, failures carry a status code
 * as text.
 */
package com.eldedex.ksdk.platform.callback;

import com.eldedex.ksdk.models.PayResult;

public interface onPayCallBack {
    void onPaySuccess(PayResult result);
    void onPayFail(String result);
}
