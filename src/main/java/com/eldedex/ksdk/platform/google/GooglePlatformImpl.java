/*
 * Runs in-app purchases through the billing helper and confirms each one with the game server
 * before treating it as paid. The two-argument init sets up the helper, and only a successful
 * setup sets mGoogleServiceFlag, registers a purchases-updated receiver and queries owned items;
 * the flag then gates ordering and paying. pay starts the purchase flow and onGooglePayResult
 * hands the activity result back to the helper. A finished purchase, like any owned item an
 * inventory query finds, goes to paySuccess, which posts it to the server, tells both the pay
 * callback and the PayManager listener, and consumes it only after the server accepts it.
 */
package com.eldedex.ksdk.platform.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.net.Request;
import com.eldedex.ksdk.net.RequestEntry;
import com.eldedex.ksdk.net.RequestListener;
import com.eldedex.ksdk.pay.PayManager;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onGetOrderCallBack;
import com.eldedex.ksdk.platform.callback.onInitCallBack;
import com.eldedex.ksdk.platform.callback.onPayCallBack;
import com.eldedex.ksdk.platform.google.util.IabBroadcastReceiver;
import com.eldedex.ksdk.platform.google.util.IabHelper;
import com.eldedex.ksdk.platform.google.util.IabResult;
import com.eldedex.ksdk.platform.google.util.Inventory;
import com.eldedex.ksdk.platform.google.util.Purchase;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class GooglePlatformImpl extends BasePlatformImpl implements GooglePlatform {
    /**
     * Order number from the most recent successful getOrderNo response, which is also spliced into
     * the order's extradata.
     */
    private String orderId;

    protected GooglePlatformImpl(Context context) {
        super(context);
    }

    /**
     * Asks the game server to create an order and, on success, returns the same PayInfo with the
     * server's order number inserted into its extradata.
     */
    @Override
    public void getOrderNo(User user, PayInfo info, onGetOrderCallBack callBack) {
        // Fails before any network call while billing setup has not succeeded, so no order is made
        // for a purchase that could not start.
        if (!mGoogleServiceFlag) {
            callBack.onOrderFail("google play service error");
            return;
        }

        RequestEntry entry = new RequestEntry.Builder()
                .path("taiwan/pay_generate_order").method(0)
                .add("session_id", user.getSessionId())
                .add("username", user.getUsername())
                .add("trade_type", String.valueOf(1))
                .add("pay_type", String.valueOf(1))
                .add("game_uid", info.getRoleId())
                .add("amount", String.valueOf(info.getOrderAmount()))
                .add("product_name", info.getProductName())
                .add("server_id", info.getZoneId())
                .add("appid", KvGames.getInstance().getAppId())
                .add("variable", String.valueOf(1))
                .add("product_id", info.getProductId())
                .add("extradata", info.getExtradata())
                .build();

        Request.getInstance(context).go(entry, context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // The chained call expects every successful response to contain a data object.
                orderId = result.optJSONObject("data").optString("order_no");
                // The current order number must split on dashes into at least six parts; the
                // server number goes in as the fifth part, so a-b-c-d-e-f with order X becomes
                // a-b-c-d-X-e-f, and any parts after the sixth are dropped.
                String[] extraDat = info.getOrderNo().split("-");
                String extradata = extraDat[0] + "-" + extraDat[1] + "-" + extraDat[2] + "-" + extraDat[3] + "-" + orderId + "-" + extraDat[4] + "-" + extraDat[5];
                info.setExtradata(extradata);
                callBack.onOrderSuccess(info);
            }

            @Override
            public void onFail(int code, String message) {
                callBack.onOrderFail(message);
            }
        });
    }

    /**
     * Billing setup happens in the two-argument init; this overload does nothing.
     */
    @Override
    public void init(onInitCallBack callback) {

    }

    /**
     * Cancels pending requests for this context, releases the helper only if setup succeeded, and
     * unregisters the receiver, which exists only after a successful setup.
     */
    @Override
    public void cancle() {
        Request.getInstance(context).cancle(context);
        if (mHelper != null && mGoogleServiceFlag) {
            mHelper.disposeWhenFinished();
        }

        if (mBroadcastReceiver != null) {
            context.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private IabHelper mHelper;
    /**
     * False until setup reports success; it gates getOrderNo, pay and the helper release in
     * cancle.
     */
    private boolean mGoogleServiceFlag;
    /**
     * Product ids checked against the inventory each time it is queried.
     */
    private String[] mGoogleItem;

    /**
     * Setup is asynchronous, so pay and getOrderNo fail until its listener sets the flag.
     */
    @Override
    public void init(String publickKey, String[] googleItem) {
        this.mGoogleItem = googleItem;
        mHelper = new IabHelper(context, publickKey);
        mHelper.enableDebugLogging(KvGames.getInstance().isModeDebug());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                mGoogleServiceFlag = result.isSuccess();
                Logger.print("google service status: " + mGoogleServiceFlag);

                if (mGoogleServiceFlag && mHelper != null) {
                    // Every later purchases-updated broadcast queries the inventory again through
                    // broadcastReceiver.
                    mBroadcastReceiver = new IabBroadcastReceiver(() -> broadcastReceiver());

                    IntentFilter broadcastFilter = new IntentFilter(
                            "com.android.vending.billing.PURCHASES_UPDATED");
                    context.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    try {
                        // Querying owned items at startup lets purchases left unconsumed by an
                        // earlier run be verified again.
                        mHelper.queryInventoryAsync((iabResult, inventory) -> inventoryListener(iabResult, inventory));
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The latest pay callback; each pay call replaces it, and the purchase result, inventory
     * verification and checkPurchases all report to it.
     */
    private onGooglePayCallback callBack;

    @Override
    public void pay(PayInfo info, onGooglePayCallback callBack) {
        this.callBack = callBack;
        // Reports 5010 to both the per-call callback and the PayManager listener, as a string to
        // the first and as an int to the second.
        if (!mGoogleServiceFlag) {
            this.callBack.onPayFail(String.valueOf(5010));
            PayManager.getInstance().getPayListener().onPayFail(5010, "google play service error");
            return;
        }

        if (mHelper != null) {
            try {
                // The context must be an Activity for this cast. If another helper operation is
                // still running, the exception is only printed and neither callback hears
                // anything.
                mHelper.launchPurchaseFlow((Activity) context, info.getGoogleProductId(), 3004, this::onIabPurchaseFinishedListener, info.getExtradata());
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pay must have run first, since callBack is used here without a check; onVerifyStart fires
     * before the helper handles the result.
     */
    @Override
    public void onGooglePayResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            callBack.onVerifyStart();
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void onIabPurchaseFinishedListener(IabResult iabResult, Purchase purchase) {
        if (callBack != null) {
            Logger.print(iabResult.getResponse() + "---" + iabResult.getMessage());
            if (iabResult.isFailure()) {
                String resultCode = String.valueOf(5002);

                // Maps helper responses to SDK codes: -1008 gives 5007, -1005 gives 5001, and any
                // other failure keeps 5002. For example, a -1005 failure reports "5001" to
                // callBack and 5001 to PayManager.
                switch (iabResult.getResponse()) {
                    case -1008:
                        resultCode = String.valueOf(5007);
                        break;
                    case -1005:
                        resultCode = String.valueOf(5001);
                        break;
                }
                callBack.onPayFail(resultCode);
                PayManager.getInstance().getPayListener().onPayFail(Integer.parseInt(resultCode), iabResult.getMessage());
            } else {
                paySuccess(purchase);
            }
        }
    }

    /**
     * Sends every configured product that the inventory shows as owned to paySuccess; a failed
     * query is only logged.
     */
    private void inventoryListener(IabResult iabResult, Inventory inventory) {
        if (mHelper != null) {
            if (iabResult.isFailure()) {
                Logger.print(iabResult.getMessage());
            } else {
                if (mGoogleItem != null) {
                    for (int i = 0; i < mGoogleItem.length; i++) {
                        if (inventory.hasPurchase(mGoogleItem[i])) {
                            Purchase purchase = inventory.getPurchase(mGoogleItem[i]);
                            paySuccess(purchase);
                        }
                    }
                }
            }
        }
    }

    private IabBroadcastReceiver mBroadcastReceiver;

    private void onConsumeFinished(Purchase purchase, IabResult result) {
        if (!result.isFailure())
            paySuccess(purchase);
    }

    /**
     * Posts the purchase's original JSON and signature to the server check. The purchase is
     * consumed only when the server accepts it, so a purchase the server rejects stays owned and
     * is sent again on the next inventory query.
     */
    private void paySuccess(Purchase purchase) {
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        RequestEntry entry = new RequestEntry.Builder()
                .method(1)
                .path("taiwan/google_pay_check")
                .add("purchase_data", originalJson)
                .add("data_signature", signature)
                .build();

        Request.getInstance(context).go(entry, context, new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                final PayResult payresult = new PayResult();
                // Status 5000 marks success, and the result text is the message from the server's
                // data object.
                payresult.setStatus(5000);
                payresult.setResult(result.optJSONObject("data").optString("message"));

                if (callBack != null) {
                    callBack.onPaySuccess(payresult);
                }

                PayManager.getInstance().getPayListener().onPaySuccess(payresult);

                try {
                    // Consumes only after both listeners have been told, with no consume listener
                    // of its own; if another helper operation is running, the exception is printed
                    // and the purchase stays owned.
                    mHelper.consumeAsync(purchase, null);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A server rejection reaches callBack as the message alone and reaches PayManager
                // with the code as well.
                if (callBack != null) {
                    callBack.onPayFail(message);
                }

                PayManager.getInstance().getPayListener().onPayFail(code, message);
            }
        });
    }

    /**
     * Runs on a new thread: asks the billing service for owned in-app items and sends each one to
     * the server check. It reports only to callBack and, unlike paySuccess, neither tells
     * PayManager nor consumes anything.
     */
    @Override
    public void checkPurchases(final IInAppBillingService service) throws Exception {
        new Thread() {
            @Override
            public void run() {
                Bundle ownedItems = null;
                try {
                    ownedItems = service.getPurchases(3, context.getPackageName(),
                            "inapp", "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // A null bundle, which a RemoteException leaves behind, only shows a short toast.
                if (ownedItems == null) {
                    Toast.makeText(context, R.string.check_purchase_fail, Toast.LENGTH_SHORT).show();
                } else {
                    // Expects the bundle to carry the purchase data list; signatures are paired
                    // with purchases by index.
                    ArrayList<String> purchaseDataList = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature;

                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

                        // With no signature at this index the map has no data_signature key, so
                        // get returns null for that field.
                        if (signatureList != null && signatureList.get(i) != null) {
                            signature = signatureList.get(i);
                            params.put("data_signature", URLEncoder.encode(signature));
                        }
                        // Unlike paySuccess, both values are URL-encoded before they go into the
                        // request.
                        params.put("purchase_data", URLEncoder.encode(purchaseData));

                        RequestEntry entry = new RequestEntry.Builder()
                                .method(1)
                                .path("taiwan/google_pay_check")
                                .add("purchase_data", params.get("purchase_data"))
                                .add("data_signature", params.get("data_signature"))
                                .build();

                        Request.getInstance(context).go(entry, context, new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                final PayResult payresult = new PayResult();
                                payresult.setStatus(5000);
                                payresult.setResult(result.optJSONObject("data").optString("message"));

                                if (callBack != null) {
                                    callBack.onPaySuccess(payresult);
                                }
                            }

                            @Override
                            public void onFail(int code, String message) {
                                if (callBack != null) {
                                    callBack.onPayFail(message);
                                }
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Runs for each purchases-updated broadcast; if a query is already running, this update is
     * skipped after printing the exception.
     */
    private void broadcastReceiver() {
        try {
            mHelper.queryInventoryAsync(this::inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds onVerifyStart, which onGooglePayResult calls before handing the purchase result to the
     * helper.
     */
    public  interface  onGooglePayCallback extends onPayCallBack{
        public void onVerifyStart();
    }

}
