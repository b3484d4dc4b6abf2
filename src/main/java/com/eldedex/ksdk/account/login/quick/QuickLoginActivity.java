/*
 * Runs the quick-login screen for saved accounts. It shows the selected account's name and bind
 * link, a drop-down of all saved accounts, and login and forgot-password buttons. Each click goes
 * to a QuickLoginPresenter, which calls back through the View methods here to update text, open or
 * close the drop-down, toggle the spinner and start other screens. initView reads users and texts
 * from the presenter that initWidget creates, so initWidget must run first. Lifecycle calls are
 * passed on, ending with the presenter's onDestory.
 */
package com.eldedex.ksdk.account.login.quick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.bind.account.BindAccountActivity;
import com.eldedex.ksdk.account.bind.confirm.BindConfirmActivity;
import com.eldedex.ksdk.account.login.login.LoginActivty;
import com.eldedex.ksdk.account.login.quick.view.DropWindow;
import com.eldedex.ksdk.account.reset.forget.ForgetActivity;
import com.eldedex.ksdk.account.welcome.WelcomeActivity;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class QuickLoginActivity extends BaseActivity implements QuickLoginContract.View,DropWindow.onDropWindowListener {

    private QuickLoginContract.Present mPresent;
    //下拉框
    private DropWindow mWindow;
    //显示下拉框值的文本控件
    private TextView mUsername;
    //显示绑定文字的文本控件
    private TextView mBindText;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_login_quick;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // onCreate loads the saved accounts and the bind text, which initView then reads to fill
        // both labels.
        mPresent = new QuickLoginPresenter(this);
        mPresent.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();

        mUsername = findViewById(R.id.act_quick_login_username);
        mBindText = findViewById(R.id.act_quick_login_bind);
        mUsername.setText(mPresent.getUsername());
        mBindText.setText(mPresent.getBindText());
        mBindText.setOnClickListener(__ -> {
            mPresent.onBindClick();
        });
        mUsername.setOnClickListener(__ -> {
            mPresent.showDropWindow();
        });
        // The drop-down starts with the presenter's current list, and setDropWindowIndicator
        // refreshes it before each opening, so later list changes still show.
        mWindow = new DropWindow(this,mPresent.getAllUsers());
        mWindow.setOnDropWindowListener(this);

        findViewById(R.id.act_quick_login_login).setOnClickListener(__ -> mPresent.login());
        findViewById(R.id.act_quick_login_forget).setOnClickListener(__ -> mPresent.toForgetPasswordActivity());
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
    public void setDropWindowIndicator(boolean open) {
        if(open) {
            // Refreshing first picks up accounts reloaded or deleted since the window was built,
            // and the window is anchored under the username text.
            refreshData();
            mWindow.scroll();
            mWindow.showDropWindow(mUsername);
        } else {
            mWindow.dismissDropWindow();
        }
    }

    @Override
    public void onDelete(int position) {
        // The presenter removes the account and moves the selection; if accounts remain, it also
        // resets both labels through setUsernameBindText.
        mPresent.deleteUser(position);
        // no saved account left: the full login screen, as KvGames.login opens then
        if (mPresent.getAllUsers().isEmpty()) {
            mWindow.dismissDropWindow();
            onOther();
        }

    }

    @Override
    public void onAccount(int position) {
        mPresent.selectAccount(position);
    }

    @Override
    public void onOther() {
        // Opens the full login screen and finishes this one, so going back from there does not
        // return here.
        Intent intent = new Intent(this,LoginActivty.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if(active) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }

    @Override
    public void showToasts(String messgae) {
        showToast(messgae);
    }

    @Override
    public void refreshData() {
       mWindow.setUsers(mPresent.getAllUsers());
       mWindow.notifyDataSetChanged();
    }

    @Override
    public void startForgetPassowordActivity(Bundle bundle) {
        Intent intent = new Intent(this, ForgetActivity.class);
        startActivity(intent);
    }

    @Override
    public void startWelcomeActivity(Bundle bundle) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // The presenter's bundle, holding the logged-in username, is passed whole under the
        // "values" extra.
        intent.putExtra("values",bundle);
        startActivity(intent);
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public void setUsernameBindText() {
        // Both labels are re-read after each selection or deletion. getUsername also updates the
        // presenter's cached name, which the bind and forgot-password bundles use.
        mUsername.setText(mPresent.getUsername());
        mBindText.setText(mPresent.getBindText());
    }

    @Override
    public void startBindAccountActivity() {
        Intent intent =new Intent(this, BindAccountActivity.class);
        startActivity(intent);
        // Unlike the bind-confirm screen, the bind-account screen replaces this activity.
        finish();
    }

    @Override
    public void startBindConfirmActivity(Bundle bundle) {
        Intent intent = new Intent(this, BindConfirmActivity.class);
        intent.putExtra("values",bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresent.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the platform's pending work and unregisters the presenter's broadcast receiver.
        mPresent.onDestory();
    }
}
