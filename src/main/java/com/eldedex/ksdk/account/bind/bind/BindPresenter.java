/*
 * Drives the bind screen for one of two targets, picked by the "from" value in the launching
 * intent's "values" bundle: 0 means phone, and any other value means email. The same bundle
 * supplies the username and session id used by the platform calls. The user first requests a code
 * for the typed address, then submits it with bind(). Both steps validate input locally, show the
 * loading view during the platform call and show the returned message. A successful SMS send
 * disables the send button for a 15-second countdown.
 */
package com.eldedex.ksdk.account.bind.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.internal.util.CheckUtil;
import com.eldedex.ksdk.platform.callback.onBindCallBack;
import com.eldedex.ksdk.platform.callback.onSendCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class BindPresenter extends BasePresenter<BindContract.View> implements BindContract.Present {

    private KSDKPlatform mPlatform;
    private String name;
    private String text;
    private String hint;
    private String mUsername;
    private String mSessionId;
    private CountDownTimer timer;

    /**
     * 0 selects phone binding; every other value selects email.
     */
    private int mFrom = 0;


    public BindPresenter(BindContract.View mView) {
        super(mView);
    }


    @Override
    public void onCreate() {
        // Assumes the view's context is the activity that was launched with a "values" bundle.
        Intent intent = ((Activity) mView.getContext()).getIntent();
        Bundle bundle = intent.getBundleExtra("values");
        // A missing "from" defaults to 0, which means phone binding.
        mFrom = bundle.getInt("from", 0);
        mUsername= bundle.getString("username");
        mSessionId = bundle.getString("session");

        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());

        initData();
    }

    /**
     * Picks the title, address hint and code hint shown by the activity; these stay null until
     * this runs.
     */
    private void initData() {
        if(mFrom == 0){//bind phone
            name = mView.getContext().getResources().getString(R.string.ksdk_bind_phone);
            text = mView.getContext().getResources().getString(R.string.ksdk_bind_phone_text);
            hint = mView.getContext().getResources().getString(R.string.ksdk_bind_phone_hint);
        }else{//bind mail
            name = mView.getContext().getResources().getString(R.string.ksdk_reset_password_email);
            text = mView.getContext().getResources().getString(R.string.ksdk_bind_mail_text);
            hint = mView.getContext().getResources().getString(R.string.ksdk_reset_password_mail_code);
        }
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

        // A timer exists only after a successful SMS send. Cancelling it also restores the send
        // button's label and enabled state.
        if(timer != null){
            timer.cancel();
            mView.setSendText(mView.getContext().getResources().getString(R.string.ksdk_reset_password_code_send));
            mView.setSendClick(true);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public void sendCode() {
        // Which sender runs is fixed by the mFrom value read in onCreate.
        if(mFrom == 0) sendSMSCode();
        else sendMailCode();
    }

    @Override
    public void bind() {
        String code = mView.getCode();
        // An empty code shows a message and makes no platform call.
        if(checkCode(code)) {
            if(mFrom == 0) {
                bindPhone(code);
            }else{
                bindMail(code);
            }
        }
    }

    private void bindMail(String code) {
        mView.setLoadingIndicator(true);
        // The mail bind passes only the code and the session id; the email address is not sent
        // again here.
        mPlatform.BindMaile(code, mSessionId, new onBindCallBack() {
            @Override
            public void onBindSuccess(String mes) {
                mView.setLoadingIndicator(false);
                mView.showToasts(mes);
                mView.back();
            }

            @Override
            public void onBindFail(String mes) {
                mView.setLoadingIndicator(false);
                mView.showToasts(mes);
            }
        });
    }

    private void bindPhone(String code) {
        mView.setLoadingIndicator(true);
        mPlatform.BindPhone(code, mSessionId, new onBindCallBack() {
            @Override
            public void onBindSuccess(String mes) {
                mView.setLoadingIndicator(false);
                mView.showToasts(mes);
                mView.back();
            }

            @Override
            public void onBindFail(String mes) {
                mView.setLoadingIndicator(false);
                mView.showToasts(mes);
            }
        });
    }


    private void sendSMSCode() {
        String phone = mView.getText();
        if (checkPhone(phone)) {
            mView.setLoadingIndicator(true);
            // Phone code requests carry the session id, whereas the mail request below uses the
            // username from the bundle.
            mPlatform.SendBindPhoneCode(phone, mSessionId, new onSendCallBack() {
                @Override
                public void onSendSuccess(String mes) {
                    // The countdown starts only after a reported success, so a failed send leaves
                    // the button enabled.
                    startCountDownTimer();
                    mView.showToasts(mes);
                    mView.setLoadingIndicator(false);
                }

                @Override
                public void onSendFail(String mes) {
                    mView.showToasts(mes);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void sendMailCode(){
        String mail = mView.getText();
        if(checkMail(mail)) {
            mView.setLoadingIndicator(true);
            // No countdown is started for mail codes, so the send button stays enabled after a
            // send.
            mPlatform.SendMailCode(mUsername, mail, new onSendCallBack() {
                @Override
                public void onSendSuccess(String mes) {
                    mView.showToasts(mes);
                    mView.setLoadingIndicator(false);
                }

                @Override
                public void onSendFail(String mes) {
                    mView.showToasts(mes);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void startCountDownTimer() {
        mView.setSendClick(false);

        // Runs for 15 seconds, with a tick each second.
        timer = new CountDownTimer(15 * 1000, 1 * 1000) {

            // This count is kept apart from millisUntilFinished. Each tick lowers it by one before
            // display, so the first tick shows "14s".
            int num = 15;


            @Override
            public void onTick(long millisUntilFinished) {
                mView.setSendText(--num + "s");
            }

            @Override
            public void onFinish() {
                // At the end the label returns to the send text and the button is enabled again.
                mView.setSendText(mView.getContext().getResources().getString(R.string.ksdk_reset_password_code_send));
                mView.setSendClick(true);
            }
        }.start();
    }


    /**
     * An empty number is checked before its format, so each failure gets its own message.
     */
    private boolean checkPhone(String phone) {

        if (TextUtils.isEmpty(phone)) {
            mView.showToasts(R.string.ksdk_bind_phone_null);
            return false;
        }

        if (!CheckUtil.checkPhone(phone)) {
            mView.showToasts(R.string.ksdk_bind_phone_error);
            return false;
        }
        return true;
    }

    private boolean checkMail(String mail){
        if(TextUtils.isEmpty(mail)){
            mView.showToasts(R.string.ksdk_reset_password_email_null);
            return false;
        }

        if(!CheckUtil.checkEmail(mail)){
            mView.showToasts(R.string.ksdk_reset_password_email_error);
            return false;
        }
        return true;
    }


    /**
     * Only emptiness is checked here; no length or format rule is applied to the code.
     */
    private boolean checkCode(String code){
        if(TextUtils.isEmpty(code)){
            mView.showToasts(R.string.ksdk_reset_password_code_null);
            return false;
        }
        return true;
    }
}
