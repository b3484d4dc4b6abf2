/*
 * Bridges the game's Android activity and its native script layer, with one shared instance
 * created by getInstance. The caller first gives it the activity with setActivity and then calls
 * initPlatform, which reads manifest meta-data to load a platform helper by class name and a chain
 * of statistics components. After that, activity lifecycle callbacks and script requests are
 * forwarded, mostly to the helper with the activity added. Analytics calls go to the statistics
 * handler, and replies go back to native code on the GL thread through SendMessageToCpp.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import com.components.ComponentProtocol;
import com.components.ComponentStatistics;
import com.components.PlatformHelper;
import com.components.ComponentStatisticHandler;
import com.video.VideoView;

import org.cocos2dx.easyndk.AndroidNDKHelper;
import org.cocos2dx.lib.LocalNotificationManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide bridge between the game activity and native code. Lifecycle calls and script
 * requests go to a PlatformHelper whose class is named in manifest meta-data. Analytics calls go
 * to a ComponentStatisticHandler that holds any number of ComponentStatistics.
 */
public class PlatformProxy implements ComponentProtocol {
    /**
     * The instance is created on the first call, and every later call returns that same object, so
     * the activity and loaded components set on it are shared process-wide.
     */
    public static PlatformProxy getInstance() {
        if (proxy == null) {
            proxy = new PlatformProxy();
        }
        return proxy;
    }

    /**
     * Reads the application's manifest meta-data through the activity, so setActivity must have
     * been called first. It returns "" when the key is absent, there is no meta-data bundle, or
     * the package lookup fails. Other values come back through toString, so an integer entry of
     * 123 is returned as "123".
     */
    public String getMetaDataValue(String key) {
        String spString="h18293_8sh_s";
        String[] spStr = spString.split("_");
        System.out.println(spStr[0]);
        Object value = null;
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);


            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(key);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetadata", key + "not found");
        }
        return value == null?"":value.toString();
    }

    public  void initPlatform() {
        // Registers this object as the receiver for messages coming from native code, before any
        // helper exists.
        AndroidNDKHelper.SetNDKReciever(this);
        try {
            // An empty result means no PlatformClass entry, and in that case no platform helper is
            // created and platformHelper stays null.
            String platformClassName = getMetaDataValue("PlatformClass");
            if(platformClassName != "") {
                Class cls = Class.forName(platformClassName);
                platformHelper = (PlatformHelper) cls.newInstance();
                // The helper gets this proxy as its call handler before init runs, so it can
                // already send messages back to native code during init.
                platformHelper.setCallHandler(this);
                platformHelper.init(activity);
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }catch(IllegalAccessException ie){
            ie.printStackTrace();
        } catch(InstantiationException ie){
            ie.printStackTrace();
        }catch (NullPointerException ep){
            ep.printStackTrace();
        }finally {
            // This runs in finally, so the statistics handler exists after initPlatform even when
            // the platform class is missing or fails to load; the handler-only methods and
            // onResume/onPause depend on that.
            statisticsHandler = new ComponentStatisticHandler();
            int i = 0;
            boolean loop = true;
            // Loads StatisticsClass, StatisticsClass1, ... until an entry is missing or fails to load
            try {
                while (loop) {
                    // Keys go StatisticsClass, StatisticsClass1, StatisticsClass2 and so on. With
                    // entries for the first two only, two components are added and the loop stops
                    // when i is 2.
                    String key = i > 0 ? ("StatisticsClass" + i) : "StatisticsClass";
                    String statisticsClassName = getMetaDataValue(key);
                    if (statisticsClassName != null && statisticsClassName != "") {
                        i++;
                        Class cls = Class.forName(statisticsClassName);
                        ComponentStatistics componentStatistics = (ComponentStatistics) cls.newInstance();
                        statisticsHandler.addComponent(componentStatistics);
                        // PLATFORM_CHANNEL_EXT takes precedence, and PLATFORM_CHANNEL is used only
                        // when that entry is empty or absent.
                        String channelValue = getMetaDataValue("PLATFORM_CHANNEL_EXT");
                        if (channelValue.equals("")) {
                            channelValue = getMetaDataValue("PLATFORM_CHANNEL");
                        }

                        // The channel is set up once after each component is added, and only when
                        // a platform helper was loaded.
                        if (platformHelper != null) {
                            statisticsHandler.initChannel(activity, channelValue);
                        }
                    } else {
                        loop = false;
                    }
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ie) {
                ie.printStackTrace();
            } catch (InstantiationException ie) {
                ie.printStackTrace();
            } catch (NullPointerException ep) {
                ep.printStackTrace();
            }
        }
    }

    public PlatformHelper getPlatformHelper() {
        return platformHelper;
    }

    /**
     * Holds the single instance that getInstance returns.
     */
    private static PlatformProxy proxy = null;
    /**
     * Private, so getInstance is the only way to obtain the proxy.
     */
    private PlatformProxy() {};
    public  void setActivity(AppActivity context) {
        activity = context;
    }
    /**
     * Unlike most lifecycle forwards, this one also reaches the statistics handler, which has no
     * null check and therefore needs initPlatform to have run.
     */
    public void onResume(Activity context) {
        if(platformHelper != null) {
            platformHelper.onResume(context);
        }
        statisticsHandler.onResume(context);
    }

    public void onStart(Activity context) {
        if(platformHelper != null) {
            platformHelper.onStart(context);
        }
    }

    public void onRestart(Activity context) {
        if(platformHelper != null) {
            platformHelper.onRestart(context);
        }
    }

    public void onDestroy(Activity context) {
        if(platformHelper != null) {
            platformHelper.onDestroy(context);
        }
    }

    /**
     * Returns the helper's answer, or false when no helper is loaded.
     */
    public Boolean onKeyUp(Activity context, int keyCode, KeyEvent event) {
        if(platformHelper != null) {
            return platformHelper.onKeyUp(context, keyCode, event);
        }else{
            return  false;
        }
    }

    public void onStop(Activity context) {
        if(platformHelper != null) {
            platformHelper.onStop(context);
        }
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        if(platformHelper != null) {
            platformHelper.onConfigurationChanged(context, newConfig);
        }
    }

    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        if(platformHelper != null) {
            platformHelper.onWindowFocusChanged(context, hasFocus);
        }
    }

    /**
     * Pauses the platform helper before the statistics handler, the same order onResume uses.
     */
    public void onPause(Activity context) {

        if(platformHelper != null) {
            platformHelper.onPause(context);
        }
        statisticsHandler.onPause(context);
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if(platformHelper != null) {
            platformHelper.onActivityResult(context, requestCode, resultCode, data);
        }
    }
    public void onSaveInstanceState(Activity context, Bundle outState) {
        if(platformHelper != null) {
            platformHelper.onSaveInstanceState(context, outState);
        }
    }
    public void onNewIntent(Activity context, Intent intent) {
        if(platformHelper != null) {
            platformHelper.onNewIntent(context, intent);
        }
    }

    @Override
    public void SendMessageToCpp(final String method, final JSONObject params) {
        // The params are logged here, so a null params object throws before anything is posted.
        Log.e(TAG,"send lua params " + params.toString());
        // Delivery is posted to the GL thread rather than run on the caller's thread, so the
        // params object is read later; callers should not change it after this call.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AndroidNDKHelper.SendMessageWithParameters(method, params);
            }
        });
    }


    public void exitGame(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.exitGame(activity, params);
        }
    }

    public void getPlatForm(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.getPlatForm(activity, params);
        }
    }

    public void playVideo(JSONObject params) {
        try {
            String videoName = params.getString("video");
            // The file extension is appended, so a "video" value of "intro" plays "intro.mp4".
            videoName += ".mp4";
            boolean skipFlag = params.optBoolean("skipFlag", false);
            VideoView.playVideo(videoName,activity,skipFlag);
            if(platformHelper != null){
                platformHelper.hideStartLoadingView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }
    public void showVideoSubtitle(JSONObject params){

    }

    public void inGame(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.inGame(activity, params);
        }
    }

    /**
     * Both the platform helper and the statistics handler receive the init request, each only if
     * it exists.
     */
    public void sdkInit(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.sdkInit(activity, params);
        }
        if(statisticsHandler != null){
            statisticsHandler.sdkInit(activity, params);
        }
    }

    public void getSdkUserInfo(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.getSdkUserInfo(activity, params);
        }

    }

    public void sendAllData(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.sendAllData(activity, params);
        }
    }

    public void logIn(JSONObject params) {
        if(platformHelper != null) {
            Log.e(TAG,"get login msg and params " + params.toString());
            // The start loading view is hidden before the helper handles the login.
            platformHelper.hideStartLoadingView();
            platformHelper.logIn(activity, params);
        }

        // Statistics get the login even when no platform helper is loaded.
        if(statisticsHandler != null){
            statisticsHandler.logIn(activity, params);
        }
    }

    public void checkObbRes(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.checkObbRes(activity, params);
        }
    }

    public void logOut(JSONObject params) {
        if(platformHelper != null) {
            // The statistics logout sits inside the helper check, so with no platform helper
            // neither side is told about the logout.
            statisticsHandler.logOut(activity, params);
            platformHelper.logOut(activity, params);
        }
    }

    public void logInResult(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.logInResult(activity, params);
        }

    }

    public void isLogined(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.isLogined(activity, params);
        }
    }

    /**
     * Like sdkInit, this forwards to the helper and to the statistics handler independently.
     */
    public void checkUpdate(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.checkUpdate(activity, params);
        }

        if(statisticsHandler != null){
            statisticsHandler.checkUpdate(activity, params);
        }
    }

    public void pay(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.pay(activity, params);

        }
    }

    public void showGameCenter(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.showGameCenter(activity, params);
        }
    }

    public void checkLogin(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.checkLogin(activity, params);
        }

    }

    public void switchAccount(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.switchAccount(activity, params);
        }
    }

    public void shakeDevice(JSONObject params) {
        try {
            // The value is passed to Vibrator.vibrate as milliseconds. A missing or non-integer
            // "time" skips the vibration.
            int  time = params.getInt("time");
            Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like playVideo but reads the name from "name" and leaves the start loading view alone.
     */
    public void moviePlay(JSONObject params)
    {
        try {
            String name = params.getString("name");
            name += ".mp4";
            boolean skipFlag = params.optBoolean("skipFlag", false);
            VideoView.playVideo(name,activity,skipFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doSdkEvent(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.doSdkEvent(activity, params);
        }
    }

    @SuppressLint("NewApi")
    public void copyToClip(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.copyToClip(activity, params);
        }
    }

    public void inviteFBFriends(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.inviteFBFriends(activity, params);
        }
    }

    public void palyAdvert(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.palyAdvert(activity, params);
        }
    }

    /**
     * This and the other ...ToBi methods call the statistics handler with no null check, so they
     * need initPlatform to have run first.
     */
    public void logToBI(JSONObject params){
        statisticsHandler.logToBI(activity, params);
    }

    public void onRegisterToBi(JSONObject params) {
        statisticsHandler.onRegisterToBi(activity, params);
    }

    public void onUserLevelChangeToBi(JSONObject params) {
        statisticsHandler.onUserLevelChangeToBi(activity, params);
    }

    public void payBeginToBi(JSONObject params) {
        statisticsHandler.payBeginToBi(activity, params);
    }

    public void paySuccessToBi(JSONObject params) {
        statisticsHandler.paySuccessToBi(activity, params);
    }

    public void onCoinChangedToBi(JSONObject params) {
        statisticsHandler.onCoinChangedToBi(activity, params);
    }

    public void onEventToBi(JSONObject params) {
        statisticsHandler.onEventToBi(activity, params);
    }

    public void checkUpdateToBi(JSONObject params) { statisticsHandler.checkUpdateToBi(activity, params);  }

    public void getServiceToBi(JSONObject params) { statisticsHandler.getServiceToBi(activity, params);  }

    public void createRoleToBi(JSONObject params){
        statisticsHandler.createRoleToBi(activity,params);
    }

    /**
     * The incoming params are ignored. The activity's channel info is returned through the helper
     * under the "getChannel" name, and only when a helper is loaded.
     */
    public void getChannel(JSONObject params) {
        if(platformHelper != null) {
            JSONObject info = activity.getChannel();
            platformHelper.dispatchMessageToProxy("getChannel",info);
        }
    }


    public void weChatShare(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.weChatShare(activity, params);
        }
    }

    public void createRole(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.createRole(activity, params);
        }
    }

    /**
     * The enter-game statistics event is recorded only when a platform helper is loaded.
     */
    public void enterGame(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.enterGame(activity, params);
            statisticsHandler.onEnterGameToBi(activity, params);
        }
    }

    public void levelChanged(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.levelChanged(activity, params);
        }
    }

    /**
     * Parsing stops at the first missing or mistyped key (the unused title may be left out), and
     * the notification is still scheduled.
     * Values read before that point are kept, and the rest keep their defaults of id 0, msg "" and
     * second 0.
     */
    public void notificationMsg(JSONObject params) {
        int notifId = 0;
        String msg = "";
        int second = 0;
        try{
            notifId = params.getInt("id");
            String title = params.optString("title");
            msg = params.getString("msg");
            second = params.getInt("second");
            boolean loop = params.getBoolean("loop");
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e("notification","notificationMsg notifId === " + notifId + " ; msg == " + msg + " ; secont = " + second );
        // The application name is used as the notification title, and msg is passed in both the
        // second and fourth arguments.
        LocalNotificationManager.scheduleLocalNotification(notifId,msg,activity.getApplicationName(),msg,second);
    }

    public void removeNotificationById(JSONObject params){
        int id = 0;
        try {
            // Without an "id" key the id stays 0, so the notification with id 0 is cancelled.
            if (params.has("id")) {
                id = params.getInt("id");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e("notification","removeNotificationById notifId === " + id);
        LocalNotificationManager.cancelLocalNotification(id);
    }

    public void showAlert(JSONObject params){
        if (activity != null) {
            String title = params.optString("title");
            String msg = params.optString("message");
            String okString = params.optString("ok");
            String cancelString = params.optString("cancel");
            // When neither label is given, a "cancel" button is supplied so the dialog still has a
            // way to close.
            if (okString.equals("") && cancelString.equals("")) {
                cancelString = "cancel";
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setMessage(msg);
            // A button is added only when its label is non-empty. For example,
            // {"message":"x","ok":"Yes"} yields only the positive button.
            if (!okString.equals("")) {
                dialog.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("event", "ok");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The choice goes back to native code under the "showAlert" method with
                        // event "ok", then the dialog is dismissed.
                        SendMessageToCpp("showAlert", obj);
                        dialog.cancel();
                    }
                });
            }
            if (!cancelString.equals("")) {
                dialog.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("event", "cencel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The negative choice is reported under the same "showAlert" method with
                        // its own event string, so native code tells the two buttons apart by that
                        // string.
                        SendMessageToCpp("showAlert", obj);
                        dialog.cancel();
                    }
                });
            }
            dialog.create().show();
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(platformHelper != null) {
            platformHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void checkPurchases(JSONObject params) {
        if(platformHelper != null) {
            platformHelper.checkPurchases(activity, params);
        }
    }
    /**
     * Null until initPlatform runs; after that it is always set, even if no statistics class
     * loads.
     */
    private ComponentStatisticHandler statisticsHandler = null;
    /**
     * Stays null when PlatformClass is absent or fails to load, and every helper-forwarding method
     * then does nothing.
     */
    private PlatformHelper platformHelper = null;
    /**
     * Set by setActivity; needed by getMetaDataValue and by every forward that passes the activity
     * along.
     */
    public AppActivity activity;
    private String TAG = "PlatformProxy";


}
