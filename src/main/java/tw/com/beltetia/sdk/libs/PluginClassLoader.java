/*
 * Loads dex code from the payment APK for either application class. Optimized dex is cached in the
 * app's private "dex" directory. Native libraries are taken from the data path with each
 * occurrence of "files" replaced by "lib".
 */
package tw.com.beltetia.sdk.libs;

import android.content.Context;

import dalvik.system.DexClassLoader;

final class PluginClassLoader extends DexClassLoader {

	public PluginClassLoader(MyCardCoronaApplication app, String apkPath, String dataDir, ClassLoader parent) {
		super(apkPath, app.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), dataDir.replace("files", "lib"), parent);
	}

	public PluginClassLoader(PSDKApplication app, String apkPath, String dataDir, ClassLoader parent) {
		super(apkPath, app.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), dataDir.replace("files", "lib"), parent);
	}

}
