/*
 * Hands out one shared factory through getInstance, created on first use; each createSDKFactory
 * call still builds a new GooglePlatformImpl for the given context.
 */
package com.eldedex.ksdk.platform.google;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class GooglePlatformFactory implements PlatformFactoryProvider<GooglePlatform> {

    private static GooglePlatformFactory factory;

    public static GooglePlatformFactory getInstance() {
        if (factory == null)
            synchronized (GooglePlatformFactory.class) {
                factory = new GooglePlatformFactory();
            }
        return factory;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private GooglePlatformFactory() {

    }

    @Override
    public GooglePlatform createSDKFactory(Context context) {
        return new GooglePlatformImpl(context);
    }
}
