/*
 * Validates sign-up input from the View and, if it passes, registers through the KSDKPlatform
 * built in onCreate, sending the password as an MD5 hash. Register reads the three fields, checks
 * them in checkUsernameAndPassword, shows the loading view and then waits for the callback.
 * Success shows the returned message and gives the View a bundle with the username and typed
 * password, while failure shows the error text. Both paths hide the loading view again. onCreate
 * must run before Register or onDestory, since both use mPlatform.
 */
package com.eldedex.ksdk.account.register;

import android.os.Bundle;
import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.CheckUtil;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.callback.onRegisterCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class RegisterPresenter extends BasePresenter<RegisterContract.View> implements RegisterContract.Presenter {
    /**
     * Null until onCreate runs.
     */
    private KSDKPlatform mPlatform;

    public RegisterPresenter(RegisterContract.View view) {
        super(view);
    }

    @Override
    public void onCreate() {
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Hides the loading view when the screen pauses, even if a request is still pending.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
    }

    @Override
    public void Register() {

        String username = mView.getUsername();
        String password = mView.getPassword();
        String passwordAgain = mView.getPasswordAgain();

        // If validation fails, no request is sent, and the check has already shown its own toast.
        if (checkUsernameAndPassword(username, password, passwordAgain)) {
            mView.setLoadingIndicator(true);
            // Only the hash of the password goes to the platform, and "utf8" is the encoding name
            // given to MD5Encode.
            mPlatform.Register(username, MD5Utils.MD5Encode(password, "utf8"), new onRegisterCallBack() {
                @Override
                public void onRegisterSuccess(User user) {
                    Logger.print(user.toString());
                    mView.showToasts(user.getMessage());
                    Bundle bundle = new Bundle();
                    bundle.putString("username", username);
                    // The bundle holds the password as typed, not its hash, so the calling screen
                    // gets the plain value.
                    bundle.putString("password", password);
                    mView.registerSuccess(bundle);
                    // Runs after registerSuccess has already called finish on the activity.
                    mView.setLoadingIndicator(false);
                }

                @Override
                public void onRegisterFail(String error) {
                    Logger.print(error);
                    mView.showToasts(error);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    @Override
    public void finish() {
        mView.finishActivity();
    }

    @Override
    public void toProtocolActivity() {
        mView.startWebViewActivity();
    }

    /**
     * 检查账号，密码，再次输入的密码
     */
    private boolean checkUsernameAndPassword(String username, String password, String passwordAgain) {
        // Checks run in order and stop at the first failure with a toast: empty username, an empty
        // password field, mismatched passwords, username format, then the password rule. For
        // example, "abc" and "abd" fail on the mismatch before the username is ever checked.
        if (TextUtils.isEmpty(username)) {
            mView.showToasts(R.string.ksdk_login_username_null);
            return false;
        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
            mView.showToasts(R.string.ksdk_login_password_null);
            return false;
        } else {
            // A mismatch clears both password fields but keeps the username.
            if (!password.equals(passwordAgain)){
                mView.showToasts(R.string.ksdk_register_password_equals);
                mView.setNullPassword();
                return false;
            } else {
                // The username passes if it meets either the username rule or the email rule, and
                // only then is the password rule checked.
                if (CheckUtil.checkUsername(username) || CheckUtil.checkEmail(username)){
                    if (!CheckUtil.checkPassword(password)){
                        mView.showToasts(R.string.ksdk_register_password_error);
                        mView.setNullPassword();
                        return false;
                    }
                    return true;
                } else {
                    // An invalid username clears every field, including the passwords that already
                    // matched.
                    mView.showToasts(R.string.ksdk_register_username_error);
                    mView.setNullusername();
                    return false;
                }
            }
        }
    }
}
