/*
 * Form for resetting a password by email. It collects username, email, new password and code, and
 * forwards the send and confirm buttons to ResetPasswordMailPresenter, which reads the fields back
 * through the trimmed getters. Back closes both this screen and ForgetActivity through AppManager.
 * Lifecycle callbacks are forwarded so the presenter can hide the loading view on pause and call
 * cancle on destroy.
 */
package com.eldedex.ksdk.account.reset.mail;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.reset.forget.ForgetActivity;
import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class ResetPasswordMailActivity extends BaseActivity implements ResetPasswordMailContract.View{

    private ResetPasswordMailContract.Present mPresenter;
    //用户名输入框
    private EditText mUsername;
    //邮箱输入框
    private EditText mEmail;
    //更改的密码
    private EditText mPassword;
    //邮箱验证码
    private EditText mCode;
    //发送
    private TextView mSend;
    //确认
    private TextView mSure;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_reset_password_mail;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The presenter must exist before any click listener set in initView can fire; its
        // onCreate obtains the platform object that sending and confirming use.
        mPresenter = new ResetPasswordMailPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mUsername = findViewById(R.id.act_reset_username);
        mEmail = findViewById(R.id.act_reset_email);
        mPassword = findViewById(R.id.act_reset_password);
        mCode = findViewById(R.id.act_reset_code);
        mSend = findViewById(R.id.act_reset_send);
        mSend.setOnClickListener(v -> mPresenter.onSendClick());
        findViewById(R.id.act_include_back).setOnClickListener(v -> mPresenter.back());
        // Send only requests a code, while confirm validates all four fields before changing the
        // password.
        findViewById(R.id.act_reset_sure).setOnClickListener(v -> mPresenter.Sure());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestory();
    }

    /**
     * 获取上下文
     *
     * @return
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 显示toast内容
     *
     * @param messageId
     */
    @Override
    public void showToasts(int messageId) {
        showToast(messageId);
    }

    @Override
    public String getUsername() {
        // Returns an empty string if initView has not bound the field yet, and strips surrounding
        // spaces, so input such as " bob " is validated as "bob".
        return mUsername == null ? "":mUsername.getText().toString().trim();
    }

    @Override
    public String getEmail() {
        return mEmail == null ? "":mEmail.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // The password is trimmed as well, so leading or trailing spaces never become part of the
        // new password.
        return mPassword == null ? "":mPassword.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return mCode == null ? "":mCode.getText().toString().trim();
    }

    /**
     * 返回键
     */
    @Override
    public void back() {
        // Closing ForgetActivity as well means that leaving this screen skips the recovery chooser
        // instead of returning to it.
        AppManager.getInstance().finishActivity(ForgetActivity.class);
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * 显示toast
     *
     * @param message
     */
    @Override
    public void showToasts(String message) {
        showToast(message);
    }

    /**
     * 控制加载loading状态
     *
     * @param active
     */
    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }
}
