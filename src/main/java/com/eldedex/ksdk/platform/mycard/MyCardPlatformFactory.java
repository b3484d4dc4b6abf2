/*
 * Process-wide factory for MyCard platforms. getInstance lazily creates the shared factory, and
 * each createSDKFactory call returns a new platform bound to the context it is given.
 */
package com.eldedex.ksdk.platform.mycard;

import android.content.Context;

import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class MyCardPlatformFactory implements PlatformFactoryProvider<MyCardPlatform> {

  private static MyCardPlatformFactory factory;

  private MyCardPlatformFactory() {
  }

  /**
   * Because the constructor is private, getInstance is the only way to obtain the factory.
   */
  public static MyCardPlatformFactory getInstance() {
    if (factory == null) {
      synchronized (MyCardPlatformFactory.class) {
        factory = new MyCardPlatformFactory();
      }
    }
    return factory;
  }


  @Override
  public MyCardPlatform createSDKFactory(Context context) {
    return new MyCardPlatformImpl(context);
  }
}
