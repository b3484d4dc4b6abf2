/*
 * Checks that the user knows the password of an account before binding it. The username and a from
 * value arrive in the values bundle of the starting intent, and the typed password is sent to the
 * platform login. On success, the session id from that login is forwarded with the same username
 * and from value to the bind screen. onCreate must run before the other methods, since it sets the
 * username and the platform they use.
 */
package com.eldedex.ksdk.account.bind.confirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.MD5Utils;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class BindConfirmPresenter extends BasePresenter<BindConfirmContract.View> implements BindConfirmContract.Present {

    /**
     * Taken from the incoming bundle and passed through unchanged to the bind screen; 0 when the
     * key is absent.
     */
    private int mFrom = 0;

    private String username;

    private KSDKPlatform mPlatform;

    public BindConfirmPresenter(BindConfirmContract.View mView) {
        super(mView);
    }


    @Override
    public void onCreate() {
        Intent intent = ((Activity) mView.getContext()).getIntent();

        Bundle bundle = intent.getBundleExtra("values");

        username = bundle.getString("username");

        mFrom = bundle.getInt("from", 0);

        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void back() {
        mView.back();
    }

    @Override
    public void Confirm() {
        // An empty password stops here with a toast; otherwise the loading indicator stays up
        // until the success or failure callback below hides it.
        String password = mView.getPassword();
        if (check(password)) {
            mView.setLoadingIndicator(true);
            // The platform receives the output of MD5Encode, not the typed text.
            password = MD5Utils.MD5Encode(password, "utf8");
            mPlatform.Login(username, password, new onLoginCallBack() {
                @Override
                public void onLoginSuccess(User user) {
                    mView.setLoadingIndicator(false);
                    mView.showToasts(R.string.ksdk_bind_password_ok);
                    startBind(user.getSessionId());
                }

                @Override
                public void onLoginFail(String error) {
                    mView.showToasts(R.string.ksdk_bind_password_error);
                    mView.setLoadingIndicator(false);
                }

                @Override
                public void onLoginCancle() {

                }
            });
        }

    }

    /**
     * Builds a fresh bundle for the bind screen from the stored from value and username plus the
     * session id returned by the successful login.
     */
    private void startBind(String sessionId) {

        Bundle bundle = new Bundle();

        bundle.putInt("from", mFrom);

        bundle.putString("username", username);

        bundle.putString("session", sessionId);

        mView.startBindActivity(bundle);
    }

    private boolean check(String password) {
        boolean boo = true;

        if (TextUtils.isEmpty(password)) {
            boo = false;
            mView.showToasts(R.string.ksdk_login_password_null);
        }

        return boo;
    }

}
