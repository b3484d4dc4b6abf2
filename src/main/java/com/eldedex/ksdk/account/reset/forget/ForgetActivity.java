/*
 * Offers the password-recovery choice as a button built in code. ForgetPresenter supplies the
 * button's label, icon and background in onCreate, and a tap asks the presenter, which opens
 * ResetPasswordMailActivity. The back button also goes through the presenter, which calls back and
 * so finish. Lifecycle callbacks are forwarded to the presenter.
 */
package com.eldedex.ksdk.account.reset.forget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.reset.mail.ResetPasswordMailActivity;
import com.eldedex.ksdk.account.reset.sms.ResetPasswordSMSActivity;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class ForgetActivity extends BaseActivity implements ForgetContract.View{
    private ForgetContract.Present mPresenter;
    private LinearLayout mLL;
    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_forget;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPresenter = new ForgetPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.act_include_back).setOnClickListener(v -> mPresenter.back());
        mLL = findViewById(R.id.act_forget_ll);
        // initForget reads the label, icon and background that the presenter filled in onCreate,
        // so initWidget must run first. Otherwise the label is null and the resource ids are 0.
        initForget();
    }

    private void initForget() {
        // Inflating with a null parent drops the layout's own layout_ attributes, so the size is
        // set explicitly from dimens below.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.ksdk_item_forget, null);
        // getDimension returns pixels as a float, and the int cast truncates it, so 40.5 becomes
        // 40.
        int width = (int) getResources().getDimension(R.dimen.ksdk_item_forget_width);
        int height = (int) getResources().getDimension(R.dimen.ksdk_item_forget_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        tv.setLayoutParams(params);
        tv.setText(mPresenter.getText());
        // Putting the icon in the top slot draws it above the label; 0 leaves the other three
        // sides empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, mPresenter.getImage(), 0, 0);
        tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.ksdk_margin_5));
        tv.setBackgroundResource(mPresenter.getBackground());
        mLL.addView(tv);
        // The tap goes to the presenter, which picks the target screen; with the current presenter
        // that is always the mail reset.
        tv.setOnClickListener(v -> mPresenter.toResetPasswordActivity());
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

    /**
     * 控制加载loading的状态
     *
     * @param active
     */
    @Override
    public void setLoadingIndicator(boolean active) {

    }

    /**
     * 返回键
     */
    @Override
    public void back() {
        finish();
    }

    @Override
    public void startResetMailPasswordActivity() {
        Intent intent = new Intent(this, ResetPasswordMailActivity.class);
        startActivity(intent);
    }

    @Override
    public void startResetSmsPasswordActivity() {
        Intent intent = new Intent(this, ResetPasswordSMSActivity.class);
        startActivity(intent);
    }


}
