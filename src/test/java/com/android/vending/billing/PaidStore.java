package com.android.vending.billing;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Tests only: the store stand-in made to sell the purchases a test signs with its own key. */
public class PaidStore extends BillingStore {
    private final Map<String, String[]> sold = new HashMap<>();

    public PaidStore(Context context) {
        super(context);
    }

    public synchronized void sell(String purchaseData, String signature) throws JSONException {
        JSONObject data = new JSONObject(purchaseData);
        sold.put(data.getString("productId"), new String[]{purchaseData, signature, data.optString("purchaseToken")});
    }

    @Override
    protected synchronized String[] sale(String sku) {
        return sold.remove(sku);
    }
}
