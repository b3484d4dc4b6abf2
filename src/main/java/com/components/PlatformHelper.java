/*
 * Base platform adapter that shows a startup overlay, holds back the game's sdkInit reply until
 * three flags are true, and answers game requests by sending JSON messages through a
 * ComponentProtocol handler. The handler has to be set before init or before any request, or
 * replies are lost. sdkInit from the game may arrive before or after init, and the reply fires
 * once, whichever call completes the set of flags. Many request methods either send a fixed reply
 * or do nothing, and subclasses supply getPlatFormName and fill the empty hooks. inGame hides the
 * overlay, while the back-key dialog and exitGame end the process.
 */
package com.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.util.KVUtil;
import com.video.VideoView;
import com.video.VideoViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public abstract class PlatformHelper implements PlatformInterface, VideoViewInterface {
    private static String TAG = "PlatformHelper";
    private ComponentProtocol callHandler;
    /**
     * Set by sdkInit and cleared when the success reply is sent, so each game request yields at
     * most one reply.
     */
    protected boolean isGameCallSdkInit;
    /**
     * True once initPlatformSDKSuccess has run; nothing here clears it.
     */
    protected boolean isSDKInitSuccess;
    /**
     * Set by init right away, or by onVideoComplete when the intro video ends.
     */
    protected boolean isStartVideoPlayEnd;
    /**
     * Latest overlay added; null after hideStartLoadingView.
     */
    private View startView;

    public abstract String getPlatFormName();

    public ComponentProtocol getCallHandler() {
        return this.callHandler;
    }

    public void setCallHandler(ComponentProtocol handler) {
        this.callHandler = handler;
    }

    public PlatformHelper() {
        this.isStartVideoPlayEnd = false;
        this.isSDKInitSuccess = false;
        this.isGameCallSdkInit = false;
        this.startView = null;
    }

    /**
     * Overlay first, then the video flag is forced true because this path plays no video, then the
     * SDK step, which succeeds at once in this class and may fire the sdkInit reply if the game
     * has already asked.
     */
    public void init(Activity context) {
        showStartLoadingView(context);
        this.isStartVideoPlayEnd = true;
        initPlatformSDK(context);
    }

    /**
     * Only the intro file name counts and other videos are ignored. The context passed on is null,
     * so a sdkInitSuccessCallBack override reached from here must cope with a null Activity.
     */
    public void onVideoComplete(String videoPath) {
        if (videoPath != null && videoPath.equals("introdution.mp4")) {
            this.isStartVideoPlayEnd = true;
            doSdkInitSuccessStep(null);
        }
    }

    public void playStartVideo(Activity context) {
        VideoView.playVideo("introdution.mp4", context, this);
    }

    /**
     * Succeeds immediately in this class.
     */
    public void initPlatformSDK(Activity context) {
        initPlatformSDKSuccess(context);
    }

    public void initPlatformSDKSuccess(Activity context) {
        this.isSDKInitSuccess = true;
        doSdkInitSuccessStep(context);
    }

    /**
     * Fires only when all three flags are true. Trace: init sets the video and SDK flags, but with
     * the game flag false nothing is sent; a later sdkInit sets it, the check passes, the flag is
     * cleared and one reply goes out. If sdkInit comes first, the reply fires instead from
     * initPlatformSDKSuccess inside init.
     */
    public void doSdkInitSuccessStep(Activity context) {
        if (this.isStartVideoPlayEnd && this.isSDKInitSuccess && this.isGameCallSdkInit) {
            this.isGameCallSdkInit = false;
            sdkInitSuccessCallBack(context);
        }
    }

    /**
     * Sends result true and noplatform false; a JSON error is swallowed and nothing is sent.
     */
    public void sdkInitSuccessCallBack(Activity context) {
        try {
            JSONObject args = new JSONObject();
            args.put("result", true);
            args.put("noplatform", false);
            dispatchMessageToProxy("sdkInit", args);
        } catch (Exception e) {
        }
    }

    /**
     * MATCH_PARENT for both sizes, so the overlay fills the content area. If the asset is
     * missing or fails to decode, the view is still added, with no background. A second call
     * replaces startView, and the earlier overlay stays on screen.
     */
    public void showStartLoadingView(Activity context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linerLayout = new LinearLayout(context);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);
        AssetManager am = context.getAssets();
        try (InputStream in = am.open("dl_login_bg.jpg")) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            linerLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
        }
        this.startView = linerLayout;
        if (this.startView != null) {
            context.addContentView(linerLayout, lp);
        }
    }

    /**
     * Same as the one-argument form but loads the named asset; a bad name leaves the overlay
     * without a background.
     */
    public void showStartLoadingView(Activity context, String imgName) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linerLayout = new LinearLayout(context);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);
        AssetManager am = context.getAssets();
        try (InputStream in = am.open(imgName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            linerLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
        }
        this.startView = linerLayout;
        if (this.startView != null) {
            context.addContentView(linerLayout, lp);
        }
    }

    /**
     * The view is set to GONE rather than removed, so it stays in the layout; only the latest
     * overlay is tracked.
     */
    public void hideStartLoadingView() {
        if (this.startView != null) {
            this.startView.setVisibility(View.GONE);
            this.startView = null;
        }
    }

    /**
     * Dropped without notice while no handler is set, so setCallHandler must come before any
     * reply, including the sdkInit one.
     */
    public void dispatchMessageToProxy(String method, JSONObject args) {
        if (this.callHandler != null) {
            this.callHandler.SendMessageToCpp(method, args);
        }
    }

    /**
     * Back opens the exit dialog and returns true; any other key returns false.
     */
    public Boolean onKeyUp(Activity context, int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyUp  event.getKeyCode() " + event.getKeyCode());
        Log.e(TAG, "KeyEvent.KEYCODE_BACK  " + KeyEvent.KEYCODE_BACK);
        // Uses the event's own key code; the keyCode parameter is not read.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        exitGameByBackKey(context);
        return true;
    }

    /**
     * Confirm runs the onExit hook first, while the activity is still alive, then finishes it and
     * ends the process with System.exit(0); cancel only closes the dialog.
     */
    public void exitGameByBackKey(final Activity context) {
        Log.e(TAG, "exitGameByBackKey  0000000000000 ");
        new AlertDialog.Builder(context)
                .setTitle("退出").setIcon(android.R.drawable.ic_dialog_info).setMessage("确定退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PlatformHelper.this.onExit(context);
                context.finish();
                System.exit(0);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    public void onExit(Activity context) {
    }

    /**
     * Exit ends the process; retry reruns initPlatformSDK, which on success goes back through the
     * sdkInit gate.
     */
    public void initPlatformFailed(final Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setMessage("平台授权失败，请确认有网络连接!").setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
                System.exit(0);
            }
        }).setNegativeButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PlatformHelper.this.initPlatformSDK(context);
            }
        }).create().show();
    }

    /**
     * Reads this package's versionName; any failure yields an empty string.
     */
    public String getVersion(Activity context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null becomes "unknown" and each space becomes an underscore, e.g. "Pixel 7" gives "Pixel_7";
     * tabs and other whitespace are kept.
     */
    private String trim(String str) {
        if (str == null) {
            str = "unknown";
        }
        return str.replaceAll(" ", "_");
    }

    /**
     * Replies with name, version and model passed through trim, while the device id from KVUtil
     * goes in unchanged. The incoming args are ignored.
     */
    public void getPlatForm(Activity context, JSONObject args) {
        try {
            JSONObject params = new JSONObject();
            params.put("platform", trim(getPlatFormName()));
            params.put("version", trim(getVersion(context)));
            params.put("deviceid", KVUtil.getDeviceID(context));
            params.put("device", trim(Build.MODEL));
            dispatchMessageToProxy("getPlatForm", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks that the game asked, then tries the gate; if init has not yet finished, the reply
     * waits for it.
     */
    public void sdkInit(Activity context, JSONObject args) {
        Log.e(TAG, "call sdkInit ----------  ");
        this.isGameCallSdkInit = true;
        doSdkInitSuccessStep(context);
    }

    public void enterGame(Activity context, JSONObject args) {
    }

    public void levelChanged(Activity context, JSONObject args) {
    }

    /**
     * The game reaching this point is the signal to drop the startup overlay.
     */
    public void inGame(Activity context, JSONObject args) {
        hideStartLoadingView();
    }

    public void sdkSwitchAccount(Activity context, JSONObject args) {
        dispatchMessageToProxy("sdkSwitchAccount", new JSONObject());
    }

    /**
     * Two messages in order: switchAccount with an empty object, then checkLogin echoing the
     * caller's args.
     */
    public void switchAccount(Activity context, JSONObject args) {
        dispatchMessageToProxy("switchAccount", new JSONObject());
        dispatchMessageToProxy("checkLogin", args);
    }

    /**
     * args must be non-null because toString is called on it for the log; the reply carries no
     * data.
     */
    public void logIn(Activity context, JSONObject args) {
        Log.e(TAG, "login parent  params  " + args.toString());
        dispatchMessageToProxy("logIn", new JSONObject());
    }

    public void logInResult(Activity context, JSONObject args) {
        dispatchMessageToProxy("logInResult", new JSONObject());
    }

    public void getSdkUserInfo(Activity context, JSONObject args) {
    }

    public void logOut(Activity context, JSONObject args) {
        dispatchMessageToProxy("logOut", new JSONObject());
    }

    /**
     * Always reports state "1" as a string, whatever the args.
     */
    public void isLogined(Activity context, JSONObject args) {
        JSONObject params = new JSONObject();
        try {
            params.put("state", "1");
            dispatchMessageToProxy("isLogined", params);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void pay(Activity context, JSONObject args) {
    }

    /**
     * Ends at once, with no confirmation and without calling onExit.
     */
    public void exitGame(Activity context, JSONObject args) {
        context.finish();
        System.exit(0);
    }

    public void checkUpdate(Activity context, JSONObject args) {
        dispatchMessageToProxy("checkUpdate", new JSONObject());
    }

    /**
     * Echoes the given args back under the same name.
     */
    public void checkLogin(Activity context, JSONObject args) {
        dispatchMessageToProxy("checkLogin", args);
    }

    public void weChatShare(Activity context, JSONObject args) {
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The reply goes out as weChatShare, not weChatShareResp, with errCode as result.
     */
    public void weChatShareResp(int errCode, String errMsg) {
        try {
            JSONObject params = new JSONObject();
            params.put("result", errCode);
            params.put("errorMsg", errMsg);
            dispatchMessageToProxy("weChatShare", params);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The lifecycle hooks below do nothing in this class and send no message.
     */
    public void onStart(Activity context) {
    }

    public void onRestart(Activity context) {
    }

    public void onResume(Activity context) {
    }

    public void onPause(Activity context) {
    }

    public void onStop(Activity context) {
    }

    public void onDestroy(Activity context) {
    }

    public void onNewIntent(Activity context, Intent intent) {
    }

    public void onSaveInstanceState(Activity context, Bundle outState) {
    }

    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
    }

    /**
     * Reported to the game as userLogout with result true.
     */
    public void userChanged() {
        try {
            Log.i(TAG, "userChanged");
            JSONObject args = new JSONObject();
            args.put("result", true);
            dispatchMessageToProxy("userLogout", args);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    public void createRole(Activity context, JSONObject args) {
    }

    public void showGameCenter(Activity context, JSONObject args) {
    }

    /**
     * Replies with an empty object without checking anything.
     */
    public void checkObbRes(Activity context, JSONObject args) {
        dispatchMessageToProxy("checkObbRes", new JSONObject());
    }

    public void doSdkEvent(Activity context, JSONObject args) {
    }

    public void sendAllData(Activity context, JSONObject args) {
    }

    /**
     * Same fixed id as ComponentPlatform.
     */
    public String getPlatformId() {
        return "kv_game";
    }
}
