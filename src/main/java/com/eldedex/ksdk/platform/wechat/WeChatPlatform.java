/*
 * Declares no members of its own and only extends the payment platform contract.
 */
package com.eldedex.ksdk.platform.wechat;

import com.eldedex.ksdk.platform.base.pay.PayPlatform;

public interface WeChatPlatform extends PayPlatform {

}
