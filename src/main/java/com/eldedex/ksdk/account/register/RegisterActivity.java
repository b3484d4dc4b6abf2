/*
 * Registration screen that serves as the View for RegisterPresenter. It creates the presenter in
 * initWidget and hands the agree, confirm and back taps to it. It answers the presenter by reading
 * trimmed field text, clearing fields, toggling the loading view and showing toasts. On success it
 * returns the presenter's bundle to the caller under "values" with RESULT_OK and finishes.
 */
package com.eldedex.ksdk.account.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.register.service_tip.TipActivity;
import com.eldedex.ksdk.internal.base.BaseActivity;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements RegisterContract.View {

    private EditText mUsername;
    private EditText mPassword;
    private EditText mPasswordAgain;
    private RegisterContract.Presenter mPresenter;
    /**
     * Request code passed when TipActivity is started for a result.
     */
    private int requestCode = 2000;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_register;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPresenter = new RegisterPresenter(this);
        // onCreate builds the platform object that Register needs, so it must run before the
        // confirm button is used.
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mUsername = findViewById(R.id.act_register_username);
        mPassword = findViewById(R.id.act_register_password);
        mPasswordAgain = findViewById(R.id.act_register_password_again);
        // The lambdas read mPresenter only when tapped, so the presenter just has to exist before
        // the first tap.
        findViewById(R.id.act_register_agree).setOnClickListener(__ -> mPresenter.toProtocolActivity());
        findViewById(R.id.act_register_sure).setOnClickListener(__ -> mPresenter.Register());
        findViewById(R.id.act_include_back).setOnClickListener(__ -> mPresenter.finish());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToasts(int messageId) {
        showToast(messageId);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }

    @Override
    public String getUsername() {
        // Trimming drops leading and trailing spaces, so a name made only of spaces reaches the
        // presenter as empty.
        return mUsername.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPassword.getText().toString().trim();
    }

    @Override
    public String getPasswordAgain() {
        return mPasswordAgain.getText().toString().trim();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setNullPassword() {
        // Used after a password mismatch or a failed password rule, and keeps the username.
        mPassword.setText("");
        mPasswordAgain.setText("");
    }

    @Override
    public void setNullusername() {
        // Used when the username fails validation, and clears all three fields.
        mUsername.setText("");
        mPassword.setText("");
        mPasswordAgain.setText("");
    }

    @Override
    public void registerSuccess(Bundle bundle) {
        // The bundle is attached to this activity's own launch intent and returned as the result
        // data before the screen closes.
        setResult(Activity.RESULT_OK, getIntent().putExtra("values", bundle));
        finish();
    }

    @Override
    public void startWebViewActivity() {
        Intent intent = new Intent(this, TipActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * String overload, used for messages that come back from registration, as opposed to resource
     * ids.
     */
    @Override
    public void showToasts(String message) {
        showToast(message);
    }
}
