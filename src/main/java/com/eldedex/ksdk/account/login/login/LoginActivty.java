/*
 * Hosts the account login screen, with fields for username and password and buttons for account
 * login, guest login, registration, password reset and Facebook login, each forwarded to
 * LoginPresenter. Facebook login is started here through LoginManager, but its result comes back
 * in onActivityResult and is handed to the presenter, whose callback manager was set up in
 * initWidget. The presenter drives navigation back through this view, opening the welcome screen
 * and closing this screen after a successful login.
 */
package com.eldedex.ksdk.account.login.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.login.quick.QuickLoginActivity;
import com.eldedex.ksdk.account.register.RegisterActivity;
import com.eldedex.ksdk.account.reset.forget.ForgetActivity;
import com.eldedex.ksdk.account.welcome.WelcomeActivity;
import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.base.BaseActivity;

import java.util.Collections;

public class LoginActivty extends BaseActivity implements LoginContract.View {

    private LoginContract.Present mPresenter;

    private EditText mUsername;

    private EditText mPassword;
    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_login;
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mPresenter = new LoginPresenter(this);

        // onCreate connects the presenter to the platform and user store, and fbLogin registers
        // the Facebook callback before the button can start a login whose result needs handling.
        mPresenter.onCreate();

        mPresenter.fbLogin(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mUsername = findViewById(R.id.act_login_username);

        mPassword = findViewById(R.id.act_login_password);

        findViewById(R.id.act_login_login).setOnClickListener(__->mPresenter.userLogin());

        findViewById(R.id.act_login_guest).setOnClickListener(__->mPresenter.guestLogin());

        findViewById(R.id.act_login_register).setOnClickListener(__->mPresenter.toRegisterActivity());

        findViewById(R.id.act_login_forget).setOnClickListener(__->mPresenter.toForgetPasswordActivity());

        findViewById(R.id.btn_fb_login1).setOnClickListener(__ -> loginFb());

    }

    private void loginFb() {
        // Requests only the public_profile read permission; the outcome reaches the callback
        // registered in LoginPresenter.fbLogin by way of onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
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
        return mUsername.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mPassword.getText().toString().trim();
    }

    @Override
    public void startRegisterActivityForResult(int requestCode) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Used after registration to prefill both fields with the new account's credentials.
     */
    @Override
    public void setView(String username, String password) {
        mUsername.setText(username);
        mPassword.setText(password);
    }

    @Override
    public void startForgetPassowordActivity() {
        Intent intent = new Intent(this, ForgetActivity.class);
        startActivity(intent);
    }

    @Override
    public void startWelcomeActivity(Bundle bundle) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("values",bundle);
        startActivity(intent);
    }

    @Override
    public void back() {
        // Asks AppManager to finish QuickLoginActivity as well as finishing this screen.
        AppManager.getInstance().finishActivity(QuickLoginActivity.class);
        finish();
    }

    @Override
    public void showToasts(String message) {
        showToast(message);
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
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both registration results and Facebook login results arrive here; the presenter tells
        // them apart by request code.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

}
