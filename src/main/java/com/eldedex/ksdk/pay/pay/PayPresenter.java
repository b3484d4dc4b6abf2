/*
 * Runs a payment screen. onCreate reads the order from the launching activity's intent, labels
 * each configured platform for display, and creates and initialises a provider object for Alipay,
 * UnionPay, Google and MyCard. A platform tap stores its tag in mPayType and starts that
 * provider's flow: fetch an order number, then pay. MyCard first loads a goods list filtered by
 * order amount, and pays after a goods tap. Activity results are routed by mPayType to the
 * matching provider object, and onDestory cancels every provider object that was created.
 */
package com.eldedex.ksdk.pay.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.models.Platform;
import com.eldedex.ksdk.pay.PayListener;
import com.eldedex.ksdk.pay.PayManager;
import com.eldedex.ksdk.platform.alipay.ALiPayPlatform;
import com.eldedex.ksdk.platform.alipay.ALiPayPlatformFactory;
import com.eldedex.ksdk.platform.base.BasePlatform;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;
import com.eldedex.ksdk.platform.callback.onPayCallBack;
import com.eldedex.ksdk.platform.google.GooglePlatform;
import com.eldedex.ksdk.platform.google.GooglePlatformFactory;
import com.eldedex.ksdk.platform.google.GooglePlatformImpl;
import com.eldedex.ksdk.platform.mycard.MyCardPlatform;
import com.eldedex.ksdk.platform.mycard.MyCardPlatformFactory;
import com.eldedex.ksdk.platform.mycard.MyCardPlatformImpl;
import com.eldedex.ksdk.platform.unionid.UnionPayPlatform;
import com.eldedex.ksdk.platform.unionid.UnionPayPlatformFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presenter for PayContract.View; onCreate must run before the click and result handlers, because
 * it sets every field they read.
 */
public class PayPresenter extends BasePresenter<PayContract.View> implements PayContract.Present {

    /**
     * These Platform objects are given an image and text in initPlatform, and the same objects are
     * returned by getPlatforms for the view to draw.
     */
    private List<Platform> mPlatforms;
    /**
     * Holds only the provider objects actually created, so onDestory has exactly these to cancel.
     */
    private List<BasePlatform> mPlatformList;
    private PayInfo mPayInfo;
    private String mName;
    private String mMoney;
    /**
     * Tag of the last tapped platform view; it picks the branch in onActivityResult and
     * onGoodItemClick.
     */
    private String mPayType;

    /**
     * The MyCard goods list after filtering; a goods-dialog position is used as an index into it.
     */
    private List<String> goods;

    /**
     * Each provider field stays null unless its name appears in the configured platforms; the
     * order and pay methods check for null before use.
     */
    private ALiPayPlatform mALiPayPlatform;
    private UnionPayPlatform mUnionPayPlatform;
    private GooglePlatform mGooglePlatform;
    private MyCardPlatform mMyCardPlatform;

    /**
     * Captured once in onCreate, so a listener set on PayManager later is not seen by this screen.
     */
    private PayListener mPayListener;

    public PayPresenter(PayContract.View mView) {
        super(mView);
    }

    @Override
    public void onCreate() {
        mPlatforms = KvGames.getInstance().getPayPlatforms();
        // Requires the view's context to be an Activity, and its intent to carry a bundle "values"
        // with a serializable "payinfo"; otherwise this line throws.
        mPayInfo = (PayInfo) ((Activity) mView.getContext()).getIntent().getBundleExtra("values")
                .getSerializable("payinfo");
        mName = mPayInfo.getProductName();
        mMoney = mPayInfo.getOrderAmountStr();
        mPayListener = PayManager.getInstance().getPayListener();
        initPlatform();

    }

    /**
     * Builds mPlatformList only from platforms that have an SDK object. Wechatpay and lanrevan are
     * skipped, so onDestory never cancels anything for them.
     */
    private void initPlatform() {
        mPlatformList = new ArrayList<>();
        for (Platform platform : mPlatforms){
            // These defaults stay for lanrevan and for any unknown name, giving no image and empty
            // text.
            int platformImg = 0;
            String platformText = "";
            switch (platform.getName()){
                case "alipay":
                    platformImg = R.drawable.ksdk_ic_alipay;
                    platformText = mView.getContext().getResources().getString(R.string.ksdk_pay_alipay);

                    mALiPayPlatform = ALiPayPlatformFactory.getInstance().createSDKFactory(mView.getContext());
                    // Alipay is the only provider initialised with the view's handler.
                    mALiPayPlatform.init(mView.getHandler());
                    mPlatformList.add(mALiPayPlatform);
                    break;
                case "wechatpay":
                    platformImg = R.drawable.ksdk_ic_wechatpay;
                    platformText = mView.getContext().getResources().getString(R.string.ksdk_pay_wechat);
                    break;
                case "unionpay":
                    platformImg = R.drawable.ksdk_ic_unionpay;
                    platformText = mView.getContext().getResources().getString(R.string.ksdk_pay_unionpay);

                    mUnionPayPlatform = UnionPayPlatformFactory.getInstance().createSDKFactory(mView.getContext());
                    mPlatformList.add(mUnionPayPlatform);
                    break;
                case "googlepay":
                    platformImg = R.drawable.ksdk_ic_google;
                    platformText = mView.getContext().getResources().getString(R.string.ksdk_pay_google);

                    mGooglePlatform = GooglePlatformFactory.getInstance().createSDKFactory(mView.getContext());
                    // Google is configured with the platform's public key and product list from
                    // the platform entry.
                    mGooglePlatform.init(platform.getPublicKey(), platform.getProducts());
                    mPlatformList.add(mGooglePlatform);
                    break;
                case "mycardpay":
                    platformImg = R.drawable.ksdk_ic_mycard;
                    platformText = mView.getContext().getResources().getString(R.string.ksdk_pay_mycard);

                    mMyCardPlatform = MyCardPlatformFactory.getInstance().createSDKFactory(mView.getContext());
                    // MyCard takes its pay resource, country and product type from the platform
                    // entry.
                    mMyCardPlatform.init(platform.getResPay(), platform.getPayCountry(), platform.getProductType());
                    mPlatformList.add(mMyCardPlatform);
                    break;
                case "lanrevan":
                    break;
            }

            // Runs for every entry, including skipped and unknown names, so each returned Platform
            // has display values set.
            platform.setPlatformImg(platformImg);
            platform.setPlatformText(platformText);
        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        // Closes the MyCard goods dialog whenever the screen pauses.
        mView.dismissSelectGoodDialog();
    }

    @Override
    public void onDestory() {
        for (BasePlatform basePlatform : mPlatformList){
            // Providers that were never configured are not in this list, so nothing is called for
            // them.
            basePlatform.cancle();
        }
    }

    @Override
    public void back() {
        mView.back();
    }

    @Override
    public List<Platform> getPlatforms() {
        return mPlatforms;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getMoney() {
        return mMoney;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mPayType is only set by onPlatformClick, so a result reaching a screen recreated since
        // then has no platform to go to.
        if (mPayType == null) {
            return;
        }
        // For alipay, wechatpay and lanrevan, the result is ignored here.
        switch (mPayType){
            case "alipay":
                break;
            case "wechatpay":
                break;
            case "unionpay":
                unionPayResult(data);
                break;
            case "googlepay":
                googlePayResult(requestCode, resultCode, data);
                break;
            case "mycardpay":
                myCardPayResult(requestCode, resultCode, data);
                break;
            case "lanrevan":
                break;
        }
    }

    @Override
    public void onGoodItemClick(View view, int position) {
        // Only MyCard waits for a goods tap; other types ignore it.
        switch (mPayType){
            case "mycardpay":
                getMyCardOrder(position);
                break;
        }
    }

    @Override
    public void onPlatformClick(View view) {
        Logger.print((String) view.getTag());
        // The tag must be a String or the cast throws. It is stored before dispatch so later
        // activity results reach the same provider.
        mPayType = (String) view.getTag();
        switch ((String)view.getTag()){
            case "alipay":
                getALiPayOrder();
                break;
            case "wechatpay":
                break;
            case "unionpay":
                getUnionPayOrder();
                break;
            case "googlepay":
                getGooglePayOrder();
                break;
            case "mycardpay":
                getMyCardGoods();
                break;
            case "lanrevan":
                break;
        }
    }


    /**
     * 支付宝
     *
     */
    private void getALiPayOrder() {
        if (mALiPayPlatform != null){
            mView.setLoadingIndicator(true);
            // Requests an order number for the current user and mPayInfo; the PayInfo handed back
            // on success is what doALiPay pays with.
            mALiPayPlatform.getOrderNo(UserManager.getInstance().getCurrentUser(), mPayInfo, new onGetOrderCallBack() {
                @Override
                public void onOrderSuccess(PayInfo payInfo) {
                    doALiPay(payInfo);
                }

                @Override
                public void onOrderFail(String error) {
                    // An order failure only hides the loading indicator; no toast is shown and the
                    // listener is not called.
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    /**
     * An Alipay success or failure shows a toast and reaches the caller's listener; the screen
     * stays open so the user can retry.
     */
    private void doALiPay(PayInfo payInfo) {
        mView.setLoadingIndicator(false);
        if (mALiPayPlatform != null){
            // Pays with the Alipay payload from the order just returned, not from mPayInfo.
            mALiPayPlatform.pay(payInfo.getALiPAyInfo(), new onPayCallBack() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    mView.showToasts(R.string.ksdk_pay_success);
                    mPayListener.onPaySuccess(payResult);
                }

                @Override
                public void onPayFail(String error) {
                    Logger.print(error);
                    mView.showToasts(R.string.ksdk_pay_fail);
                    // The error string is parsed as the integer code and also passed as the
                    // message, so a non-numeric error throws here.
                    mPayListener.onPayFail(Integer.parseInt(error), error);
                }
            });
        }
    }

    @Override
    public void onALiPayCallBack(Map<String, String> callback) {
        // Hands the raw Alipay result map to the Alipay provider object.
        mALiPayPlatform.payResult(callback);
    }


    /**
     * 银联支付
     *
     */
    private void getUnionPayOrder() {
        if (mUnionPayPlatform != null){
            mView.setLoadingIndicator(true);
            // Same order-then-pay sequence as Alipay; on failure only the loading indicator is
            // cleared.
            mUnionPayPlatform.getOrderNo(UserManager.getInstance().getCurrentUser(), mPayInfo, new onGetOrderCallBack() {
                @Override
                public void onOrderSuccess(PayInfo payInfo) {
                    doUnionPay(payInfo);
                }

                @Override
                public void onOrderFail(String error) {
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void doUnionPay(PayInfo payInfo) {
        mView.setLoadingIndicator(false);
        if (mUnionPayPlatform != null){
            // Pays with the UnionPay transaction number from the returned order.
            mUnionPayPlatform.pay(payInfo.getUnionPayTn(), new onPayCallBack() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    mView.showToasts(R.string.ksdk_pay_success);
                    mPayListener.onPaySuccess(payResult);
                }

                @Override
                public void onPayFail(String error) {
                    Logger.print("支付错误，错误代码："+error);
                    mView.showToasts(R.string.ksdk_pay_fail);
                    // As with Alipay, the error text must be numeric for the parse to succeed.
                    mPayListener.onPayFail(Integer.parseInt(error), error);
                }
            });
        }

    }

    private void unionPayResult(Intent intent) {
        // Passes the returned intent straight to the UnionPay object to decode the outcome.
        mUnionPayPlatform.payResult(intent);
    }


    /**
     * google支付
     *
     */
    private void getGooglePayOrder() {
        if (mGooglePlatform != null ){
            mView.setLoadingIndicator(true);
            mGooglePlatform.getOrderNo(UserManager.getInstance().getCurrentUser(), mPayInfo, new onGetOrderCallBack() {
                @Override
                public void onOrderSuccess(PayInfo payInfo) {
                    // The returned PayInfo is not used; doGooglePay pays with mPayInfo.
                    doGooglePay();
                }

                @Override
                public void onOrderFail(String error) {
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void doGooglePay() {
        mView.setLoadingIndicator(false);
        if (mGooglePlatform != null){
            mGooglePlatform.pay(mPayInfo, new GooglePlatformImpl.onGooglePayCallback() {
                @Override
                public void onVerifyStart() {
                    // The indicator is shown again while the purchase is verified after the
                    // billing flow.
                    mView.setLoadingIndicator(true);
                }

                @Override
                public void onPaySuccess(PayResult payResult) {
                    mView.setLoadingIndicator(false);
                    // Google success and failure both hide the indicator and close the screen;
                    // neither path calls mPayListener here.
                    mView.back();
                }

                @Override
                public void onPayFail(String error) {
                    mView.setLoadingIndicator(false);
                    mView.back();
                }
            });
        }
    }

    private void googlePayResult(int requestCode, int resultCode, Intent data) {
        // Gives the Google object the request code, result code and data from the purchase
        // activity.
        mGooglePlatform.onGooglePayResult(requestCode, resultCode, data);
    }

    /**
     * mycard支付
     *
     */
    private void getMyCardGoods() {
        if (mMyCardPlatform != null){
            mView.setLoadingIndicator(true);
            mMyCardPlatform.getGoodList(new MyCardPlatformImpl.onGetGoodListCallback() {
                @Override
                public void onGetGoodListSuccess(List<String> goodList) {
                    // goods is the same list object that is filtered below and shown in the
                    // dialog, so dialog positions match goods indices.
                    goods = goodList;
                    Iterator<String> stringIterator = goodList.iterator();
                    while (stringIterator.hasNext()){
                        // Each entry is split on spaces and its second token is read as an
                        // integer. Entries worth less than the order amount (token * 100) are
                        // dropped. For example, an order amount of 3050 removes "x 20" and "x 30"
                        // and keeps "x 50". An entry without a second token, or one whose second
                        // token is not numeric, throws.
                        if (Integer.valueOf(stringIterator.next().split(" ")[1]) * 100 <
                                mPayInfo.getOrderAmount()){
                            stringIterator.remove();
                        }
                    }
                    mView.setLoadingIndicator(false);
                    // The dialog gets the filtered list, which can be empty if every entry is
                    // below the order amount.
                    mView.showSelectGoodDialog(goodList);
                }

                @Override
                public void onGetGoodListFail(String error) {
                    // A list failure is logged and the indicator cleared; no dialog is shown.
                    Logger.print(error);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    /**
     * Does nothing until getMyCardGoods has filled goods.
     */
    private void getMyCardOrder(final int position) {
        if (mMyCardPlatform != null && goods != null){
            // Takes the second space-separated token of the chosen entry as the amount; for "x 50"
            // this stores 50. This is the raw token, while the filter compared token * 100 with
            // the order amount.
            int amount = Integer.parseInt(goods.get(position).split(" ")[1]);
            // Changes the shared mPayInfo, so the order request and doMyCardPay both see the
            // chosen amount.
            mPayInfo.setOrderActualAmount(amount);
            mView.setLoadingIndicator(true);
            mMyCardPlatform.getOrderNo(UserManager.getInstance().getCurrentUser(), mPayInfo, new onGetOrderCallBack() {
                @Override
                public void onOrderSuccess(PayInfo payInfo) {
                    doMyCardPay();
                }

                @Override
                public void onOrderFail(String error) {
                    Logger.print(error);
                    mView.setLoadingIndicator(false);
                }
            });
        }
    }

    private void doMyCardPay() {
        mView.setLoadingIndicator(false);
        // Closes the goods dialog before the MyCard pay flow starts.
        mView.dismissSelectGoodDialog();
        if (mMyCardPlatform != null){
            mMyCardPlatform.pay(mPayInfo, new onPayCallBack() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    // On either outcome MyCard closes the screen first, then notifies the
                    // listener.
                    mView.back();
                    mPayListener.onPaySuccess(payResult);
                }

                @Override
                public void onPayFail(String error) {
                    mView.back();
                    // The error text is parsed as the integer code, as in the other providers.
                    mPayListener.onPayFail(Integer.parseInt(error), error);
                }
            });
        }
    }


    private void myCardPayResult(int requestCode,int resultCode,Intent data) {
        // Skips the call when MyCard was never configured.
        if (mMyCardPlatform != null){
            mMyCardPlatform.onMyCardPayResult(requestCode, resultCode, data);
        }
    }


}
