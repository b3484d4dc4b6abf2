/*
 * Shows a bank payment page in a WebView for a PayEntry passed as the "entry" extra and turns the
 * page's answer into a pay result. initViews picks the bank URL from Client.m_BankChargeInfo by
 * publisher ("vnbank" or "idbank"), adds the query from buildQuery and starts a 30-second load
 * countdown on the handler. The page reports back by calling entry.callback with JSON, which
 * JsCallback forwards to BlueManager.mExecuteCallback as result type 14. Leaving through the
 * Cancel button or a double back press sends C_USER_CANCEL instead, but only until a result has
 * switched the button label to "Back".
 */
package com.lanrevan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.base.common.Logger2;
import com.lanrevan.base.util.DeviceInfo;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.data.PayEntry;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends Activity {
    WebView webView;

    private Button backButton, completeButton;

    TextView errorText;
    private long lastBackPressTime;
    /**
     * bankHost is the host of the starting bank URL; pageUrl is the current page, written on the
     * UI thread and read on the JavaScript bridge thread, hence volatile.
     */
    private volatile String bankHost, pageUrl;

    /**
     * Timeout in ms, counted down in steps of tickInterval; it has to stay a multiple of
     * tickInterval so the countdown lands exactly on 0 (30000 / 1000 = 30 ticks).
     */
    private int tickInterval = 1000, timeoutCountdown = 30 * 1000;
    /**
     * Set by onPageFinished; stops the timeout checker from posting itself again.
     */
    private boolean pageLoaded = false;
    Handler handler = new Handler();
    /**
     * Ticks once per tickInterval until the page finishes. If the countdown reaches 0 first, it
     * resets the countdown, hides the loading dialog and the web view, and shows the timeout
     * message with the complete button.
     */
    Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // Once pageLoaded is true neither branch runs, so the chain of posts ends.
                if(timeoutCountdown != 0 && !pageLoaded){
                    timeoutCountdown = timeoutCountdown - tickInterval;
                    handler.postDelayed(this, tickInterval);
                } else if(timeoutCountdown == 0 && !pageLoaded) {
                    timeoutCountdown = 30*1000;
                    DeviceInfo.dismissLoading();
                    DeviceInfo.showMessage(BankActivity.this, ErrorMessage.getMessage((byte)9));
                    BankActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeButton.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            errorText.setText("Server time out");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int rotation = BankActivity.this.getRequestedOrientation();
        // force portrait
        if (rotation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            BankActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A PayEntry is required; without one there is nothing to pay, so the screen closes.
        payEntry = (PayEntry) getIntent().getExtras().getSerializable("entry");
        if (payEntry == null) {
            finish();
            return;
        }
        // The extras are cleared once read so the entry is not left on the intent.
        getIntent().getExtras().clear();


        // Layout and view ids are looked up by name through DeviceInfo.getResId, so the named
        // resources must exist in the app.
        setContentView(DeviceInfo.getResId(BankActivity.this, "layout", "bluep_activity_pay_bank"));


        initViews();
        // Raised here and lowered again in onDestroy.
        LanreVan.setShowCardLoading(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only while the label reads "Cancel", i.e. before the page has sent a result, builds a
     * Billing marked "User cancel" and reports C_USER_CANCEL; a price that is not an integer is
     * skipped. The screen closes either way.
     */
    public void backto(View v) {
        Button button = (Button) v;
        if (button.getText().toString().equals("Cancel")) {
            Billing bill = new Billing(BankActivity.this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
            bill.desc = "User cancel";
            bill.setCPPayType(payEntry.getPublisher());
            try {
                bill.setPrice(Integer.parseInt(payEntry.getPrice()));
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
            BlueManager.mExecuteCallback.notifyResult(14, Client.C_USER_CANCEL, 0, bill);
        }
        finish();
    }

    /**
     * Removes any pending check first so only one countdown chain runs, then restarts the
     * 30-second window and reloads the page.
     */
    public void refresh(View v) {
        handler.removeCallbacks(timeoutChecker);
        pageLoaded = false;
        timeoutCountdown = 30 * 1000;
        webView.reload();
        DeviceInfo.showLoading(this, "", "");
        handler.postDelayed(timeoutChecker, tickInterval);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Logger2.info("onConfigurationChanged()");
        super.onConfigurationChanged(configuration);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initViews() {
        webView = (WebView) findViewById(DeviceInfo.getResId(this, "id", "wb_content"));
        errorText = (TextView) findViewById(DeviceInfo.getResId(this, "id", "tv_error"));
        webView.setBackgroundColor(Color.WHITE);
        backButton = (Button) findViewById(DeviceInfo.getResId(this, "id", "btn_back"));//back
        completeButton = (Button) findViewById(DeviceInfo.getResId(this, "id", "btn_complete"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page calls back through the object named "entry"; JsCallback acts only for pages on
        // bankHost.
        webView.addJavascriptInterface(new JsCallback(), "entry");

        String params = buildQuery();
        String url = "";
        // Any other publisher leaves the URL empty.
        if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
            url = Client.m_BankChargeInfo.vtcBankUrl + "?" + params;
        } else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
            url = Client.m_BankChargeInfo.inBankUrl + "?" + params;
        }

        // Host of the starting URL; JsCallback ignores results from pages on any other host.
        bankHost = Uri.parse(url).getHost();
        Log.i("LanreVan", "url :" + url);
        DeviceInfo.showLoading(this, "", "");
        // The countdown starts just before loadUrl, so the 30 seconds cover the first load.
        handler.postDelayed(timeoutChecker, tickInterval);
        webView.loadUrl(url);

        webView.setWebChromeClient(new BlueWebChromeClient());
        webView.setWebViewClient(new BlueWebViewClient());

        // Greys the label while pressed and restores white on release; returning false lets the
        // normal click handling still run.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backButton.setTextColor(Color.GRAY);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    backButton.setTextColor(Color.WHITE);
                }
                return false;
            }
        });
    }

    /**
     * Every value except the numeric product id is URI-encoded. The string starts with "&", so the
     * full URL reads like base?&productId=5&price=1000&...&bankType=vn.
     */
    private String buildQuery() {
        StringBuilder query = new StringBuilder();
        query.append("&productId=" + Client.getProductId());
        query.append("&price=");
        query.append(Uri.encode(payEntry.getPrice()));
        query.append("&promotionId=");
        query.append(Uri.encode(Client.getPromotionId()));

        query.append("&transactionId=" + Uri.encode(payEntry.getTransactionId()));
        query.append("&propsName=" + Uri.encode(payEntry.getPropsName()));
        query.append("&msisdn=" + Uri.encode(payEntry.getMsisdn()));

        query.append("&customerId=" + Uri.encode(payEntry.getCustomId()));

        if (payEntry.getPublisher().equalsIgnoreCase("vnbank")) {
            query.append("&bankType=vn");
        } else if (payEntry.getPublisher().equalsIgnoreCase("idbank")) {
            query.append("&bankType=id");
        }
        return query.toString();
    }

    @Override
    public void finish() {
       // Hides the loading dialog on every exit path that goes through finish.
       DeviceInfo.dismissLoading();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending check so it cannot fire on a destroyed activity; the card loading
        // flag and the dialog are reset below.
        handler.removeCallbacks(timeoutChecker);
        if (webView != null)  {
            webView.clearCache(true);
        }
        LanreVan.setShowCardLoading(false);
        DeviceInfo.dismissLoading();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the previous one leaves the screen, reporting a cancel
        // if no result has arrived. Example: presses at 0 ms and 1500 ms leave; at 0 ms and 2500
        // ms the second only goes back again.
        if ((System.currentTimeMillis() - lastBackPressTime) <= 2 * 1000) {
            if (backButton.getText().toString().equals("Cancel")) {

                Billing bill = new Billing(BankActivity.this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
                bill.desc = "User cancel";
                bill.setCPPayType(payEntry.getPublisher());
                try{
                    bill.setPrice(Integer.parseInt(payEntry.getPrice()));
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                BlueManager.mExecuteCallback.notifyResult(14, Client.C_USER_CANCEL, 0, bill);
            }
            finish();
            super.onBackPressed();
        } else {
            // A single press steps back in page history, preferring cached copies so the previous
            // page shows without a new request; shouldOverrideUrlLoading restores the default
            // cache mode.
            if (webView.canGoBack()) {
                WebSettings settings = webView.getSettings();
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.goBack();
            }
            Toast.makeText(this, "back press again quit this page in 2 seconds. ", Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, so each press opens a new 2-second window.
        lastBackPressTime = System.currentTimeMillis();
    }


    /**
     * Starting value for the parsed status; each parse path below replaces it.
     */
    static final int NO_RESULT_CODE = -1000;
    private PayEntry payEntry;

    /**
     * Exposed to the page as "entry". Its method runs on the WebView's JavaScript bridge thread,
     * not the UI thread, so view changes go through runOnUiThread.
     */
    class JsCallback  {
        @JavascriptInterface
        public void callback(String resultStr) {
            String page = pageUrl;
            // Results count only while the current page is on the same host as the starting bank
            // URL.
            if (page == null || bankHost == null || !bankHost.equalsIgnoreCase(Uri.parse(page).getHost())) {
                return;
            }
            BankActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After a result the label reads "Back", so leaving no longer reports a
                    // cancel.
                    backButton.setText("Back");
                }
            });
            final Billing bill = new Billing(BankActivity.this, payEntry.getCurrency(), 0, payEntry.getTransactionId());
            bill.setCPPayType(payEntry.getPublisher());
            try{
                bill.setPrice(Integer.parseInt(payEntry.getPrice()));
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // parse
            int code = NO_RESULT_CODE;
            JSONObject  obj = null;
            // {"status":200} gives 200; an object without status, or text that is not a JSON
            // object, gives 405. If status is present but getInt fails, it is retried as a string
            // through parseInt, falling back to 405, and desc records the parse error.
            try {
                obj = new JSONObject(resultStr);
                if (obj.has("status")) {
                    code = obj.getInt("status");
                } else {
                    code = 405;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                code = 405;
                if (obj != null) {
                    try {
                        code = Integer.parseInt(obj.getString("status"));
                    } catch (JSONException | NumberFormatException ex) {
                        code = 405;
                        ex.printStackTrace();
                    }
                }
                bill.desc = "parse result status error";
            }
            // The page's status is passed on unchanged as the result code for type 14.
            BlueManager.mExecuteCallback.notifyResult(14, code, 0, bill);
        }
    }

    class BlueWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Remembered for the host check in JsCallback.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.info("page load finished:" + url);
            DeviceInfo.dismissLoading();
            // Stops the timeout countdown.
            pageLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebSettings settings = view.getSettings();
            // Undoes the cache-first mode that onBackPressed sets, so new navigation fetches from
            // the network.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            WebView.HitTestResult result = view.getHitTestResult();
            // An empty URL or a non-null hit test result gets the default handling; other URLs are
            // loaded into this same view with the entry interface registered again.
            if (TextUtils.isEmpty(url) || result != null) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                webView.addJavascriptInterface(new JsCallback(), "entry");
                view.loadUrl(url);
                return true;
            }
        }




    }

    class BlueWebChromeClient extends WebChromeClient {


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return super.onJsBeforeUnload(view, url, message, result);
        }


    }
}
