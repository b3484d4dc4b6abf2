package tw.com.beltetia.sdk.libs;

import dalvik.system.DexClassLoader;

final class PluginClassLoader extends DexClassLoader {

	public PluginClassLoader(MyCardCoronaApplication app, String apkPath, String dataDir, ClassLoader parent) {
		super(apkPath, app.getDir("dex", 0).getAbsolutePath(), dataDir.replace("files", "lib"), parent);
	}

	public PluginClassLoader(PSDKApplication app, String apkPath, String dataDir, ClassLoader parent) {
		super(apkPath, app.getDir("dex", 0).getAbsolutePath(), dataDir.replace("files", "lib"), parent);
	}

}
