/*
 * Runs three ways of signing in through the KSDKPlatform connection: account name and password,
 * guest, and a Facebook account checked against the platform. Each path that succeeds ends the
 * same way: the user is stored in UserManager, the login flag is set, the welcome screen opens
 * with a display name, a registered AccountListener hears about it, and the view closes. Failures
 * and cancellations on the account and guest paths reset the login flag and report to the
 * listener. onCreate must run first to set the platform, user store and listener, and fbLogin must
 * run before Facebook results reach onActivityResult.
 */
package com.eldedex.ksdk.account.login.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.AccountListener;
import com.eldedex.ksdk.account.AccountManager;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.PlatformConstants;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Present {

    private KSDKPlatform mPlatform;

    /**
     * May be null when no listener is registered with AccountManager, so every use is guarded.
     */
    private AccountListener mAccountListener;

    private UserManager mManager;

    /**
     * Marks the register screen's result in onActivityResult; any other request code is treated as
     * a Facebook result.
     */
    private final static int RRGISTERREQUESTCODE = 100;

    /**
     * Stays null until fbLogin creates it; onActivityResult hands non-register results to it.
     */
    private CallbackManager callbackManager = null;

    public LoginPresenter(LoginContract.View mView) {
        super(mView);
    }

    @Override
    public void userLogin() {
        Logger.print("start ksdk login");
        String username = mView.getUsername();
        String password = mView.getPassword();
        // Username is checked before password, so with both fields empty only the missing-username
        // toast appears.
        if (TextUtils.isEmpty(username)) {
            Logger.print("ksdk login error username not null");
            mView.showToasts(R.string.ksdk_login_username_null);
        } else if (TextUtils.isEmpty(password)) {
            Logger.print("ksdk login error password not null");
            mView.showToasts(R.string.ksdk_login_password_null);
        } else {
            mView.setLoadingIndicator(true);
            password = MD5Utils.MD5Encode(password, "utf8");
            mPlatform.Login(username, password, new onLoginCallBack() {
                @Override
                public void onLoginSuccess(User user) {
                    Logger.print("ksdk login success username is " + user.getUsername());

                    // Tagged as a platform account login before it is stored, so the stored user
                    // carries its login type.
                    user.setLoginType(PlatformConstants.KSDKLOGIN);

                    mManager.insertUser(user);

                    mView.setLoadingIndicator(false);

                    mManager.setLogin(true);

                    Bundle bundle = new Bundle();

                    bundle.putString("username", user.getUsername());

                    // The welcome screen is started before back closes this one, so the user moves
                    // from login straight to welcome.
                    mView.startWelcomeActivity(bundle);

                    if (mAccountListener != null) {
                        mAccountListener.onLoginSuccess(user);
                    }

                    mView.back();
                }

                @Override
                public void onLoginFail(String error) {
                    Logger.print("ksdk login error message is " + error);
                    if (mAccountListener != null) {
                        // Failures reach the listener with the LOGINFAIL code and the platform's
                        // message, which is also toasted as it is.
                        mAccountListener.onLoginFail(PlatformConstants.LOGINFAIL, error);
                    }
                    mView.setLoadingIndicator(false);
                    mView.showToasts(error);
                    mManager.setLogin(false);
                }

                @Override
                public void onLoginCancle() {
                    Logger.print("ksdk login cancle");
                    if (mAccountListener != null) {
                        // Cancellation is reported as LOGINCANCLE with an empty message and shows
                        // no toast.
                        mAccountListener.onLoginFail(PlatformConstants.LOGINCANCLE, "");
                    }
                    mView.setLoadingIndicator(false);
                    mManager.setLogin(false);
                }
            });
        }
    }

    @Override
    public void guestLogin() {
        // Guest login needs no input, so it goes straight to the platform; its callbacks mirror
        // those of userLogin.
        Logger.print("start ksdk guest login");
        mView.setLoadingIndicator(true);
        mPlatform.GuestLogin(new onLoginCallBack() {
            @Override
            public void onLoginSuccess(User user) {
                Logger.print("ksdk guest login success username is " + user.getUsername());

                user.setLoginType(PlatformConstants.KSDKLOGIN);

                mManager.insertUser(user);

                mManager.setLogin(true);

                mView.setLoadingIndicator(false);

                Bundle bundle = new Bundle();

                bundle.putString("username", user.getUsername());

                mView.startWelcomeActivity(bundle);

                if (mAccountListener != null) {
                    mAccountListener.onLoginSuccess(user);
                }

                mView.back();
            }

            @Override
            public void onLoginFail(String error) {
                Logger.print("ksdk login error message is " + error);
                if (mAccountListener != null) {
                    mAccountListener.onLoginFail(PlatformConstants.LOGINFAIL, error);
                }
                mView.setLoadingIndicator(false);
                mView.showToasts(error);
                mManager.setLogin(false);
            }

            @Override
            public void onLoginCancle() {
                Logger.print("ksdk login cancle");
                if (mAccountListener != null) {
                    mAccountListener.onLoginFail(PlatformConstants.LOGINCANCLE, "");
                }
                mView.setLoadingIndicator(false);
                mManager.setLogin(false);
            }
        });
    }

    @Override
    public void toRegisterActivity() {
        mView.startRegisterActivityForResult(RRGISTERREQUESTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, for registration and Facebook alike.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RRGISTERREQUESTCODE: {
                    // The register screen returns its credentials in the values bundle; they are
                    // put back into the fields, so the user still has to tap login.
                    Bundle bundle = data.getBundleExtra("values");
                    String username = bundle.getString("username");
                    String password = bundle.getString("password");
                    mView.setView(username, password);
                    break;
                }
                default:
                    // Lets the Facebook SDK dispatch the result to the callback registered in
                    // fbLogin.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void toForgetPasswordActivity() {
        mView.startForgetPassowordActivity();
    }

    @Override
    public void fbLogin(Activity activity) {
        // A new CallbackManager replaces any earlier one, and the callback is registered on the
        // shared LoginManager instance.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginResult.getAccessToken().getToken();
                        // Only the Facebook user id is kept; the user handed on gets the fixed
                        // name FaceBook User and the FBLOGIN type.
                        String uid = loginResult.getAccessToken().getUserId();
                        User user = new User(PlatformConstants.FBLOGIN, "FaceBook User", "");
                        user.setLoginType(PlatformConstants.FBLOGIN);
                        user.setUid(uid);
                        // Status 0 is the only value loginThirdCallBack acts on.
                        loginThirdCallBack(0, user, activity);
                        Log.e("FacebookSdk", "onSuccess");
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged; the login screen stays as it was.
                        Log.e("FacebookSdk", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FacebookSdk", "onError");
                    }
                });
    }

    /**
     * Asks the platform to accept a Facebook user id and, on success, finishes login like the
     * other paths. The id is URL-encoded before it is sent, so characters such as spaces or
     * ampersands are escaped.
     */
    public void loginThirdCallBack(int status, User user, Activity activity) {
        if (status == 0) {
            try {
                mPlatform.checkFacebook(URLEncoder.encode(user.getUid(), "UTF-8"), activity, new onLoginCallBack() {
                    @Override
                    public void onLoginSuccess(User user) {
                        // This user is the one returned by the platform and shadows the parameter,
                        // so the stored user comes from the platform response.
                        user.setLoginType(PlatformConstants.FBLOGIN);
                        mView.setLoadingIndicator(false);
                        mManager.setLogin(true);
                        Bundle bundle = new Bundle();
                        // The welcome screen shows the fixed name FaceBook User rather than a name
                        // from the platform.
                        bundle.putString("username", "FaceBook User");
                        mView.startWelcomeActivity(bundle);
                        mManager.insertUser(user);
                        if (mAccountListener != null) {
                            mAccountListener.onLoginSuccess(user);
                        }
                        mView.back();
                    }

                    @Override
                    public void onLoginFail(String error) {

                    }

                    @Override
                    public void onLoginCancle() {

                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate() {
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());

        mManager = UserManager.getInstance();

        // The listener is read once here, so one registered with AccountManager after this point
        // is not seen by this presenter.
        mAccountListener = AccountManager.getInstance().getAccountListener();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Hides the loading indicator when the screen pauses, so it is not left showing on return.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        // Hands teardown to the platform through cancle once the activity is destroyed.
        mPlatform.cancle();
    }

}
