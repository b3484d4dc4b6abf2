/*
 * The presenter supplies the chooser button's label, icon and background and handles taps; the
 * view closes the screen or starts a mail or SMS reset screen.
 */
package com.eldedex.ksdk.account.reset.forget;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface ForgetContract {
    interface Present extends BasePresent{

        void back();

        void toResetPasswordActivity();

        String getText();

        int getImage();

        int getBackground();
    }

    interface View extends BaseView<Present>{

        void back();

        void startResetMailPasswordActivity();

        void startResetSmsPasswordActivity();
    }
}
