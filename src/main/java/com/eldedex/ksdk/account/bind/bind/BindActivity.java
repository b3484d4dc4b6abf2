/*
 * Shows a bind form for either a phone number or an email, with a code field and a send-code
 * button, and passes each click to BindPresenter. The presenter supplies the title and hints. It
 * drives the button's text and enabled state during its countdown. On success it calls back(),
 * which closes this screen and BindConfirmActivity.
 */
package com.eldedex.ksdk.account.bind.bind;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.bind.confirm.BindConfirmActivity;
import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class BindActivity extends BaseActivity implements BindContract.View {

    private TextView mName, mSend;
    private EditText mText, mHint;

    private BindContract.Present mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_bind;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPresenter = new BindPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mName = findViewById(R.id.act_bind_name);
        mText = findViewById(R.id.act_bind_text);
        mHint = findViewById(R.id.act_bind_code);
        mSend = findViewById(R.id.act_bind_send);

        // Needs the presenter to have run onCreate already; until then these getters return null.
        mName.setText(mPresenter.getName());
        mText.setHint(mPresenter.getText());
        mHint.setHint(mPresenter.getHint());

        mSend.setOnClickListener(v->mPresenter.sendCode());
        findViewById(R.id.act_bind_sure).setOnClickListener(v->mPresenter.bind());
        findViewById(R.id.act_include_back).setOnClickListener(v->back(v));
    }

    private void back(View v) {
        finish();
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
    public String getText() {
        return mText.getText().toString().trim();
    }

    @Override
    public void showToasts(String mes) {
        showToast(mes);
    }

    @Override
    public void setSendText(String mes) {
        mSend.setText(mes);
    }

    @Override
    public void setSendClick(boolean isClick) {
        // Kept disabled while the countdown runs, so no second code can be requested during it.
        mSend.setEnabled(isClick);
    }

    @Override
    public void back() {
        // Closes the confirm screen as well as this one. The header back button closes only this
        // one.
        AppManager.getInstance().finishActivity(BindConfirmActivity.class);
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public String getCode() {
        return mHint.getText().toString().trim();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
