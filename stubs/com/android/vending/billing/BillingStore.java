/*
 * Stand-in for the app store's billing service (the store's side of IInAppBillingService); the
 * host registers it for the bind intent, as the installed store would be. It answers unpaid:
 * nothing is owned, and the buy screen ends without a purchase (the user cancelled). Only a test
 * may make it sell, by a subclass among the tests that overrides sale().
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** By product id: {purchase data, signature, purchase token}. */
    private final Map<String, String[]> owned = new HashMap<>();

    public BillingStore(Context context) {
        this.context = context;
    }

    /** The purchase {data, signature, token} that the buy screen for the product ends with: none. */
    protected String[] sale(String sku) {
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    /** The buy screen for the product; a product already owned must be consumed first. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        if (owned.containsKey(sku)) {
            return answer(ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent(context, BuyActivity.class);
        String[] purchase = sale(sku);
        if (purchase != null) {
            owned.put(sku, purchase);
            screen.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        }
        Bundle answer = answer(OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = answer(OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle answer(int response) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", response);
        return answer;
    }

    /** The store's buy screen: ends at once, with the purchase it was given, else cancelled. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent given = getIntent();
            if (given.hasExtra("INAPP_PURCHASE_DATA")) {
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                        .putExtra("INAPP_PURCHASE_DATA", given.getStringExtra("INAPP_PURCHASE_DATA"))
                        .putExtra("INAPP_DATA_SIGNATURE", given.getStringExtra("INAPP_DATA_SIGNATURE")));
            } else {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
            }
            finish();
        }
    }
}
