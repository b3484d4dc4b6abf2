/*
 * Collects username, password, phone number and SMS code on one screen and hands every decision to
 * a ResetPasswordSMSPresenter, which it creates and starts in initWidget. The send, confirm and
 * back buttons are wired in initView. The presenter then reads the fields back through the trimmed
 * getters and drives toasts, the loading overlay and the send button's label and enabled state
 * through the View methods. Resume, pause and destroy are forwarded so the presenter can hide the
 * loading overlay and stop its work.
 */
package com.eldedex.ksdk.account.reset.sms;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.reset.forget.ForgetActivity;
import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class ResetPasswordSMSActivity extends BaseActivity implements ResetPasswordSMSContract.View {


    private EditText mUsername;
    private EditText mPassword;
    private EditText mPhone;
    private EditText mCode;
    private TextView mSend;

    /**
     * Created in initWidget; the click listeners set in initView call into it, so it must exist
     * before the first tap.
     */
    private ResetPasswordSMSContract.Present mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_reset_password_sms;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPresenter = new ResetPasswordSMSPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mUsername = findViewById(R.id.act_reset_username);
        mPassword = findViewById(R.id.act_reset_password);
        mPhone = findViewById(R.id.act_reset_phone);
        mCode = findViewById(R.id.act_reset_code);

        mSend = findViewById(R.id.act_reset_send);
        mSend.setOnClickListener(v -> {
            mPresenter.onSendClick();
        });
        findViewById(R.id.act_include_back).setOnClickListener(this::back);
        findViewById(R.id.act_reset_sure).setOnClickListener(v ->{
            mPresenter.Sure();
        });
    }

    /**
     * The back arrow only closes this screen, unlike the public back() that the presenter calls
     * after a successful reset.
     */
    private void back(View v) {
        finish();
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

    @Override
    public String getUsername() {
        // Trimmed so that input made only of spaces reaches the presenter's checks as an empty
        // string.
        return mUsername.getText().toString().trim();
    }

    @Override
    public String getPhone() {
        return mPhone.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPassword.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return mCode.getText().toString().trim();
    }

    @Override
    public void showToasts(String message) {
        showToast(message);
    }

    @Override
    public void setUsernameNull() {
        mUsername.setText("");
    }

    @Override
    public void setPhoneNull() {
        mPhone.setText("");
    }

    @Override
    public void setSendClick(boolean click) {
        mSend.setEnabled(click);
    }

    @Override
    public void setSendText(String text) {
        mSend.setText(text);
    }

    @Override
    public void back() {
        // Closes the ForgetActivity screen as well as this one, so a finished reset does not
        // return the user to it.
        AppManager.getInstance().finishActivity(ForgetActivity.class);
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToasts(int message) {
        showToast(message);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }


}
