/*
 * Pairs the registration View and Presenter. The presenter pulls input through the View's getters
 * and drives the screen through its other calls, while the View forwards taps to Register, finish
 * and toProtocolActivity.
 */
package com.eldedex.ksdk.account.register;

import android.os.Bundle;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface RegisterContract {
    interface View extends BaseView<Presenter> {

        void showToasts(String message);

        String getUsername();

        String getPassword();

        String getPasswordAgain();

        void finishActivity();

        void setNullPassword();

        void setNullusername();

        void registerSuccess(Bundle bundle);

        void startWebViewActivity();
    }

    interface Presenter extends BasePresent {
        void Register();

        void finish();

        void toProtocolActivity();
    }
}
