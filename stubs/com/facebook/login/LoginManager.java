/*
 * Stand-in for Facebook's sign-in service (not the real SDK): opens the stand-in sign-in screen
 * for a result; the caller hands that result to its CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Opens the sign-in screen and reports its result; unlike the Facebook SDK, this stub ignores the
 * requested permissions and never calls onError.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(FacebookActivity.TOKEN),
                        data.getStringExtra(FacebookActivity.USER_ID))));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }
}
