/*
 * Implements the LanreVan channel on the shared Context. init, cancle and getOrderNo return
 * without doing anything, so none of the given callbacks is invoked, and initComplete only logs
 * its two arguments.
 */
package com.eldedex.ksdk.platform.lanrevan;

import android.content.Context;

import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;
import com.eldedex.ksdk.platform.callback.onInitCallBack;

public class LanreVanPlatformImpl extends BasePlatformImpl implements LanreVanPlatform {
    protected LanreVanPlatformImpl(Context context) {
        super(context);
    }

    @Override
    public void init(onInitCallBack callBack) {
    }

    @Override
    public void cancle() {

    }

    /**
     * Logs both strings with fixed labels; any exception thrown while logging is caught, and its
     * message is logged instead.
     */
    private void initComplete(String loginResult, String resultDesc) {
        try {
            Logger.print("loginResult: " + loginResult + "---resultDesc: " + resultDesc);
        } catch (Exception e) {
            Logger.print(e.getMessage());
        }
    }

    @Override
    public void getOrderNo(User user, PayInfo info, onGetOrderCallBack callBack) {

    }
}
