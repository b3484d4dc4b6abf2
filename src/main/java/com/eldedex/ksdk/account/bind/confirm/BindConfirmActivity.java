/*
 * Shows the account name passed in by the caller, collects a password, and hands each tap to
 * BindConfirmPresenter, which checks the password and may open BindActivity. The activity only
 * renders and forwards: it exposes the typed password, toasts, the loading indicator, closing and
 * navigation, while the presenter holds the username and the platform connection.
 */
package com.eldedex.ksdk.account.bind.confirm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.bind.bind.BindActivity;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class BindConfirmActivity extends BaseActivity implements BindConfirmContract.View {
    private TextView mUsername;

    private EditText mPassword;

    private BindConfirmContract.Present mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_bind_confirm;
    }

    /**
     * The presenter is created here and its onCreate reads the incoming intent, so initView, which
     * calls getUsername, depends on this having run first.
     */
    @Override
    protected void initWidget() {
        super.initWidget();

        mPresenter = new BindConfirmPresenter(this);

        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();

        mUsername = findViewById(R.id.act_bind_username);

        mUsername.setText(mPresenter.getUsername());

        mPassword = findViewById(R.id.act_bind_password);

        findViewById(R.id.act_bind_sure).setOnClickListener(__ -> mPresenter.Confirm());

        findViewById(R.id.act_include_back).setOnClickListener(__ -> mPresenter.back());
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
    public String getPassword() {
        // Trimmed, so a password made only of spaces reaches the presenter as empty and is
        // rejected there.
        return mPassword.getText().toString().trim();
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void startBindActivity(Bundle bundle) {
        // Wraps the bundle under the key values, the same key BindConfirmPresenter.onCreate reads
        // from its own intent.
        Intent intent = new Intent(this, BindActivity.class);
        intent.putExtra("values", bundle);
        startActivity(intent);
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
    protected void onDestroy() {
        // Lets the presenter tear down its platform work when the screen goes away.
        super.onDestroy();
        mPresenter.onDestory();
    }
}
