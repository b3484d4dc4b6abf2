/*
 * Shows a bundled HTML page in a WebView with a back button, and hands the close action to
 * TipPresenter. initWidget creates the presenter and runs its onCreate, initView wires the views
 * and loads the page, and onDestroy passes teardown on to the presenter.
 */
package com.eldedex.ksdk.account.register.service_tip;

import android.content.Context;
import android.webkit.WebView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class TipActivity extends BaseActivity implements TipContract.View{

    private WebView content_view;
    private TipContract.Presenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_service_tip;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The presenter keeps this activity as its view, and onCreate must run here so that its
        // platform object exists before onDestroy calls the presenter's onDestory.
        mPresenter = new TipPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.act_include_back).setOnClickListener(v -> finish());
        content_view = findViewById(R.id.content_view);
        content_view.loadUrl("file:///android_asset/register_tip_tw.html");

        // A view holds one click listener, so this replaces the one set above. A back tap goes
        // through the presenter's finish, which calls finishActivity and then finish.
        findViewById(R.id.act_include_back).setOnClickListener(view -> {
            mPresenter.finish();
        });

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
        if(active){
            showLoadingView();
        }else {
            dismissLoadingView();
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startWebViewActivity() {
    }
    /**
     * 显示toast内容
     *
     * @param message
     */
    @Override
    public void showToasts(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestory();
    }

}
