package com.eldedex.ksdk.platform.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON and the store's signature of that JSON. */
public class Purchase {
    final String sku;
    final String token;
    private final String originalJson;
    private final String signature;

    Purchase(String json, String signature) throws JSONException {
        JSONObject data = new JSONObject(json);
        this.sku = data.optString("productId");
        this.token = data.optString("purchaseToken");
        this.originalJson = json;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
