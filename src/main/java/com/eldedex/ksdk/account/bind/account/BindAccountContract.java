/*
 * Pairs the bind-account screen with its presenter. The view exposes the typed fields, messages
 * and field resets, and the presenter offers bind().
 */
package com.eldedex.ksdk.account.bind.account;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface BindAccountContract {

    interface View extends BaseView<Presenter>{

        void back();

        String getUsername();

        String getPassword();

        String getPasswordAgain();

        void showToasts(String mes);

        void setNullPassword();

        void setNullusername();
    }

    interface Presenter extends BasePresent{
        void bind();
    }
}
