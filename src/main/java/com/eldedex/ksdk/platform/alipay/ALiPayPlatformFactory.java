/*
 * getInstance hands out one shared factory, creating it when the field is still null. Each
 * createSDKFactory call builds a new ALiPayPlatformImpl for the given context, so platform objects
 * are not shared.
 */
package com.eldedex.ksdk.platform.alipay;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class ALiPayPlatformFactory  implements PlatformFactoryProvider<ALiPayPlatform> {

    private static ALiPayPlatformFactory factory;

    public static ALiPayPlatformFactory getInstance(){
        if(factory == null){
            synchronized (ALiPayPlatformFactory.class){
                factory = new ALiPayPlatformFactory();
            }
        }
        return factory;
    }

    private ALiPayPlatformFactory(){

    }

    @Override
    public ALiPayPlatform createSDKFactory(Context context) {
        return new ALiPayPlatformImpl(context);
    }
}
