/*
 * Collects a username and a password typed twice for binding an account, and hands each button
 * click and lifecycle step to a BindAccountPresenter. The presenter reads the fields through the
 * getters below and shows messages and the loading view through this activity. When the bind
 * succeeds it calls back(), which opens QuickLoginActivity.
 */
package com.eldedex.ksdk.account.bind.account;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.login.quick.QuickLoginActivity;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class BindAccountActivity extends BaseActivity implements BindAccountContract.View {

    private EditText mUsername, mPassword, mPasswordAgain;

    private BindAccountContract.Presenter mPresneter;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_bind_account;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The presenter gets this activity as its view. Its onCreate creates the platform and user
        // manager, so it has to run before bind() can be clicked.
        mPresneter = new BindAccountPresenter(this);
        mPresneter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mUsername = findViewById(R.id.act_bind_username);
        mPassword = findViewById(R.id.act_bind_password);
        mPasswordAgain = findViewById(R.id.act_bind_password_again);

        findViewById(R.id.act_bind_sure).setOnClickListener(v->mPresneter.bind());
        // The header back button only closes this screen. Unlike back() below, it opens no other
        // activity.
        findViewById(R.id.act_include_back).setOnClickListener(v->back(v));
    }

    private void back(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresneter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresneter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresneter.onDestory();
    }

    @Override
    public void showToasts(int mesId) {
        showToast(mesId);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if(active) showLoadingView();
        else dismissLoadingView();
    }

    @Override
    public void back() {
        startActivity(new Intent(this, QuickLoginActivity.class));
        finish();
    }

    @Override
    public String getUsername() {
        // The text is trimmed, so surrounding spaces are dropped and a field of only spaces comes
        // back empty, which the presenter's empty check rejects.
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
    public void showToasts(String mes) {
        showToast(mes);
    }

    @Override
    public void setNullPassword() {
        // Clears both password fields together so the user retypes the pair; the username is kept.
        mPassword.setText("");
        mPasswordAgain.setText("");
    }

    @Override
    public void setNullusername() {
        // Clears the username along with both passwords, so the whole form is typed again.
        mUsername.setText("");
        mPassword.setText("");
        mPasswordAgain.setText("");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
