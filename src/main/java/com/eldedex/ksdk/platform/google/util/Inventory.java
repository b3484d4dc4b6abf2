/*
 * Maps product ids to verified purchases; only classes in this package can add one, and a second
 * purchase with the same product id replaces the first.
 */
package com.eldedex.ksdk.platform.google.util;

import java.util.HashMap;
import java.util.Map;

/** The verified purchases the user owns, by product id. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }
}
