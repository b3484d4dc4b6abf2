/*
 * Lazily created singleton that builds the KSDKPlatform for the current KvGames region: "cn" gives
 * KSDKPlatformCNImpl, and any other value gives KSDKPlatformTWImpl.
 */
package com.eldedex.ksdk.platform.ksdk;

import android.content.Context;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.platform.base.PlatformFactoryProvider;

public class KSDKPlatformFactory implements PlatformFactoryProvider<KSDKPlatform> {

	private static KSDKPlatformFactory factory = null;

	public static KSDKPlatformFactory getInstance() {
		return factory == null ? (factory = new KSDKPlatformFactory())
				: factory;
	}

	private KSDKPlatformFactory() {
		super();
	}

	@Override
	public KSDKPlatform createSDKFactory(Context context) {
		// A null context throws a RuntimeException before the region is read.
		if (context == null) {
			throw new RuntimeException("context is not null");
		}
		return KvGames.getInstance().getRegion().equals("cn") ? new KSDKPlatformCNImpl(
				context) : new KSDKPlatformTWImpl(context);
	}

}
