package com.eldedex.ksdk.account;

import com.eldedex.ksdk.models.User;

/**
 * The game's login listener. Failure codes: 4001 cancelled, 4002 failed (PlatformConstants).
 */
public interface AccountListener {

    void onLoginSuccess(User user);

    void onLoginFail(int code, String message);
}
