/*
 * Provides WeChat platform instances, but createSDKFactory ignores the context and always returns
 * null.
 */
package com.eldedex.ksdk.platform.wechat;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class WeChatPlatformFactory implements PlatformFactoryProvider<WeChatPlatform> {


    @Override
    public WeChatPlatform createSDKFactory(Context context) {
        return null;
    }
}
