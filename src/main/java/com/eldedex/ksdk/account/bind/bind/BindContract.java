/*
 * Pairs the phone-or-email bind screen with its presenter. The presenter supplies labels, sends
 * codes and binds, while the view exposes the typed address and code and controls the send button.
 */
package com.eldedex.ksdk.account.bind.bind;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface BindContract {

    interface View extends BaseView<Present> {

        String getText();

        void showToasts(String mes);

        void setSendText(String mes);

        void setSendClick(boolean is);

        String getCode();

        void back();

    }

    interface Present extends BasePresent {

        String getName();

        String getText();

        String getHint();

        void sendCode();

        void bind();
    }

}
