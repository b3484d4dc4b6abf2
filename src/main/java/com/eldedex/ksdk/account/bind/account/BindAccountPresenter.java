/*
 * Validates the bind-account form and sends the username and an MD5 hash of the password to the
 * platform's BindAccount call. On success the returned user is stored through UserManager and the
 * view returns to quick login. On failure the server message is shown. onCreate must run before
 * bind(), since it creates the platform and the manager.
 */
package com.eldedex.ksdk.account.bind.account;

import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.CheckUtil;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.callback.onVerifyCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class BindAccountPresenter extends BasePresenter<BindAccountContract.View> implements BindAccountContract.Presenter {

    private KSDKPlatform mPlatform;
    private UserManager mManager;

    public BindAccountPresenter(BindAccountContract.View mView) {
        super(mView);
    }


    @Override
    public void onCreate() {
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
        mManager = UserManager.getInstance();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Hides the loading view whenever the screen leaves the foreground, even while a request
        // is pending.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        // Cancels pending platform work when the screen is destroyed.
        mPlatform.cancle();
    }

    /**
     * The checks run in order and stop at the first failure, each showing its own message. For
     * example, "tom", "abc" and "abd" pass both empty checks, then fail the match, which clears
     * both password fields. The username must pass either the username format or the email format.
     */
    private boolean check(String name, String password, String passwordAgain) {

        if(TextUtils.isEmpty(name)){
            mView.showToasts(R.string.ksdk_login_username_null);
            return false;
        }

        if(TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)){
            mView.showToasts(R.string.ksdk_login_password_null);
            return false;
        }

        if(!password.equals(passwordAgain)){
            mView.showToasts(R.string.ksdk_register_password_equals);
            mView.setNullPassword();
            return false;
        }

        if (!CheckUtil.checkUsername(name) && !CheckUtil.checkEmail(name)) {
            mView.showToasts(R.string.ksdk_register_username_error);
            mView.setNullusername();
            return false;
        }

        if (!CheckUtil.checkPassword(password)) {
            mView.showToasts(R.string.ksdk_register_password_error);
            mView.setNullPassword();
            return false;
        }

        return true;
    }


    @Override
    public void bind() {
        String name = mView.getUsername();
        String password = mView.getPassword();
        String passwordAgain = mView.getPasswordAgain();
        boolean isCheck = check(name, password, passwordAgain);
        // The trimmed password is hashed as UTF-8 text, and only this hash is passed to
        // BindAccount.
        String MD5Code = MD5Utils.MD5Encode(password, "utf8");

        if(isCheck) {
            mView.setLoadingIndicator(true);
            mPlatform.BindAccount(name, MD5Code, new onVerifyCallBack() {
                @Override
                public void onVerifySuccess(User user) {
                    mView.showToasts(user.getMessage());
                    // Deletes by the user id as a string and then inserts, so the stored record
                    // matches the account returned by the bind.
                    mManager.deleteUser(String.valueOf(user.getUid()));
                    mManager.insertUser(user);
                    mView.setLoadingIndicator(false);
                    mView.back();
                }

                @Override
                public void onVerifyFail(String mes) {
                    mView.showToasts(mes);
                    mView.setLoadingIndicator(false);
                }
            });
        }

    }
}
