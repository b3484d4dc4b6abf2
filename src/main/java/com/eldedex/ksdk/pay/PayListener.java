/*
 * Callbacks a game passes to PayManager.pay to learn a payment's outcome.
 */
package com.eldedex.ksdk.pay;

import com.eldedex.ksdk.models.PayResult;

public interface PayListener {

    void onPaySuccess(PayResult result);

    void onPayFail(int code,String message);

}
