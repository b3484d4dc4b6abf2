/*
 * Pairs the payment screen's presenter and view: the view forwards user input, activity results
 * and Alipay results to Present, and Present drives the screen through View.
 */
package com.eldedex.ksdk.pay.pay;

import android.content.Intent;
import android.os.Handler;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;
import com.eldedex.ksdk.models.Platform;

import java.util.List;
import java.util.Map;

public interface PayContract {


    interface Present extends BasePresent {

        List<Platform> getPlatforms();

        String getMoney();

        String getName();

        void onPlatformClick(android.view.View view);

        void onGoodItemClick(android.view.View view, int pos);

        void onALiPayCallBack(Map<String, String> payResult);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void back();
    }

    interface View extends BaseView<Present> {

        void back();

        Handler getHandler();

        /**
         * Receives the goods as display strings; item clicks come back as onGoodItemClick with
         * their position.
         */
        void showSelectGoodDialog(List<String> list);

        void dismissSelectGoodDialog();

        void showToasts(String message);
    }
}
