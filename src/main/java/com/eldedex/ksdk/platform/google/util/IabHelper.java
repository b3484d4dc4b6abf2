/*
 * Wraps the store's billing service for in-app products. startSetup binds the service, and the
 * other calls use the bound service field directly, so they need setup to have connected first.
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync each claim the single asyncOperation
 * slot through startAsync. endAsync releases the slot: on the main thread for the background query
 * and consume, and in handleActivityResult or on an early failure for a purchase.
 * disposeWhenFinished either unbinds at once or marks the helper to unbind when the slot frees.
 */
package com.eldedex.ksdk.platform.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing over the store's billing service (API version 3, in-app products): binds the
 * service, queries the owned purchases, runs the purchase flow and consumes. Each purchase the
 * service reports is trusted only when its signature verifies (SHA1withRSA over the purchase
 * JSON) under the public key the helper is given. One asynchronous operation runs at a time;
 * listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * The negative codes come only from this helper; codes the service returns are passed through
     * unchanged, so a caller may see either kind.
     */
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int REMOTE_ERROR = -1001;
    public static final int BAD_RESPONSE = -1002;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int SEND_INTENT_FAILED = -1004;
    public static final int USER_CANCELLED = -1005;
    public static final int UNKNOWN_ERROR = -1008;

    /**
     * Every service call asks for API version 3 and the "inapp" item type, so subscriptions are
     * never queried or bought here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Background threads post their results to the main looper through this handler, so endAsync
     * and the listeners run there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    private ServiceConnection connection;
    /**
     * Volatile because the query and consume threads read it while the binder callbacks and
     * dispose write it.
     */
    private volatile IInAppBillingService service;
    /**
     * Name of the running operation, or null when idle; only startAsync and endAsync write it.
     */
    private String asyncOperation;
    /**
     * Set when disposeWhenFinished arrives during an operation; endAsync then disposes.
     */
    private boolean disposeAfterAsync;
    private boolean disposed;
    /**
     * Kept by launchPurchaseFlow so handleActivityResult can recognise its result; a null
     * purchaseListener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String publicKey) {
        // Keeps the application context, so binding and unbinding do not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    private void log(String message) {
        if (debug) {
            Log.d("IabHelper", message);
        }
    }

    /** Binds the store's billing service and reports whether it supports in-app billing. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A helper disposed before the service connects ignores the connection and never
                // calls the listener.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                // asInterface returns null for a null binder, and that is reported as unavailable.
                if (service == null) {
                    result = new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable");
                } else {
                    try {
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                        // The support check's own code is passed through: 0 gives "Setup
                        // successful", and any other code reports that in-app billing is not
                        // supported.
                        result = new IabResult(response, response == OK ? "Setup successful" : "In-app billing not supported");
                    } catch (RemoteException e) {
                        result = new IabResult(REMOTE_ERROR, "Remote exception during setup");
                    }
                }
                log(result.toString());
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only clears the service field; the connection stays registered until dispose
                // unbinds it.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means nothing could be bound; the connection is dropped so dispose will
        // not unbind it, and the listener hears BILLING_UNAVAILABLE at once on the caller's
        // thread.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /** Reads the owned purchases in the background; those whose signature fails are left out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Claims the slot on the caller's thread before the worker starts, so a second call throws
        // at once.
        startAsync("queryInventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result = queryPurchases(inventory);
            // The inventory is filled on the worker thread and handed over only after the post; on
            // failure it is handed over too, possibly partly filled or empty.
            finishAsync(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        try {
            // A null continuation token asks for the first page of owned purchases; only that page
            // is read.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != OK) {
                return new IabResult(response, "Could not query the purchases");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index. For example, with three purchases
            // where the second fails verification, the inventory holds the first and third.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    log("Purchase refused, bad signature: " + data.get(i));
                }
            }
            return new IabResult(OK, "Inventory refreshed");
        } catch (RemoteException e) {
            return new IabResult(REMOTE_ERROR, "Remote exception while querying the purchases");
        } catch (JSONException e) {
            // The Purchase constructor throws this when an entry is not JSON; purchases already
            // added stay in the inventory.
            return new IabResult(BAD_RESPONSE, "Bad purchase data");
        }
    }

    /**
     * Asks the store for the product's buy screen and starts it for the request code; its result
     * must be handed to handleActivityResult. extraData goes with the purchase as its payload.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData goes to the service as the developer payload; the service answers with a
            // response code and, on 0, a pending intent for the buy screen.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response == OK) {
                PendingIntent intent = buy.getParcelable("BUY_INTENT");
                // Stored only on success, just before the screen starts, so that
                // handleActivityResult matches this request code.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // Returns with the slot still held; handleActivityResult releases it.
                activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy " + sku);
        } catch (RemoteException e) {
            failure = new IabResult(REMOTE_ERROR, "Remote exception while starting the purchase");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(SEND_INTENT_FAILED, "Could not start the purchase screen");
        }
        // Every failure path ends here: the slot is released and the listener is called at once
        // with a null purchase. Clearing purchaseListener matters when startIntentSenderForResult
        // threw after it was set, so a later result is not taken.
        purchaseListener = null;
        endAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the buy screen's result; false when the request code is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Results for other request codes, or results arriving with no purchase pending, are left
        // for the caller.
        if (requestCode != purchaseRequestCode || listener == null) {
            return false;
        }
        // Cleared first, so a repeated result for the same code returns false.
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as 0, so the outcome then rests on the result code
        // and the purchase data.
        int response = data == null ? OK : data.getIntExtra("RESPONSE_CODE", OK);
        // Checked in order: cancel, then a result other than OK or no data, then a non-zero
        // response, then missing data, then signature, then JSON. For example, RESULT_OK with
        // RESPONSE_CODE n (n not 0) gives IabResult(n, ...) and no purchase.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(USER_CANCELLED, "User cancelled");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(UNKNOWN_ERROR, "Unknown purchase result");
        } else if (response != OK) {
            result = new IabResult(response, "Problem purchasing the item");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (json == null || signature == null) {
                result = new IabResult(UNKNOWN_ERROR, "The purchase data or its signature is missing");
            } else if (!verify(json, signature)) {
                result = new IabResult(VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(json, signature);
                    result = new IabResult(OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(BAD_RESPONSE, "Bad purchase data");
                }
            }
        }
        log(result.toString());
        // The slot is released even after dispose, and endAsync disposes here if
        // disposeWhenFinished came in meanwhile; the listener is skipped in either disposed case.
        endAsync();
        if (!disposed) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** Consumes the purchase in the background, so that the product can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                // Uses the purchase token parsed from the purchase JSON; the service's response
                // code is passed through as the result.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
                result = new IabResult(response, response == OK ? "Consumed " + purchase.sku : "Could not consume " + purchase.sku);
            } catch (RemoteException e) {
                result = new IabResult(REMOTE_ERROR, "Remote exception while consuming");
            }
            IabResult consumed = result;
            finishAsync(() -> {
                // The listener may be null here; the result is then dropped.
                if (listener != null) {
                    listener.onConsumeFinished(purchase, consumed);
                }
            });
        }).start();
    }

    /** Releases the billing service now, or when the running operation ends. */
    public void disposeWhenFinished() {
        // When idle, the helper disposes at once; otherwise the flag defers disposal to endAsync.
        if (asyncOperation == null) {
            dispose();
        } else {
            disposeAfterAsync = true;
        }
    }

    /**
     * Sets disposed first, so pending posts and the connection callback see it and stay silent; it
     * unbinds only if startSetup bound.
     */
    private void dispose() {
        disposed = true;
        purchaseListener = null;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        // Only one operation at a time: a second start throws and names both operations, for
        // example "Can't start consume: queryInventory is in progress".
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + asyncOperation + " is in progress");
        }
        asyncOperation = operation;
        log("Starting " + operation);
    }

    private void endAsync() {
        log("Ended " + asyncOperation);
        asyncOperation = null;
        if (disposeAfterAsync) {
            dispose();
        }
    }

    /** Ends the operation on the main thread and then tells its listener, unless disposed. */
    private void finishAsync(Runnable report) {
        // endAsync runs before the listener on the main thread, so the listener can start the next
        // operation without being refused.
        main.post(() -> {
            endAsync();
            if (!disposed) {
                report.run();
            }
        });
    }

    private boolean verify(String data, String signature) {
        // An empty key or signature fails at once, so with no key every purchase is refused.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key is Base64 of an X.509-encoded public key; the signature is Base64 of the RSA
            // signature over the UTF-8 bytes of the purchase JSON exactly as received.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
