/*
 * Connects a Cocos2d-x game to the KvGames account and payment SDK, Google Play in-app billing,
 * Facebook, AppsFlyer, an expansion-file (OBB) downloader and a rewarded-video ad SDK. The game
 * calls the overridden PlatformHelper methods with a JSONObject, and each result goes back through
 * dispatchMessageToProxy under a message name such as "logIn", "pay", "palyAdvert" or
 * "checkObbRes". init must run first: it stores the activity that later callbacks use, binds the
 * billing service that fills mService, and starts KvGames. The OBB check runs once both
 * checkObbRes has been called and isStartVideoPlayEnd is true. It then goes through a permission
 * request, download, unzip and report, and any failure retries the check after a delay.
 */
package com.velvivan.helper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.mellario.obbdownloader.ObbHelper;
import com.mellario.obbdownloader.ObbHelperListener;
import com.mellario.obbdownloader.ObbInfo;
import com.components.PlatformHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.account.AccountListener;
import com.eldedex.ksdk.internal.util.PermissionUtil;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.net.Request;
import com.eldedex.ksdk.net.RequestEntry;
import com.eldedex.ksdk.net.RequestListener;
import com.eldedex.ksdk.platform.PlatformConstants;
import com.eldedex.ksdk.pay.PayListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every game request is an override that reads its JSON params and answers asynchronously. Nothing
 * here returns a value directly to the caller.
 */
public class PlatformHelperSDK extends PlatformHelper {

    /**
     * Set only in init. Login analytics, purchase checks and the permission callbacks all read it,
     * so they depend on init having run.
     */
    Activity activity;

    private String TAG = "PlatformHelperSDK";
    /**
     * Becomes true only after a "logIn" success message has been dispatched. This class never
     * resets it, so isLogined keeps reporting true after a later logout.
     */
    private boolean isLogined = false;
    public boolean mRepeatCreate = false;
    /**
     * Filled by mServiceConn once the bind from init completes, and cleared on disconnect. While
     * it is null, checkPurchases does nothing.
     */
    IInAppBillingService mService;
    GameRequestDialog requestDialog;
    /**
     * Stays null until inviteFBFriends creates it. onActivityResult forwards to it only when it is
     * set.
     */
    CallbackManager callbackManager;

    /**
     * Set by initPlatformSDK. Both exit paths ignore the request until it is true.
     */
    boolean markSdkInitSuccess = false;
    /**
     * The first of the two gates in initPermission, set by checkObbRes.
     */
    boolean markCheckObbResSuccess = false;

    private ObbHelper mObbHelper;
    /**
     * When false, a granted permission reports OBB status 0 at once and the OBB files are never
     * touched.
     */
    private boolean obbOpen = true;             //是否开启下载obb模式
    /**
     * Handed to ObbHelper as the main OBB version and used in the preferences key
     * "<version>obbUnzipDone", for example "1035obbUnzipDone". Raising it gives a key that has not
     * been written yet, so the next check downloads or unzips again.
     */
    private int obbMainVer = 1035;                  //当前obb主版本号需要自己设置
    /**
     * The expected byte size of the main OBB file, handed to ObbHelper through getMainObbFileSize.
     */
    private long obbMainSize = 299_825_668L;
    /**
     * Passed to ObbHelper unchanged through getPublicKey.
     */
    private String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhhGepZPO4sMZ4w42eB1YxM3ZaymlbgfCEVpI6ZuLsSIczEHRCAcemhVpZ0iVsihH/xochc3xno//dwLBgm7/bQR61aeVY/j5Kx0zfhxpix2WpiOjdmzlnECxlq0SwbR211EY2EAyD/z05kU13pYpKsVYHFEGaG2ewQyAiTv6Utiu3OQolq9eORGwcWAc3ZI3PZZRxDOOuOdLAV7w8LsiV4wh9aWBqaP0qfQmG/Es90zfjcHDcTrv77OZc70lFz8USivXQrn17ESSDWzhRBymZqhmLygYQebrsG8i4vdrBrFWb4XmTl8yCcxxR3JWUyxEpCpmXOa/LrQriCHbLqf/JQIDAQAB";

    /**
     * Assigned in palyAdvert. showAd and gameOver dereference it, so they only work after
     * palyAdvert has run.
     */
    private UPRewardVideoAd mVideoAd;

    @Override
    public String getPlatFormName() {
        // The same "kvgames" string is also sent as the platform value in the login and pay
        // messages.
        return "kvgames";
    }

    @Override
    public void initPlatformSDK(Activity activity){
        // Success counts at once, without waiting on any SDK call; the game's sdkInit call is
        // answered once, by the base class. markSdkInitSuccess is set only afterwards, and
        // exitGame and exitGameByBackKey depend on it.
        initPlatformSDKSuccess(activity);
        markSdkInitSuccess = true;
    }

    /**
     * Builds a fresh array of 23 fixed Google product IDs on every call, in four numbered groups:
     * 001–007, 101–106, 201–204 and 301–306.
     */
    private String[] getGoogleItem(){
        String[] googleItem = new String[]{
                "com.mancala.starcontract001",
                "com.mancala.starcontract002",
                "com.mancala.starcontract003",
                "com.mancala.starcontract004",
                "com.mancala.starcontract005",
                "com.mancala.starcontract006",
                "com.mancala.starcontract007",
                "com.mancala.starcontract101",
                "com.mancala.starcontract102",
                "com.mancala.starcontract103",
                "com.mancala.starcontract104",
                "com.mancala.starcontract105",
                "com.mancala.starcontract106",
                "com.mancala.starcontract201",
                "com.mancala.starcontract202",
                "com.mancala.starcontract203",
                "com.mancala.starcontract204",
                "com.mancala.starcontract301",
                "com.mancala.starcontract302",
                "com.mancala.starcontract303",
                "com.mancala.starcontract304",
                "com.mancala.starcontract305",
                "com.mancala.starcontract306",
        };
        return googleItem;
    }


    /**
     * Creates the ObbHelper with an anonymous ObbInfo. Its getters read this object's fields each
     * time they are called, so changing obbMainVer or obbMainSize before this point changes what
     * the downloader expects.
     */
    public void initObbSetting(final Activity activity){
        mObbHelper = new ObbHelper(activity,new ObbInfo(){

            @Override
            public String getPublicKey() {
                return base64EncodedPublicKey;
            }

            @Override
            public int getMainObbVersion() { return obbMainVer;}

            @Override
            public long getMainObbFileSize() {
                return obbMainSize;
            }

            @Override
            public int getPatchObbVersion() {
                // The patch version is a fixed 3 and does not follow obbMainVer.
                return 3;
            }
        });

        // Copies the obbOpen flag into Cocos2d-x user preferences under "obbOpen" so the game side
        // can read it.
        Cocos2dxHelper.setBoolForKey("obbOpen",obbOpen);
    }

    @Override
    public void init(final Activity context) {
        activity = context;
        showStartLoadingView(context);
        isStartVideoPlayEnd = true;
        //广告的公共初始化
        UPAdsSdk.init(context, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // Binding is asynchronous. mService stays null until mServiceConn.onServiceConnected runs,
        // and BIND_AUTO_CREATE starts the Play Store billing service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // KvGames receives the activity through with() before onCreate is called on it.
        KvGames.getInstance().with(activity);
        KvGames.getInstance().onCreate(activity);

        // Covers the case where checkObbRes arrived before init. Otherwise this call passes no
        // gate and does nothing.
        initPermission();
    }

    @Override
    public void sdkInit(Activity act, JSONObject params) {
        // Runs platform init before the base class handles the request, so markSdkInitSuccess is
        // already true when super.sdkInit proceeds.
        initPlatformSDK(act);
        super.sdkInit(act, params);
    }

    @Override
    public void sdkInitSuccessCallBack(Activity activity) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("result", true);
            obj.put("noplatform", false);
            this.dispatchMessageToProxy("sdkInit", obj);
        } catch (Exception e) {
        }
    }

    @Override
    public void logIn(Activity act, JSONObject params) {
        // Only success is reported. onLoginFail dispatches nothing, so after a failed login the
        // game receives no "logIn" message at all.
        KvGames.getInstance().login(act, new AccountListener(){
            @Override
            public void onLoginSuccess(User user) {
                boolean isFacebook = false;
                // Login type FBLOGIN is reported to the game as the Facebook channel; every other
                // type is reported as "kvgames".
                if (user.getLoginType() == PlatformConstants.FBLOGIN) {
                    isFacebook = true;
                } else {
                    isFacebook = false;
                }

                // The numeric uid is turned into a string before it goes into the login message.
                loginSuccessCallBack(user.getSessionId(), String.valueOf(user.getUid()),
                        isFacebook);
            }

            @Override
            public void onLoginFail(int code, String message) {

            }
        });
    }

    /**
     * A Facebook login sends platform "androidfb" with ThirdChannelId "1", and any other login
     * sends "kvgames" with "2". needverify is always true and the KvGames app ID is attached.
     * isLogined is set only after the dispatch, so if a put throws, neither happens.
     */
    public void loginSuccessCallBack(String sid, String uid,
                                     boolean isFacebook) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("session", sid);
            obj.put("platform", isFacebook ? "androidfb" : "kvgames");
            obj.put("ThirdChannelId", isFacebook ? "1" : "2");
            obj.put("uid", uid);
            obj.put("result", true);
            obj.put("needverify", true);
            obj.put("appId", KvGames.getInstance().getAppId());
            this.dispatchMessageToProxy("logIn", obj);
            isLogined = true;

            // The Facebook logger created here is not kept. The AppsFlyer "af_login" event is sent
            // with an empty map because the Bundle never receives any entries.
            AppEventsLogger.newLogger(activity);
            Bundle parameters = new Bundle();
            AppsFlyerLib.getInstance().trackEvent(activity, "af_login", bundleToHashMap(parameters));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isLogined(Activity act, JSONObject params) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", isLogined);
            this.dispatchMessageToProxy("isLogined", obj);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    @Override
    public void exitGameByBackKey(Activity context) {
        if (markSdkInitSuccess) {
            KvGames.getInstance().logout(context);
        }
    }

    @Override
    public void exitGame(Activity context,JSONObject params) {
        if (markSdkInitSuccess) {
            context.finish();
            System.exit(0);
        }
    }

    @Override
    public void pay(final Activity act, JSONObject params) {
        final PayInfo info = new PayInfo();

        final String mhtOrderName = params.optString("goodsName");
        info.setProductName(mhtOrderName);

        // The price string goes through Double and then BigDecimal.valueOf, which uses Double's
        // decimal text, so "4.99" multiplied by 100 gives 499 exactly. intValue drops any
        // remaining fraction, so "4.995" becomes 499. A missing "unit" makes optString return "",
        // and Double.valueOf("") throws NumberFormatException before any payment starts.
        BigDecimal price = BigDecimal.valueOf(Double.valueOf(params.optString("unit")));
        final int orderAmount = price.multiply(BigDecimal.valueOf(100)).intValue();
        final String mhtOrderDetail = params.optString("goodsDes");
        final String mthOrderId = params.optString("orderid");
        final String mhtUserId = params.optString("userId");
        final String currency = params.optString("unitName");
        info.setOrderAmountUnit(currency);
        final String mhtServer_id = params.optString("serverId");
        final String mhtUserName = params.optString("roleName");
        final String productIndex = params.optString("productIndex");
        final String productId = mhtUserId + "-" + mhtServer_id + "-" + productIndex;

        info.setOrderNo(mthOrderId);
        info.setOrderAmount(orderAmount);
        info.setProductName(mhtOrderName);
        info.setRoleId(mhtUserId);
        info.setProductId(productId);
        info.setZoneId(mhtServer_id);
        info.setNotifyUrl(params.optString("notify_url"));

        String costKey = params.optString("costKey");
        // costKey becomes the Google product ID for the store purchase, separate from the
        // composite productId above.
        info.setGoogleProductId(costKey);
        Log.e(TAG,costKey);
        info.setRoleId(mhtUserId);
        KvGames.getInstance().pay(act, info, new PayListener(){

            @Override
            public void onPaySuccess(PayResult payResult) {
                handlePayResult(true);

                AppEventsLogger logger = AppEventsLogger.newLogger(act);
                Bundle parameters = new Bundle();
                // Integer division drops the cents, so an orderAmount of 499 is logged as
                // af_revenue 4, while "amount" keeps the full 499.
                parameters.putInt("af_revenue", orderAmount / 100);//付費金額
                parameters.putString("af_content_id", info.getRoleId());//用戶ID
                parameters.putString("af_content_type", mhtUserName);//用戶名字
                parameters.putString("af_currency", currency);//幣值
                parameters.putInt("amount", orderAmount);
                parameters.putString("userid", info.getRoleId());
                parameters.putString("username", mhtUserName);
                parameters.putString("currency", currency);
                // The same Bundle feeds the Facebook payment event and, through bundleToHashMap,
                // the AppsFlyer "af_purchase" event, so both receive identical keys.
                logger.logEvent("fb_mobile_add_payment_info", parameters);

                AppsFlyerLib.getInstance().trackEvent(act, "af_purchase", bundleToHashMap(parameters));

            }

            @Override

            public void onPayFail(int code, String messgae) {
                // Any payment failure is reported to the game as result -1, whatever code the SDK
                // returned.
                handlePayResult(false);
            }

        });

    }

    @Override

    public void inviteFBFriends(final Activity act, JSONObject params) {
        callbackManager = CallbackManager.Factory.create();
        requestDialog = new GameRequestDialog(act);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        fbShareCallback(true);
                    }

                    @Override
                    public void onCancel() {
                        fbShareCallback(false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        fbShareCallback(false);
                    }

                });

        // Missing "message" or "title" params become empty strings through optString.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(params.optString("message"))
                .setTitle(params.optString("title"))
                .build();
        requestDialog.show(content);
    }

    @Override
    public void checkPurchases(Activity act, JSONObject params) {
        try {
            if (mService != null) {
                checkPurchases(mService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread because getPurchases is a blocking call to the billing service. Each
     * owned in-app purchase is posted to the server path "taiwan/google_pay_check", and it is
     * consumed only after the server answers with success. The empty continuation token requests
     * the first page of results.
     */
    public void checkPurchases(final IInAppBillingService service) throws Exception {
        new Thread() {
            public void run() {
                Bundle filteredItems = null;
                try {
                    filteredItems = service.getPurchases(3, activity.getPackageName(),
                            "inapp", "");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (filteredItems != null) {
                    ArrayList<String> purchaseDatas = filteredItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = filteredItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    // The data list and the signature list are parallel, so index i in one matches
                    // index i in the other.
                    for (int i = 0; i < purchaseDatas.size(); i++) {
                        final String purchaseData = purchaseDatas.get(i);
                        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

                        // A missing signature leaves the key out of params, so
                        // params.get("data_signature") below returns null for it.
                        if (signatures != null && signatures.get(i) != null) {
                            final String signature = signatures.get(i);
                            params.put("data_signature", signature);
                        }
                        params.put("purchase_data", purchaseData);

                        final RequestEntry entry = new RequestEntry.Builder()
                                .method(1)
                                .path("taiwan/google_pay_check")
                                .add("purchase_data", params.get("purchase_data"))
                                .add("data_signature", params.get("data_signature"))
                                .build();

                        Request.getInstance(activity).go(entry, activity, new RequestListener() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                PayResult payresult = new PayResult();
                                // The purchase is consumed only inside this success path, so a
                                // purchase the server rejects stays owned and is sent again on the
                                // next checkPurchases. The consume goes through the current
                                // mService rather than the service that was passed in, so it is
                                // skipped if the connection has dropped in the meantime.
                                payresult.setStatus(5000);
                                payresult.setResult(result.optJSONObject("data").optString("message"));
                                try {
                                    if (mService != null) {
                                        // The purchaseToken is read from the raw purchase JSON. If
                                        // that JSON cannot be parsed, the exception is printed and
                                        // nothing is consumed.
                                        mService.consumePurchase(3, activity.getPackageName(), new JSONObject(purchaseData).optString("purchaseToken"));
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFail(int code, String message) {
                            }
                        });
                    }
                }
            }

        }.start();
    }

    @Override
    public void levelChanged(Activity act, JSONObject params) {
        super.levelChanged(act, params);
        AppEventsLogger logger = AppEventsLogger.newLogger(act);
        Bundle parameters = new Bundle();
        parameters.putInt("af_level", params.optInt("level"));
        parameters.putLong("regTime", params.optLong("regTime"));
        parameters.putLong("serverTime", params.optLong("serverTime"));
        parameters.putInt("serverId", params.optInt("serverId"));
        parameters.putString("sever", params.optString("sever"));
        parameters.putString("af_customer_user_id", params.optString("userId"));
        parameters.putString("userName", params.optString("userName"));
        parameters.putString("serverName", params.optString("serverName"));

        logger.logEvent("fb_mobile_level_achieved", parameters);
        AppsFlyerLib.getInstance().trackEvent(act, "af_level_achieved", bundleToHashMap(parameters));
    }

    @Override
    public void sendAllData(Activity context,JSONObject params) {
        super.sendAllData(context,params);
    }

    /**
     * Copies every Bundle entry into a new map and keeps the boxed value types, so
     * putInt("af_revenue", 4) becomes the Integer 4. A null Bundle gives an empty map.
     */
    private HashMap<String, Object> bundleToHashMap(Bundle params) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                resultMap.put(key, params.get(key));
            }
        }
        return resultMap;
    }

    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
    }

    /**
     * The only writer of mService. It fills the field on connect and clears it on disconnect, and
     * checkPurchases tests it before use.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

    };

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Only created once a Facebook game request has been opened
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // When the user comes back from the app-settings screen, the permission check runs again
        // so a permission granted there lets the OBB flow continue.
        if (requestCode == PermissionUtil.REQUEST_PERMISSION_SETTING) {
            initPermission();
        }
    }

    @Override
    public void copyToClip(Activity activity, JSONObject params) {
        try {
            String text = params.getString("text");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("code", text.trim()));
                copyToClipCallback(true);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text.trim());
                copyToClipCallback(true);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            copyToClipCallback(false);

        }
    }

    /**
     * Sends 0 for success or -1 for failure with platform "kvgames" under "pay". The dispatch
     * happens even if building the JSON failed.
     */
    private void handlePayResult(boolean success) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result",success ? 0 : -1);
            obj.put("platform","kvgames");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dispatchMessageToProxy("pay", obj);

    }

    /**
     * Same 0/-1 convention under "fbShare".
     */
    private void fbShareCallback(boolean success) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result",success ? 0 : -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dispatchMessageToProxy("fbShare", obj);

    }

    /**
     * Same 0/-1 convention under "copyToClip".
     */
    private void copyToClipCallback(boolean success) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result",success ? 0 : -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dispatchMessageToProxy("copyToClip", obj);
    }

    @Override
    public void checkObbRes(final Activity context, JSONObject params) {
        markCheckObbResSuccess = true;
        initPermission();

    }

    public void initPermission(){
        // Both flags must be true. Whichever of init, checkObbRes or a return from settings comes
        // last actually starts the request. On grant, either status 0 is reported at once or the
        // real OBB check runs. On denial nothing is sent, and the flow waits for the
        // onActivityResult path.
        if (markCheckObbResSuccess && isStartVideoPlayEnd){
            KvGames.getInstance().initPermission(new PermissionUtil.PermissionCallbacks() {
                @Override
                public void onPermissionsGranted(int requestCode, List<String> perms) {
                    if(!obbOpen){
                        obbCheckDone(activity,0);
                    }else{
                        realCheckObbRes(activity,null);
                    }
                }

                @Override
                public void onPermissionsDenied(int requestCode, List<String> perms) {

                }
            });
        }
    }

    /**
     * Creates the helper lazily on the first real check. It then takes one of three paths: the
     * versioned preferences flag reports done without touching files, delivered files are
     * unzipped, and otherwise the files are downloaded.
     */
    private void realCheckObbRes(Activity context, JSONObject params) {
        if(mObbHelper == null){
            initObbSetting(context);
        }

        if(!obbOpen){
            obbCheckDone(context,0);
        }else {
            if(Cocos2dxHelper.getBoolForKey(obbMainVer+ "obbUnzipDone",false)){
                Log.e(TAG,"obbUnzipDone " + obbMainVer);
                obbCheckDone(context,0);
            }else if (mObbHelper.expansionFilesDelivered()) {
                // Unzip file and send success cocos2dx.
                unzipObb(context);
                Log.d("OBB", "Expansion files are already delivered.");
            } else {
                //开始下载obb
                downloadObb(context);
            }
        }

    }


    /**
     * Registers the listener before connect() starts the downloader. A successful download moves
     * straight to unzipping, and a failure reports status 1, which schedules a retry.
     */
    protected void downloadObb(final Activity act){
        mObbHelper.downloadExpansionFiles(act, new ObbHelperListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(act, "Download success.", Toast.LENGTH_SHORT).show();
                Log.d("OBB", "Download success.");
                unzipObb(act);
            }

            @Override
            public void onFailed() {
                Log.d("OBB", "Download failed.");
                Toast.makeText(act, "Download failed.", Toast.LENGTH_SHORT).show();
                obbCheckDone(act,1);
            }
        });

        mObbHelper.connect();
    }

    /**
     * Only status 0 reaches the game. Any other status (1 after a download failure, 2 after an
     * unzip failure) re-enters checkObbRes after 500 ms with no retry limit, so it keeps repeating
     * while attempts fail and permission stays granted. new Handler() binds to the looper of the
     * thread that creates it.
     */
    private void obbCheckDone(final Activity act, int status) {
        if (status == 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.dispatchMessageToProxy("checkObbRes", obj);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    checkObbRes(act, new JSONObject());
                }
            }, 500L);
        }
    }

    /**
     * Extracts the main OBB into the Cocos2d-x writable path. On success it writes the versioned
     * flag so later checks skip both download and unzip, and on failure it reports status 2, which
     * triggers a retry.
     */
    private void unzipObb(final Activity act){
        Log.d("OBB", "unzipObb  unzipObb.");
        String folder = Cocos2dxHelper.getCocos2dxWritablePath();
        mObbHelper.unzipMainobbToFolder(folder, new ObbHelperListener() {
            @Override
            public void onSuccess() {
                Log.d("OBB", "Unzip main obb file success.");
                Toast.makeText(act, "Unzip main obb file success.", Toast.LENGTH_SHORT).show();
                Cocos2dxHelper.setBoolForKey(obbMainVer+"obbUnzipDone", true);
                obbCheckDone(act,0);
            }

            @Override
            public void onFailed() {
                Log.d("OBB", "Unzip main obb file failed.");
                Toast.makeText(act, "Unzip main obb file failed.", Toast.LENGTH_SHORT).show();
                obbCheckDone(act,2);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        KvGames.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtil.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                if(!obbOpen){
                    obbCheckDone(activity,0);
                }else{
                    realCheckObbRes(activity,null);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {

            }
        });
    }


    @Override
    public void onResume(Activity context) {
        // Keeps the ad SDK's resume and pause state in step with the activity lifecycle.
        UPAdsSdk.onApplicationResume();
    }

    @Override
    public void onPause(Activity context) {
        UPAdsSdk.onApplicationPause();
    }

    @Override
    public void palyAdvert(final Activity context, JSONObject params) {
        //广告播放接口  0 播放 1 关闭
        int open = 0;
        if (open == 0) {
            mVideoAd = UPRewardVideoAd.getInstance(context);

            //模拟广告游戏结束自动播放

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {

                    gameOver();

                }

            }, 2000);

            mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {

                @Override
                public void onVideoAdClicked() {
                    // A click shows the ad again under the "starcontract_Active_ToMain" placement,
                    // but only if the ad is ready.
                    if (mVideoAd != null && mVideoAd.isReady()) {
                        mVideoAd.show("starcontract_Active_ToMain");
                    }
                }

                //关闭监听

                @Override
                public void onVideoAdClosed() {
                    playAdVideoCallBack(false);
                }

                //播放开始的时候
                @Override
                public void onVideoAdDisplayed() {

                }

                //获得奖励的时候
                @Override
                public void onVideoAdReward() {
                    playAdVideoCallBack(true);
                }

                @Override
                public void onVideoAdDontReward(String reason) {

                }

            });
        }
        if (open == 1) {
            if (mVideoAd != null) {
                mVideoAd.destroy();
            }
        }
    }

    /**
     * Shows the ad under the "gokuryuandroid" placement when it is ready. Otherwise only a toast
     * appears, and no "palyAdvert" message is sent.
     */
    private void showAd() {
        if (mVideoAd.isReady()) {
            mVideoAd.show("gokuryuandroid");
        } else {
            Toast.makeText(activity, "广告播放没有结束，得不到报酬", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message name keeps the same spelling as the palyAdvert method, which is how the game
     * matches the reply to its request.
     */
    private void playAdVideoCallBack(boolean success) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result",success ? 0 : -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dispatchMessageToProxy("palyAdvert", obj);
    }

    /**
     * Readiness is checked here and again in showAd. When the ad is not ready the game gets only a
     * toast and no callback message.
     */
    private void gameOver() {
        if (mVideoAd.isReady()) {
            showAd();
        } else {
            Toast.makeText(activity, "广告加载失败", Toast.LENGTH_SHORT).show();
        }
    }


}
