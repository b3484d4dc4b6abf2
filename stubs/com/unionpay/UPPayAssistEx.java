/*
 * Stand-in for the UnionPay pay service: startPay opens its pay screen for the order's
 * transaction number (tn), which ends with the result extra "pay_result" delivered to the
 * activity's onActivityResult under request code 10. It answers unpaid: "cancel" (the user
 * cancelled), or "fail" when there is no tn.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn), REQUEST_CODE);
    }

    /** The pay screen: ends at once without a payment. */
    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String result = TextUtils.isEmpty(getIntent().getStringExtra("tn")) ? "fail" : "cancel";
            setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
            finish();
        }
    }
}
