/*
 * Pairs the tip screen's presenter and view: the presenter adds finish, and the view adds
 * finishActivity, startWebViewActivity and string toasts to the base contracts.
 */
package com.eldedex.ksdk.account.register.service_tip;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface TipContract {
    interface Presenter extends BasePresent {
        void finish();
    }

    interface View extends BaseView<Presenter>{
        void finishActivity();

        void startWebViewActivity();

        void showToasts(String message);
    }
}
