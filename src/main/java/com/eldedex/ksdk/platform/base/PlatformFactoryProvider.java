/*
 * Builds a platform of type T that is bound to the given Context.
 */
package com.eldedex.ksdk.platform.base;

import android.content.Context;

public interface PlatformFactoryProvider<T extends BasePlatform> {
    T createSDKFactory(Context context);
}
