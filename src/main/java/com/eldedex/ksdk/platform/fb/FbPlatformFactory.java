/*
 * Builds a new FbPlatformImpl for the given context on every call, acting as the platform factory
 * for Facebook login.
 */
package com.eldedex.ksdk.platform.fb;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class FbPlatformFactory implements PlatformFactoryProvider<FbPlatform> {

    @Override
    public FbPlatform createSDKFactory(Context context) {
        return new FbPlatformImpl(context);
    }
}
