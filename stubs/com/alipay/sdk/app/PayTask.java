/*
 * Stand-in for the Alipay pay service: payV2 takes the order string the app got from its server
 * and answers in the service's result form (resultStatus, result, memo). It answers unpaid: the
 * user cancelled (6001), or 4000 when there is no order to pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the service does, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        boolean noOrder = TextUtils.isEmpty(orderInfo);
        answer.put("resultStatus", noOrder ? "4000" : "6001");
        answer.put("result", "");
        answer.put("memo", noOrder ? "订单信息错误" : "用户取消支付");
        return answer;
    }
}
