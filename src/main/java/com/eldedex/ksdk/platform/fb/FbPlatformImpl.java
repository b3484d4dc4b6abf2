/*
 * Starts a login through the Facebook SDK and turns LINE login results, which arrive as activity
 * results, into calls on the caller's login callback. init must run first: it creates the
 * CallbackManager and registers a Facebook callback that logs each outcome. Login keeps the
 * callback it is given and opens the Facebook login with the public profile permission.
 * onActivityResult later reports through that stored callback.
 */
package com.eldedex.ksdk.platform.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onInitCallBack;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

public class FbPlatformImpl extends BasePlatformImpl implements FbPlatform {

    /**
     * Created by init and stays null until then.
     */
    private CallbackManager callbackManager = null;
    /**
     * Set by Login and read by onActivityResult, so Login must run before a 2002 result arrives or
     * this field is still null.
     */
    private onLoginCallBack onLoginCallBack;

    protected FbPlatformImpl(Context context) {
        super(context);
    }

    @Override
    public void init(onInitCallBack callback) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String token = loginResult.getAccessToken().getToken();
                        String userId = loginResult.getAccessToken().getUserId();
                        User user = new User(2002, "FaceBook User", "");

                        Log.e("FacebookSdk", "onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Log.e("FacebookSdk", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("FacebookSdk", "onError");
                    }
                });
    }

    @Override
    public void cancle() {

    }

    @Override
    public void Login(onLoginCallBack loginCallBack, Activity activity) {
        onLoginCallBack = loginCallBack;
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only request code 2002 is handled; every other code goes to the outer default and
            // does nothing.
            switch (requestCode) {
            case 2002:
                // Parses a LINE login result from the returned intent, so a 2002 result is
                // expected to carry one.
                LineLoginResult lineresult = LineLoginApi.getLoginResultFromIntent(data);
                switch (lineresult.getResponseCode()) {
                // On success the LINE user id becomes the third User argument, next to 2002 and a
                // fixed name.
                case SUCCESS:
                    String personId = lineresult.getLineProfile().getUserId();
                    Logger.print("line login Success!");

                    User user = new User(2002, "Line User", personId);
                    onLoginCallBack.onLoginSuccess(user);
                    return;
                // Success and cancel return at once; the failure branch has no return and falls
                // into the outer default, which only breaks.
                case CANCEL:
                    Logger.print("LINE Login Canceled by user!!");
                    onLoginCallBack.onLoginCancle();
                    return;
                default:
                    Logger.print("Login FAILED!");
                    Logger.print(lineresult.getErrorData().toString());
                    // The same error text is both logged and passed to the callback as the failure
                    // message.
                    onLoginCallBack.onLoginFail(lineresult.getErrorData().toString());
            }

            default:
                break;
        }
    }
}
