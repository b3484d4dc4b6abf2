/*
 * Drives payments end to end. start() logs a guest in through the login screen, pay() has the game
 * call KvGames.pay and waits for the pay screen, and choose() clicks a platform row and waits for
 * the PayListener's answers. Answers and the payloads the store receives are recorded as strings
 * in lists that only grow during a test. All printed output is captured for failure messages and
 * for spotting a screen by its printed name.
 */
package com.eldedex.ksdk.pay;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.eldedex.host.Host;
import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.login.login.LoginActivty;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.models.Platform;
import com.eldedex.ksdk.pay.pay.PayActivity;
import com.eldedex.server.AccountServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in guest pays through the pay screen against the server and the pay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
    /**
     * Captured System.out: until() reports it on failure, and one test looks for an activity name
     * in it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * One entry per listener answer, either "paid status result" or "failed code"; choose() counts
     * these entries.
     */
    private final List<String> outcomes = new ArrayList<>();
    /**
     * The developer payload of every getBuyIntent call, recorded before the store handles the
     * call.
     */
    private final List<String> payloads = new ArrayList<>();
    private PrintStream systemOut;
    private Host host;
    private AppActivity game;
    /**
     * Kept so a test can sell a purchase and read the store's purchases.
     */
    private PaidStore store;

    private final PayListener listener = new PayListener() {
        @Override
        public void onPaySuccess(PayResult result) {
            outcomes.add("paid " + result.getStatus() + " " + result.getResult());
        }

        @Override
        public void onPayFail(int code, String message) {
            outcomes.add("failed " + code);
        }
    };

    @Before
    public void start() throws Exception {
        // Output is captured before the Host is built so that Host gets the capturing stream, and
        // the store is installed before the game is launched.
        systemOut = System.out;
        System.setOut(new PrintStream(printed, true));
        host = new Host(System.out);
        host.installStore(store = new PaidStore(Host.app()) {
            @Override
            public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                payloads.add(payload);
                return super.getBuyIntent(version, pkg, sku, type, payload);
            }
        });
        game = host.launch();
        KvGames.getInstance().with(game);
        KvGames.getInstance().onCreate(game);
        // The logged-in flag is cleared and a guest logs in through the login screen, so each test
        // starts with a current user and the game on top.
        UserManager.getInstance().setLogin(false);
        game.startActivity(new Intent(game, LoginActivty.class).putExtra("values", new Bundle()));
        until(() -> host.top() instanceof LoginActivty);
        host.line("click act_login_guest");
        // Both are needed: the game back on top and a current user recorded.
        until(() -> host.top() == game && UserManager.getInstance().getCurrentUser() != null);
    }

    @After
    public void restore() {
        // The server key is static, so resetting it here keeps the key set in the Google Play test
        // out of later tests.
        AccountServer.setGooglePublicKey("");
        System.setOut(systemOut);
    }

    /**
     * Settles at most 50 times until done holds, then asserts it with the printed output as the
     * message.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(printed.toString(), done.getAsBoolean());
    }

    /** The game asks to pay the amount (in cents) for a product, with a six-part order id, and the pay screen opens. */
    private void pay(int cents) {
        PayInfo info = new PayInfo();
        info.setProductName("钻石 60");
        info.setOrderAmount(cents);
        // The role r7 and zone s1 set below are the order id's first two parts, and the product id
        // is its first three.
        info.setOrderNo("r7-s1-3-1700000000-a-b");
        info.setRoleId("r7");
        info.setZoneId("s1");
        info.setProductId("r7-s1-3");
        info.setGoogleProductId("kv_gem_60");
        KvGames.getInstance().pay(game, info, listener);
        until(() -> host.top() instanceof PayActivity);
    }

    /** Clicks a platform row and waits until the listener has this many answers. */
    private void choose(String row, int answers) throws Exception {
        host.line("click " + row);
        // answers counts every answer in the test so far, because outcomes is never cleared; a
        // second platform therefore waits for 2.
        until(() -> outcomes.size() >= answers);
    }

    @Test
    public void thePayScreenShowsTheProductTheAmountAndARowPerPlatform() {
        pay(3050);
        assertEquals("钻石 60", ((TextView) host.find("act_pay_name")).getText().toString());
        // The amount is in cents: 3050 is shown as 30.50.
        assertEquals("30.50", ((TextView) host.find("act_pay_money")).getText().toString());
        ViewGroup rows = (ViewGroup) host.find("act_pay_platforms");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row is recorded as its tag and label, in the order the screen holds them.
            shown.add(row.getTag() + " " + ((TextView) row.findViewById(R.id.item_pay_text)).getText());
        }
        assertEquals("[googlepay 谷歌支付, alipay 支付宝, unionpay 银联支付, mycardpay MyCard支付]", shown.toString());

        // a result reaching a pay screen made again since a platform was chosen
        shadowOf(host.top()).callOnActivityResult(10001, 0, null);
        assertTrue(host.top() instanceof PayActivity);
    }

    @Test
    public void googlePlayOrdersThenTheUnpaidStoreFailsAndAPaidPurchaseIsCheckedAndConsumed() throws Exception {
        pay(3050);
        // Nothing has been sold to the store yet, so the listener gets failed 5001.
        choose("谷歌支付", 1);
        assertEquals("[failed 5001]", outcomes.toString());
        // The payload is the order id with a KV segment inserted after its fourth part, for
        // example r7-s1-3-1700000000-KV<digits>-a-b.
        assertTrue(payloads.get(0), payloads.get(0).matches("r7-s1-3-1700000000-KV\\d+-a-b"));
        until(() -> !(host.top() instanceof PayActivity));

        // A fresh RSA key pair. The public half is given to the app's googlepay platform and to
        // the server, and the private half signs the purchase the store sells.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        for (Platform platform : KvGames.getInstance().getPayPlatforms()) {
            if (platform.getName().equals("googlepay")) {
                platform.setPublicKey(publicKey);
            }
        }
        AccountServer.setGooglePublicKey(publicKey);
        String purchase = "{\"productId\":\"kv_gem_60\",\"purchaseToken\":\"tok1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(purchase.getBytes(StandardCharsets.UTF_8));
        // The store now holds this purchase with its Base64 signature.
        store.sell(purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        pay(3050);
        choose("谷歌支付", 2);
        // The second answer reports the paid purchase with status 5000.
        assertEquals("paid 5000 支付成功", outcomes.get(1));
        // Waits until the store lists no in-app purchases, which shows that the purchase was
        // consumed.
        until(() -> store.getPurchases(3, game.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        until(() -> !(host.top() instanceof PayActivity));
        // There are still two answers after the screen closed, so the purchase was reported only
        // once.
        assertEquals(2, outcomes.size());
    }

    @Test
    public void alipayAndUnionPayOrderThenTheUnpaidAnswerIsShownAndReported() throws Exception {
        host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pay(3050);
        choose("支付宝", 1);
        // Each unpaid answer shows a toast and reports failed 5001, and the pay screen stays open
        // for the next row.
        assertEquals("支付失败", host.lastToast());
        choose("银联支付", 2);
        assertEquals("支付失败", host.lastToast());
        assertEquals("[failed 5001, failed 5001]", outcomes.toString());

        // Once this package is removed, the same row answers 5010 and the pay screen stays open.
        shadowOf(game.getPackageManager()).removePackage("com.eg.android.AlipayGphone");
        choose("支付宝", 3);
        assertEquals("failed 5010", outcomes.get(2));
        assertTrue(host.top() instanceof PayActivity);
    }

    @Test
    public void myCardShowsTheGoodsFromThePriceUpAndOrdersThePickedOne() throws Exception {
        host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.grant(Manifest.permission.CAMERA);
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        host.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // 15000 cents is 150.00, and the goods list starts at that price: four items, with 50 left
        // out and 150 shown.
        pay(15000);
        host.line("click MyCard支付");
        until(() -> host.dialog() != null);
        RecyclerView goods = host.dialog().findViewById(R.id.pop_drop_recyclerview);
        assertEquals(4, goods.getAdapter().getItemCount());
        assertNull(host.find("50 点数"));
        assertNotNull(host.find("150 点数"));
        host.line("click 300 点数");
        // The screen the purchase opens is detected by its name in the printed output.
        until(() -> printed.toString().contains("activity: PSDKActivity"));
        String authCode = host.top().getIntent().getStringExtra("AuthCode");
        // The AuthCode extra has the 8-4-4-4-12 hexadecimal layout of a UUID.
        assertTrue(authCode, authCode.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}"));
    }

    @Test
    public void withNoUserLoggedInThePayScreenDoesNotOpen() {
        // Undoes the guest login made in start().
        UserManager.getInstance().setLogin(false);
        PayInfo info = new PayInfo();
        info.setProductName("钻石 60");
        KvGames.getInstance().pay(game, info, listener);
        host.settle();
        // After a settle the game is still on top, so no pay screen was started.
        assertEquals(game, host.top());
    }
}
