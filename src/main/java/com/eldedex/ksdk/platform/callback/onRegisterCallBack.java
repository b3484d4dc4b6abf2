/*
 * Reports registration as the created User or as a failure message.
 */
package com.eldedex.ksdk.platform.callback;

import com.eldedex.ksdk.models.User;

public interface onRegisterCallBack {
    void onRegisterSuccess(User user);

    void onRegisterFail(String result);
}
