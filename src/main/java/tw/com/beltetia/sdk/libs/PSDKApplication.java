/*
 * Routes the app's class loading, assets, resources and theme to a payment APK in the files
 * directory, and can reverse this. loadPluginApk places a PluginClassLoader as the host loader's
 * parent and stores plugin Resources in the package info through FieldAccessor. The overridden
 * getters prefer these plugin objects while they are set. removePluginApk restores the original
 * parent and resources. attachBaseContext must have stored the base context first.
 */
package tw.com.beltetia.sdk.libs;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.Theme;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Custom {@link android.app.Application} that loads the payment APK and serves its
 * class loader, assets, resources and theme in place of the host's.
 *
 */
public class PSDKApplication extends Application  {

	private Object delegate;
	private Context baseContext;
	private ClassLoader hostClassLoader;
	private ClassLoader pluginClassLoader;

	private Resources pluginResources;
	private Theme pluginTheme;
	private AssetManager pluginAssets;

	private String apkPath;
	private static boolean initialized = false;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Stores the base context that loadPluginApk, removePluginApk and getPackageName depend
		// on.
		baseContext = base;
	}

	/**
	 * @return false if a step failed after the plugin loader was put in place; a failure before it
	 *         leaves the host's loader and resources as they were
	 */
	public final boolean loadPluginApk() {
		// If neither the external nor the internal files directory exists, apkPath is left
		// unchanged.
		if (this.getExternalFilesDir(null) != null) {
			apkPath = new File(this.getExternalFilesDir(null), "PaymentApp.apk").getAbsolutePath();
		} else if (this.getFilesDir() != null) {
			apkPath = new File(this.getFilesDir(), "PaymentApp.apk").getAbsolutePath();
		}

		try {
			hostClassLoader = getClass().getClassLoader();
			// insert the plugin loader as parent of the host class loader
			FieldAccessor<ClassLoader> parent = new FieldAccessor<ClassLoader>(hostClassLoader, "parent");
			// The current parent is fetched before being replaced, so the plugin loader chains to
			// it. Lookups through the host loader then reach APK classes first.
			parent.set(new PluginClassLoader(PSDKApplication.this, apkPath, baseContext.getFilesDir().getAbsolutePath(),
					parent.get()));
			pluginClassLoader = parent.get();

			// The AssetManager is built and given the APK path by reflection.
			AssetManager am = AssetManager.class.newInstance();
			Method addAssetPath = am.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(am, apkPath);
			pluginAssets = am;

			FieldAccessor<Object> mBase = new FieldAccessor<Object>(this, "mBase");
			FieldAccessor<Object> mPackageInfo = new FieldAccessor<Object>(mBase.get(), "mPackageInfo");
			Object packageInfo = mPackageInfo.get();

			// The display metrics and configuration come from the base context, so the plugin
			// Resources match the host's screen and locale.
			pluginResources = Resources.class.getConstructor(AssetManager.class, baseContext.getResources().getDisplayMetrics().getClass(),
					baseContext.getResources().getConfiguration().getClass()).newInstance(am, baseContext.getResources().getDisplayMetrics(),
							baseContext.getResources().getConfiguration());
			pluginTheme = pluginResources.newTheme();
			pluginTheme.applyStyle(android.R.style.Theme_Light_NoTitleBar_Fullscreen, true);

			FieldAccessor<Resources> mResources = new FieldAccessor<Resources>(packageInfo,
					"mResources");
			// The value is read back into pluginResources after the write.
			mResources.set(pluginResources);
			pluginResources = mResources.get();
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
		}
		// Failure path only: true if no plugin loader was ever set, false if the parent had
		// already been swapped.
		return pluginClassLoader == null;
	}

	/**
	 * The fields are nulled whatever happens, so later getter calls return the host's objects.
	 */
	public final void removePluginApk() {
		try {
			// give the host class loader its parent and the package its resources back
			if (pluginClassLoader != null)
				new FieldAccessor<ClassLoader>(hostClassLoader, "parent").set(pluginClassLoader.getParent());
			if (pluginResources != null)
				new FieldAccessor<Resources>(new FieldAccessor<Object>(baseContext, "mPackageInfo").get(), "mResources").set(baseContext.getResources());
		} catch (Exception e) {
			e.printStackTrace();
		}
		pluginClassLoader = null;
		pluginResources = null;
		pluginTheme = null;
		pluginAssets = null;
	}

	@Override
	public AssetManager getAssets() {
		return (pluginAssets == null) ? super.getAssets() : pluginAssets;
	}

	@Override
	public ClassLoader getClassLoader() {
		return (pluginClassLoader != null) ? pluginClassLoader : (hostClassLoader != null) ? hostClassLoader : super.getClassLoader();
	}

	@Override
	public String getPackageName() {
		// Returns "" before attachBaseContext.
		return (baseContext == null) ? "" : super.getBaseContext().getPackageName();
	}

	@Override
	public android.content.res.Resources getResources() {
		return (pluginResources == null) ? super.getResources() : pluginResources;
	}

	@Override
	public Theme getTheme() {
		return (pluginTheme == null) ? super.getTheme() : pluginTheme;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only methods declared directly on the delegate's class are found, and exceptions are
		// ignored.
		if(delegate != null)
			try {
				delegate.getClass().getDeclaredMethod("onConfigurationChanged",
						new Class<?>[] { Configuration.class }).invoke(delegate,
								new Object[] { newConfig });
			} catch (Exception ignored) {
		}
	}

	@Override
	public synchronized void onCreate() {
		super.onCreate();
		// initialized is static, so this write is shared by all instances.
		this.initialized = true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(delegate != null)
			try {
				delegate.getClass().getDeclaredMethod("onLowMemory", new Class<?>[0]).invoke(delegate, new Object[0]);
			} catch (Exception ignored) {
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(delegate != null)
			try {
				delegate.getClass().getDeclaredMethod("onTerminate", new Class<?>[0]).invoke(delegate, new Object[0]);
			} catch (Exception ignored) {
		}
	}

}
