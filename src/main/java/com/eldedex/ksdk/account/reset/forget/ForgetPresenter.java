/*
 * Holds the content of the single recovery button and routes its actions. onCreate fills the label
 * from a string resource via the view's context and sets fixed drawable ids, and the getters
 * return these unchanged. A button tap always opens the mail reset screen.
 */
package com.eldedex.ksdk.account.reset.forget;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BasePresenter;

public class ForgetPresenter extends BasePresenter<ForgetContract.View> implements ForgetContract.Present {
    private String mText;
    private int mImageRes;
    private int mBackgroundRes;

    public ForgetPresenter(ForgetContract.View mView) {
        super(mView);
    }

    @Override
    public void onCreate() {
        mBackgroundRes = R.drawable.ripple_bt_green;
        // This needs the view's context, so onCreate must run before the getters are used; until
        // then getText returns null and the ids are 0.
        mText = mView.getContext().getResources().getString(R.string.ksdk_reset_password_email);
        mImageRes = R.drawable.ksdk_ic_email;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void back() {
        mView.back();
    }

    @Override
    public void toResetPasswordActivity() {
        mView.startResetMailPasswordActivity();
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public int getImage() {
        return mImageRes;
    }

    @Override
    public int getBackground() {
        return mBackgroundRes;
    }
}
