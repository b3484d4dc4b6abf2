/*
 * Holds the SDK's process-wide state for the game in one lazily created instance. with(activity)
 * binds that instance to the game's screen, and onCreate fills it from a JSON settings file in the
 * assets. Other SDK classes read the state back through the getters; for example, SystemUtil takes
 * its fallback context from getContext. login, pay and logout hand off to the account and pay
 * managers or open SDK screens. The permission pair uses the activity that with stored, so with
 * must come before initPermission and onRequestPermissionsResult.
 */
package com.eldedex.ksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldedex.ksdk.account.AccountListener;
import com.eldedex.ksdk.account.AccountManager;
import com.eldedex.ksdk.account.login.login.LoginActivty;
import com.eldedex.ksdk.account.login.quick.QuickLoginActivity;
import com.eldedex.ksdk.account.quit.QuitActivity;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.util.PermissionUtil;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.Platform;
import com.eldedex.ksdk.pay.PayListener;
import com.eldedex.ksdk.pay.PayManager;
import com.eldedex.ksdk.platform.PlatformConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The SDK's entry for the game: with(activity), then onCreate(activity), which reads the settings
 * in assets/ksdk_config.json; then login, pay, logout and the permission request.
 */
public class KvGames {
    private static final String SETTINGS = "ksdk_config.json";
    private static final int PERMISSION_REQUEST = 1000;
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static KvGames instance;

    /**
     * Set by with; context is the application context, so it stays usable after this activity is
     * gone.
     */
    private Activity activity;
    private Context context;
    private String appId;
    private String region;
    private String url;
    private boolean debug;
    /**
     * Starts as an empty list, so getPayPlatforms does not return null before onCreate; onCreate
     * replaces the list whole.
     */
    private List<Platform> payPlatforms = new ArrayList<>();

    public static KvGames getInstance() {
        if (instance == null) {
            instance = new KvGames();
        }
        return instance;
    }

    public void with(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /** Reads the settings: app id, region, url ("url_cn", "url_tw" or, in debug mode, a base url), debug flag, pay platforms. */
    public void onCreate(Activity activity) {
        try {
            // The "\\A" delimiter (start of input) makes next() return the whole stream as one
            // token, so the file is read in one call; on an empty file next() throws
            // NoSuchElementException, which passes through here uncaught.
            JSONObject settings = new JSONObject(new Scanner(activity.getAssets().open(SETTINGS), "UTF-8").useDelimiter("\\A").next());
            // appId, region and url are required: a missing key makes getString throw
            // JSONException, which ends in the IllegalStateException below, while a missing debug
            // flag just reads as false.
            appId = settings.getString("appId");
            region = settings.getString("region");
            url = settings.getString("url");
            debug = settings.optBoolean("debug");
            List<Platform> platforms = new ArrayList<>();
            JSONArray items = settings.optJSONArray("payPlatforms");
            // The null check lets payPlatforms be absent, which gives an empty list; entries
            // without "enable": true are skipped.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optBoolean("enable")) {
                    platforms.add(platform(item));
                }
            }
            // Assigned only after every entry has parsed, so a failure partway leaves the previous
            // list in place.
            payPlatforms = platforms;
        } catch (IOException | JSONException e) {
            // Rethrown unchecked, so a missing or malformed file stops startup with the cause
            // attached.
            throw new IllegalStateException("assets/" + SETTINGS + " is missing or invalid", e);
        }
    }

    /**
     * Builds a Platform from one enabled entry: name is required, the other strings become "" when
     * absent, and a missing products array gives an empty array, not null. For example,
     * {"name":"x","products":["a","b"]} gives products {a, b} and publicKey "".
     */
    private static Platform platform(JSONObject item) throws JSONException {
        Platform platform = new Platform();
        platform.setName(item.getString("name"));
        // Always true, because only enabled entries reach this method.
        platform.setEnable(true);
        platform.setPlatformId(item.optString("platformId"));
        platform.setPublicKey(item.optString("publicKey"));
        JSONArray products = item.optJSONArray("products");
        String[] names = new String[products == null ? 0 : products.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.getString(i);
        }
        platform.setProducts(names);
        platform.setResPay(item.optString("resPay"));
        platform.setPayCountry(item.optString("payCountry"));
        platform.setProductType(item.optString("productType"));
        return platform;
    }

    public Context getContext() {
        return context;
    }

    public boolean isModeDebug() {
        return debug;
    }

    public String getUrl() {
        return url;
    }

    public String getRegion() {
        return region;
    }

    public String getAppId() {
        return appId;
    }

    public List<Platform> getPayPlatforms() {
        return payPlatforms;
    }

    /** Opens the quick login when accounts are saved, else the login screen. */
    public void login(Activity activity, AccountListener listener) {
        // Stored before the screen opens, so the login screens can get the listener from
        // AccountManager.
        AccountManager.getInstance().setAccountListener(listener);
        // The saved-account count picks the screen: one or more saved accounts opens
        // QuickLoginActivity, and zero opens LoginActivty.
        Class<?> screen = UserManager.getInstance().getUserCount() > 0 ? QuickLoginActivity.class : LoginActivty.class;
        activity.startActivity(new Intent(activity, screen));
    }

    public void pay(Activity activity, PayInfo payInfo, PayListener listener) {
        PayManager.getInstance().pay(activity, payInfo, listener);
    }

    public void logout(Context context) {
        context.startActivity(new Intent(context, QuitActivity.class));
    }

    public void initPermission(PermissionUtil.PermissionCallbacks callbacks) {
        // Uses the activity stored by with, not a parameter; request code 1000 is what comes back
        // in onRequestPermissionsResult.
        PermissionUtil.requestPermissions(activity, PERMISSION_REQUEST, callbacks, PlatformConstants.PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           PermissionUtil.PermissionCallbacks callbacks) {
        // Builds a fresh PermissionConfig from the stored activity on each call.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, callbacks,
                new PermissionUtil.PermissionConfig.Builder(activity).build());
    }
}
