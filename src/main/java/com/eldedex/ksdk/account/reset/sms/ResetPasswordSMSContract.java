/*
 * Declares both sides of the SMS password reset screen: the View exposes field values and the UI
 * switches the presenter drives, and Present receives the send-code and confirm taps.
 */
package com.eldedex.ksdk.account.reset.sms;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface ResetPasswordSMSContract {

    interface View extends BaseView<Present> {

        String getUsername();
        String getPhone();
        String getPassword();
        String getCode();

        void showToasts(String message);

        void setUsernameNull();
        void setPhoneNull();

        void setSendClick(boolean click);
        void setSendText(String text);

        void back();
    }

    interface Present extends BasePresent {

        void onSendClick();

        void Sure();
    }

}
