/*
 * Pairs the bind-confirm screen with its presenter: View exposes the typed password and
 * navigation, Present takes the confirm and back taps and supplies the username to display.
 */
package com.eldedex.ksdk.account.bind.confirm;

import android.os.Bundle;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface BindConfirmContract {

    interface View extends BaseView<Present> {

        void back();

        void startBindActivity(Bundle bundle);

        String getPassword();
    }

    interface Present extends BasePresent {
        void Confirm();

        void back();

        String getUsername();
    }
}
