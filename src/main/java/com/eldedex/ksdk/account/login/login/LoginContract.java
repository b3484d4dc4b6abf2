/*
 * Splits the login screen into a passive View, which exposes the typed credentials, toasts and
 * navigation to the register, reset and welcome screens, and a Present that receives button taps,
 * activity results and the Facebook setup call.
 */
package com.eldedex.ksdk.account.login.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface LoginContract {

    interface View extends BaseView<LoginContract.Present> {

        String getUsername();

        String getPassword();

        void startRegisterActivityForResult(int requestCode);

        void setView(String username, String password);

        void startForgetPassowordActivity();

        void startWelcomeActivity(Bundle bundle);

        void back();

        /**
         * Takes a message string, such as an error text returned by the platform, rather than a
         * resource id.
         */
        void showToasts(String message);
    }

    interface Present extends BasePresent {

        void userLogin();

        void guestLogin();

        void toRegisterActivity();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void toForgetPasswordActivity();

        void fbLogin(Activity activity);
    }
}
