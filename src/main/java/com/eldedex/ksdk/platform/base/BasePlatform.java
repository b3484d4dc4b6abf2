/*
 * Common contract: init reports through an onInitCallBack, and cancle stops pending work.
 */
package com.eldedex.ksdk.platform.base;

import com.eldedex.ksdk.platform.callback.onInitCallBack;

public interface BasePlatform {
    void init(onInitCallBack callBack);
    void cancle();
}
