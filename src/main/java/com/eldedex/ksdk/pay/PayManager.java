/*
 * Entry point for starting a payment. pay checks that at least one pay platform is enabled and
 * that a user is logged in, and reports failure to the listener when either check fails; otherwise
 * it opens PayActivity with the PayInfo. The listener is kept so the payment flow can fetch it
 * later through getPayListener.
 */
package com.eldedex.ksdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.pay.pay.PayActivity;
import com.eldedex.ksdk.platform.PlatformConstants;

public class PayManager {

    private static PayManager manager;
    private PayListener listener;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (manager == null) {
            synchronized (PayManager.class) {
                manager = new PayManager();
            }
        }
        return manager;
    }

    public void pay(Activity context, PayInfo payInfo, PayListener listener) {
        // Stored before the checks, so even a call that fails at once replaces the previous
        // listener.
        this.listener = listener;
        if (KvGames.getInstance().getPayPlatforms().size() == 0) {
            Logger.print("请启用至少一种支付方式");
            listener.onPayFail(PlatformConstants.PAYFAIL, "请启用至少一种支付方式");
        } else if (UserManager.getInstance().getCurrentUser() == null) {
            Logger.print("请登录账号");
            listener.onPayFail(PlatformConstants.PAYFAIL, "请登录账号");
        } else {
            Intent intent = new Intent(context, PayActivity.class);
            Bundle bundle = new Bundle();
            // Nested bundle: the extra is named values, and inside it payinfo holds the
            // Serializable PayInfo.
            bundle.putSerializable("payinfo", payInfo);
            intent.putExtra("values", bundle);
            context.startActivity(intent);
        }
    }

    public PayListener getPayListener() {
        if (listener != null) {
            return listener;
        } else {
            throw new RuntimeException("请在调用kvgames.pay之后使用此方法");
        }
    }
}
