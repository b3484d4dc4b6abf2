/*
 * Marks the LanreVan pay channel; it adds nothing beyond PayPlatform.
 */
package com.eldedex.ksdk.platform.lanrevan;

import com.eldedex.ksdk.platform.base.pay.PayPlatform;

public interface LanreVanPlatform extends PayPlatform {
}
