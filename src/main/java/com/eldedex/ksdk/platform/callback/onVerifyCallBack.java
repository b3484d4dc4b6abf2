/*
 * Reports verification as the verified User or as a failure message.
 */
package com.eldedex.ksdk.platform.callback;

import com.eldedex.ksdk.models.User;

public interface onVerifyCallBack {
    void onVerifySuccess(User user);

    void onVerifyFail(String result);
}
