package com.components;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Contract of the game-facing platform class: messages go out through the call handler, and the
 * game's requests that every platform must answer come in here.
 */
public interface PlatformInterface {
    ComponentProtocol getCallHandler();

    void setCallHandler(ComponentProtocol handler);

    void dispatchMessageToProxy(String method, JSONObject args);

    void sdkInit(Activity context, JSONObject args);

    String getPlatformId();

    void copyToClip(Activity context, JSONObject args);

    void inviteFBFriends(Activity context, JSONObject args);

    void palyAdvert(Activity context, JSONObject args);

    void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);

    void checkPurchases(Activity context, JSONObject args);
}
