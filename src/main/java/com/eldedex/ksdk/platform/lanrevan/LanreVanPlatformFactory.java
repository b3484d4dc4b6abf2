package com.eldedex.ksdk.platform.lanrevan;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

/**
 * Not a singleton; each call hands out a fresh LanreVanPlatformImpl.
 */
public class LanreVanPlatformFactory  implements PlatformFactoryProvider<LanreVanPlatform> {
    @Override
    public LanreVanPlatform createSDKFactory(Context context) {
        return new LanreVanPlatformImpl(context);
    }
}
