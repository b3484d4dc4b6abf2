/*
 * Runs the SMS password reset in two steps. onSendClick validates username and phone, asks the
 * platform to send a code and, on success, locks the send button for a 15-second countdown. Sure
 * validates username, password and code and verifies the code; only after that succeeds does
 * changePassword submit the MD5 hash of the new password. The platform object is built in onCreate
 * and used by both taps, and onDestory cancels it along with any running countdown.
 */
package com.eldedex.ksdk.account.reset.sms;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.CheckUtil;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.callback.onSendCallBack;
import com.eldedex.ksdk.platform.callback.onVerifyCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class ResetPasswordSMSPresenter extends BasePresenter<ResetPasswordSMSContract.View>
        implements ResetPasswordSMSContract.Present {

    private KSDKPlatform mPlatform;

    public ResetPasswordSMSPresenter(ResetPasswordSMSContract.View mView) {
        super(mView);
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
        // Hides the overlay so that a request still in flight does not leave it shown while the
        // screen is paused.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
        // The timer exists only after a successful send, so it may still be null here.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onSendClick() {
        String phone = mView.getPhone();
        String username = mView.getUsername();
        // Nothing is sent and no overlay is shown unless both fields pass; the check itself shows
        // the toast.
        if (checkPhoneUsername(username, phone)) {
            mView.setLoadingIndicator(true);
            mPlatform.SendSMSCode(username, phone, new onSendCallBack() {
                @Override
                public void onSendSuccess(String message) {
                    startCountDownTimer();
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
    public void Sure() {
        String username = mView.getUsername();
        String code = mView.getCode();
        String password = mView.getPassword();
        if (check(username, password, code)) {
            mView.setLoadingIndicator(true);
            mPlatform.VerifySMSCode(username, code, new onVerifyCallBack() {
                @Override
                public void onVerifySuccess(User user) {
                    // The overlay is left on here; changePassword's callbacks are what turn it
                    // off.
                    changePassword(username, password);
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
        // The platform receives the MD5 hash of the UTF-8 password, not the typed text.
        password = MD5Utils.MD5Encode(password, "utf8");
        mPlatform.ChangePasswordBySMS(username, password, new onVerifyCallBack() {
            @Override
            public void onVerifySuccess(User user) {
                // 更改用户
                UserManager.getInstance().insertUser(user);
                // After the returned user has been stored, init_db_user is broadcast; back() runs
                // last and closes this screen together with ForgetActivity.
                mView.getContext().sendBroadcast(new Intent("init_db_user"));
                mView.showToasts(user.getMessage());
                mView.setLoadingIndicator(false);
                mView.back();
            }

            @Override
            public void onVerifyFail(String error) {
                mView.showToasts(error);
                mView.setLoadingIndicator(false);
            }
        });
    }

    /**
     * Checks stop at the first failure, so one toast is shown per tap: emptiness of username,
     * password and code comes first, then their formats. A username passes if it matches either
     * the username rule or the email rule, and only a bad username clears its field.
     */
    private boolean check(String username, String password, String code) {

        boolean flag = true;
        if (TextUtils.isEmpty(username)) {
            flag = false;
            mView.showToasts(R.string.ksdk_login_username_null);
        } else if (TextUtils.isEmpty(password)) {
            flag = false;
            mView.showToasts(R.string.ksdk_login_password_null);
        } else if (TextUtils.isEmpty(code)) {
            flag = false;
            mView.showToasts(R.string.ksdk_reset_password_code_null);
        } else if (!CheckUtil.checkUsername(username) && !CheckUtil.checkEmail(username)) {
            flag = false;
            mView.showToasts(R.string.ksdk_register_username_error);
            mView.setUsernameNull();
        } else if (!CheckUtil.checkPassword(password)) {
            flag = false;
            mView.showToasts(R.string.ksdk_register_password_error);
        } else if (!CheckUtil.checkCode(code)) {
            flag = false;
            mView.showToasts(R.string.ksdk_reset_password_code_error);
        }
        return flag;
    }

    /**
     * Uses the same first-failure order as check, for the send step; a badly formed username or
     * phone clears that field so the user retypes it.
     */
    private boolean checkPhoneUsername(String username, String phone) {

        boolean flag = true;
        if (TextUtils.isEmpty(username)) {
            flag = false;
            mView.showToasts(R.string.ksdk_login_username_null);
        } else if (TextUtils.isEmpty(phone)) {
            flag = false;
            mView.showToasts(R.string.ksdk_bind_phone_null);
        } else if (!CheckUtil.checkUsername(username) && !CheckUtil.checkEmail(username)) {
            flag = false;
            mView.showToasts(R.string.ksdk_register_username_error);
            mView.setUsernameNull();
        } else if (!CheckUtil.checkPhone(phone)) {
            flag = false;
            mView.showToasts(R.string.ksdk_bind_phone_error);
            mView.setPhoneNull();
        }
        return flag;
    }

    private CountDownTimer timer;

    private void startCountDownTimer() {
        // Disabled for the whole countdown so no second code can be requested until onFinish
        // re-enables it.
        mView.setSendClick(false);
        // Counts down 15000 ms in steps of 1000 ms. num counts ticks instead of reading
        // millisUntilFinished, so the first tick, which CountDownTimer delivers as soon as it
        // starts, shows 14s.
        timer = new CountDownTimer(1000 * 15, 1000) {
            int num = 15;
            @Override
            public void onTick(long millisUntilFinished) {
                num = num - 1;
                mView.setSendText(num + "s");
            }

            @Override
            public void onFinish() {
                // Restores the original send label from resources before re-enabling the button.
                mView.setSendText(mView.getContext().getResources()
                        .getString(R.string.ksdk_reset_password_code_send));
                mView.setSendClick(true);
            }
        };
        timer.start();
    }

}
