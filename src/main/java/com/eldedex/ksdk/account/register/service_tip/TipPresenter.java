/*
 * Presenter for the tip screen. onCreate gets a KSDKPlatform from the factory using the view's
 * context, onDestory calls its cancle, and finish asks the view to close.
 */
package com.eldedex.ksdk.account.register.service_tip;

import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

public class TipPresenter extends BasePresenter<TipContract.View> implements TipContract.Presenter {
    private KSDKPlatform mPlatform;
    public TipPresenter(TipContract.View mView) {
        super(mView);
    }

    @Override
    public void onCreate() {
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Hides any loading view when the screen pauses.
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
    }

    @Override
    public void finish() {
        mView.finishActivity();
    }
}
