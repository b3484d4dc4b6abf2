/*
 * Base screen for the SDK. It sets the subclass layout, registers the activity with AppManager,
 * then runs initWidget and initView in that order. It also offers toast helpers and a shared
 * loading dialog, and unregisters the activity when it is destroyed.
 */
package com.eldedex.ksdk.internal.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.view.LoadingView;

public abstract class BaseActivity extends Activity {
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout ID of 0 or -1 skips everything below, including registration and both init
        // hooks.
        if (getLayoutId() == -1 || getLayoutId() == 0) return;

        setContentView(getLayoutId());

        AppManager.getInstance().addActivity(this);

        // initWidget runs first, so subclasses can read intent data before initView builds views
        // from it.
        initWidget();

        initView();
    }

    protected void initWidget() {

    }

    /**
     * Subclasses overriding initView must call super. Otherwise showLoadingView creates the dialog
     * lazily without the dismiss callback.
     */
    protected void initView() {
        mLoadingView = new LoadingView(this);
        mLoadingView.setOnDismissListener(dialog -> onLoadingDismiss());
    }

    protected void onLoadingDismiss() {
    }

    protected void showToast(int resId) {
        // -1 counts as "no message" and shows nothing.
        if (resId != -1) {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(String msg) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    protected void showLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
        }

        // The dialog is never shown twice.
        if (!mLoadingView.isShowing()) {
            mLoadingView.show();
        }
    }

    protected void dismissLoadingView() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    /**
     * 设置当前页的layout
     *
     * @return layout的资源ID <code>R.layout.**</code>
     */
    protected abstract int getLayoutId();


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This removes the activity from AppManager, undoing the registration done in onCreate.
        AppManager.getInstance().finishActivity(this);
    }
}
