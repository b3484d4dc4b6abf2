/*
 * Runs the mail password reset in two user steps. onSendClick checks username and email and asks
 * the platform to mail a code. Sure checks all four fields, verifies the code, and only on success
 * sends a hash of the new password. Each request shows the loading view first, and each callback
 * clears it.
 */
package com.eldedex.ksdk.account.reset.mail;

import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.CheckUtil;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.callback.onSendCallBack;
import com.eldedex.ksdk.platform.callback.onVerifyCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class ResetPasswordMailPresenter extends BasePresenter<ResetPasswordMailContract.View>implements ResetPasswordMailContract.Present{
    private KSDKPlatform mPlatform;

    public ResetPasswordMailPresenter(ResetPasswordMailContract.View mView) {
        super(mView);
    }

    @Override
    public void onCreate() {
        // Every request below uses mPlatform, so onCreate must run before any button handler; the
        // activity calls it in initWidget.
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Clears the loading view if the screen pauses during a request; a later callback may
        // clear it again.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
    }

    @Override
    public void onSendClick() {
        String username = mView.getUsername();
        String email = mView.getEmail();
        // When a check fails, nothing is sent and the loading view stays hidden; the check has
        // already shown the reason.
        if (checkNameMail(username,email)){
            mView.setLoadingIndicator(true);
            mPlatform.SendMailCode(username, email, new onSendCallBack() {
                @Override
                public void onSendSuccess(String message) {
                    mView.showToasts(message);
                    mView.setLoadingIndicator(false);
                }

                @Override
                public void onSendFail(String error) {
                    mView.showToasts(error);
                    mView.setLoadingIndicator(false);

                }
            });
        }
    }

    @Override
    public void back() {
        mView.back();
    }

    @Override
    public void Sure() {
        String username  = mView.getUsername();
        String email = mView.getEmail();
        String password = mView.getPassword();
        String code = mView.getCode();
        if (check(username,email,password,code)){
            // The loading view stays on through both the verification and the password change.
            // Only a failed verification or one of changePassword's callbacks hides it.
            mView.setLoadingIndicator(true);
            mPlatform.VerifyMailCode(username, email, code, new onVerifyCallBack() {
                @Override
                public void onVerifySuccess(User user) {
                    // The password is changed only after the code is verified. username and
                    // password are the values captured when Sure was tapped, not read again from
                    // the form.
                    changePassword(username,password);
                }

                @Override
                public void onVerifyFail(String error) {
                    mView.showToasts(error);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void changePassword(String username, String password) {

        // Only the MD5Utils result is passed on, so the plain password never reaches
        // ChangePasswordByMail.
        String password_md5 = MD5Utils.MD5Encode(password, "utf8");
        mPlatform.ChangePasswordByMail(username, password_md5,new onVerifyCallBack() {
            // Either outcome clears the loading view; a refusal also shows its message.
            @Override
            public void onVerifySuccess(User user) {
                mView.setLoadingIndicator(false);
            }

            @Override
            public void onVerifyFail(String error) {
                mView.showToasts(error);
                mView.setLoadingIndicator(false);
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first failure with one toast: first whether
     * username, email, password and code are empty, then their formats. For example, a filled form
     * with a malformed email shows only the email-format message, even if the code is also
     * malformed.
     */
    private boolean check(String username, String email, String password, String code) {
        if (TextUtils.isEmpty(username)){
            mView.showToasts(R.string.ksdk_login_username_null);
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            mView.showToasts(R.string.ksdk_reset_password_email_null);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            mView.showToasts(R.string.ksdk_login_password_null);
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            mView.showToasts(R.string.ksdk_reset_password_code_null);
            return false;
        }

        // The username passes if either checkUsername or checkEmail accepts it, so a login written
        // as an email address is allowed.
        if (!CheckUtil.checkUsername(username) && !CheckUtil.checkEmail(username)) {
            mView.showToasts(R.string.ksdk_register_username_error);
            return false;
        }
        if (!CheckUtil.checkEmail(email)) {
            mView.showToasts(R.string.ksdk_reset_password_email_error);
            return false;
        }
        if (!CheckUtil.checkPassword(password)) {
            mView.showToasts(R.string.ksdk_register_password_error);
            return false;
        }
        if (!CheckUtil.checkCode(code)) {
            mView.showToasts(R.string.ksdk_reset_password_code_error);
            return false;
        }
        return true;
    }

    /**
     * Same rules as check, limited to username and email, so Send can run before the password and
     * code are filled.
     */
    private boolean checkNameMail(String username, String email) {
        if (TextUtils.isEmpty(username)){
            mView.showToasts(R.string.ksdk_login_username_null);
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            mView.showToasts(R.string.ksdk_reset_password_email_null);
            return false;
        }
        if (!CheckUtil.checkUsername(username) && !CheckUtil.checkEmail(username)) {
            mView.showToasts(R.string.ksdk_register_username_error);
            return false;
        }
        if (!CheckUtil.checkEmail(email)) {
            mView.showToasts(R.string.ksdk_reset_password_email_error);
            return false;
        }
        return true;
    }
}
