/*
 * Shared factory for UnionPay platforms. getInstance creates it lazily on the first call, and
 * createSDKFactory builds a fresh platform for each context it is given.
 */
package com.eldedex.ksdk.platform.unionid;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class UnionPayPlatformFactory implements PlatformFactoryProvider<UnionPayPlatform> {
  private static UnionPayPlatformFactory factory;

  public static UnionPayPlatformFactory getInstance() {
    if (factory == null) {
      synchronized (UnionPayPlatformFactory.class) {
        factory = new UnionPayPlatformFactory();
      }
    }
    return factory;
  }


  @Override
  public UnionPayPlatform createSDKFactory(Context context) {
    return new UnionPayPlatformImpl(context);
  }
}
