/*
 * Factory that builds a LINE login platform bound to the given context, returning a new instance
 * on each call.
 */
package com.eldedex.ksdk.platform.line;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class LinePlatformFactory implements PlatformFactoryProvider<LinePlatform> {



  @Override
  public LinePlatform createSDKFactory(Context context) {
    return new LinePlatformImpl(context);
  }
}
