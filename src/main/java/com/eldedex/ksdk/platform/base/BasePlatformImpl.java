/*
 * Stores the Context that subclasses use for requests, permission checks and Activity casts.
 */
package com.eldedex.ksdk.platform.base;

import android.content.Context;

public class BasePlatformImpl {
    protected Context context;

    protected BasePlatformImpl(Context context) {
        this.context = context;
    }
}
