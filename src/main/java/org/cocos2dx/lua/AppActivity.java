/*
 * Android activity for a Cocos2d-x Lua game that hands every lifecycle, permission,
 * activity-result, intent, focus and key-up callback to the PlatformProxy singleton. onCreate
 * attaches the proxy to this activity and initializes it before any of those callbacks can use it.
 * It also sends a one-time record to BI logging, gives the local notification manager this
 * activity and the launcher icon, and steers the screen toward portrait with an orientation
 * listener. getChannel and getApplicationName gather device and package details for callers.
 */
package org.cocos2dx.lua;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.calsario.LogUtil;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.LocalNotificationManager;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
	
	/**
	 * Assigned only in onCreate; every other callback dereferences it, so they rely on onCreate
	 * having run first.
	 */
	private PlatformProxy proxy;
	private OrientationEventListener mOrientationListener;
	/**
	 * Starts true, is set true again in onResume, and is set false in onStop only when
	 * isAppOnForeground finds no foreground process for this package.
	 */
	private boolean isAppForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = PlatformProxy.getInstance();
        proxy.setActivity(this);
        proxy.initPlatform();
        try {
            //init log
            JSONObject initObj = new JSONObject();
            initObj.put("initLog", "initLog");
            initObj.put("recordType", "once");
            PlatformProxy.getInstance().logToBI(initObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalNotificationManager.getInstance().setActivity(this);
        // getIdentifier returns 0 when no drawable named ic_launcher exists in this package, and
        // that 0 is what the notification manager then receives.
        int resId = getResources().getIdentifier("ic_launcher", "drawable", getApplication().getPackageName());
        LocalNotificationManager.getInstance().setIconId(resId);
        // An activity created while the device is in landscape immediately requests portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        startOrientationChangeListener();
    }
    
    private final void startOrientationChangeListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// 0 -> 359 clockwise
				if (rotation > 90 && rotation < 180 || rotation > 270 && rotation < 360) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				
			}
		};

		// The listener keeps receiving sensor events until onDestroy disables it.
		mOrientationListener.enable();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	proxy.onConfigurationChanged(this, newConfig);
    	// The check reads the activity's current resource configuration rather than newConfig.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    	else if (getResources().getConfiguration().orientation == 9)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
        if(!isAppForeground)
        isAppForeground = true;
        // Keeps the display awake only between onResume and onPause, which clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		proxy.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		proxy.onStart(this);
	}
    
    @Override
	protected void onStop() {
		super.onStop();
        // Checked after super.onStop, so the flag reflects the process importance at that moment.
        if(!isAppOnForeground())
            isAppForeground = false;
		proxy.onStop(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		proxy.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		proxy.onRestart(this);
	}
	
	@Override
	public void onDestroy() {
		// The proxy is notified first, while the listener is still enabled and before the
		// superclass tears down.
		proxy.onDestroy(this);
		mOrientationListener.disable();
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		proxy.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override 
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		proxy.onSaveInstanceState(this,outState);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		proxy.onWindowFocusChanged(this, hasFocus);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        proxy.onNewIntent(this, intent);
    }
	
    /**
     * Checks if the app is in foreground or not. ( not on relative to the main
     * activity)
     *
     * @return boolean
     *
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as background.
        if (appProcesses == null) {
            return false;
        }
        // A match needs both the process name equal to the package name and foreground importance,
        // so a secondary process or a visible but non-foreground state returns false.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return proxy.onKeyUp(this, keyCode, event);
	}
	
	public JSONObject getChannel() {
		JSONObject obj = new JSONObject();
		try {
			// Keys are filled in order, and any exception ends the filling silently, so callers
			// can get a partial object; for example, a failure while reading the Wi-Fi info leaves
			// only os, identifier, pt, appid, device and osver.
			obj.put("os", 0x10);
			obj.put("identifier", this.getPackageName());
			obj.put("pt", proxy.getMetaDataValue("PLATFORM_CHANNEL"));
			obj.put("appid", proxy.getMetaDataValue("PLATFORM_APPID"));
			obj.put("device", Build.MODEL);
			// Build.VERSION.SDK is the API level in string form.
			obj.put("osver", Build.VERSION.SDK);
			WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			final WifiInfo connectionInfo = wifi.getConnectionInfo();
			String mac = connectionInfo.getMacAddress();
			obj.put("device_mk", mac);//mac
			PackageInfo pi;
			pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			obj.put("appVersion", pi.versionName);
			obj.put("appBuild", pi.versionCode);
			// The device id comes from LogUtil using this activity as its context.
			String uuid = LogUtil.getDeviceId(this);
			obj.put("uuid", uuid);
		} catch (Exception e) {
			
		}
		return obj;	
	}
	
	public String getApplicationName(){
	    PackageManager pm = null;
	    ApplicationInfo appInfo = null;
	    try {
	       pm = getApplicationContext().getPackageManager();
	       appInfo = pm.getApplicationInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	       appInfo = null;
	    }
	    // The label is read from the ApplicationInfo of this package looked up above.
	    String appName = (String) pm.getApplicationLabel(appInfo);
	    return appName;
	}

}
