/*
 * Reports login as a User on success, as a cancel, or as failure text.
 */
package com.eldedex.ksdk.platform.callback;

import com.eldedex.ksdk.models.User;

public interface onLoginCallBack {
    void onLoginSuccess(User user);
    void onLoginCancle();
    void onLoginFail(String result);
}
