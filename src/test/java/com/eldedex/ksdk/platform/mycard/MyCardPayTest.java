/*
 * Drives a MyCard payment from start to end through the Host test harness and checks what both the
 * game and the pay listener receive. The before-step logs in as a guest. payWithMyCard then grants
 * permissions, sends the pay message, wraps the presenter's listener so outcomes are recorded, and
 * picks the 300-point item. Each test then plays one branch: the payment app closing unpaid,
 * closing paid, missing with no download, or the permissions lacking. gameGets ends each branch by
 * checking the last message sent to the game.
 */
package com.eldedex.ksdk.platform.mycard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.eldedex.host.Host;
import com.eldedex.ksdk.models.PayInfo;
import com.eldedex.ksdk.models.PayResult;
import com.eldedex.ksdk.pay.PayListener;
import com.eldedex.ksdk.pay.pay.PayActivity;
import com.eldedex.ksdk.platform.PlatformConstants;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import soft_world.mycard.paymentapp.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Paying with MyCard, from the game's pay message through the pay screen, the SDK and the payment app. */
@RunWith(RobolectricTestRunner.class)
public class MyCardPayTest {
    /**
     * The pay request as the game sends it, a JSON method with its params; the price is 200.00 TWD
     * and the order id is kv-1001-5-u1-3-170001.
     */
    private static final String PAY = "{\"method\":\"pay\",\"params\":{\"goodsName\":\"Gems\",\"unit\":\"200.00\","
            + "\"orderid\":\"kv-1001-5-u1-3-170001\",\"userId\":\"u1\",\"serverId\":\"5\",\"productIndex\":\"3\","
            + "\"unitName\":\"TWD\",\"roleName\":\"Role\"}}";
    /**
     * Collects everything the Host prints, so assertions can search the log and failure messages
     * can show it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Filled by the wrapping listener in payWithMyCard, one entry per callback, such as "fail
     * 5001" or "5000 {...}".
     */
    private final List<String> outcomes = new ArrayList<>();
    private Host host;
    /**
     * Captured from the pay screen's presenter so tests can read the amount and auth code it
     * computed.
     */
    private PayInfo order;

    /**
     * Each test starts logged in: init, logIn, one of the two login clicks, then a wait until the
     * game has a logIn reply and is back on top.
     */
    @Before
    public void logInAsGuest() throws Exception {
        host = new Host(new PrintStream(printed, true));
        host.launch();
        host.line("{\"method\":\"sdkInit\"}");
        host.line("{\"method\":\"logIn\"}");
        // The saved guest of an earlier test in this JVM (statics survive) logs in from the quick screen.
        host.line(host.find("act_quick_login_login") != null ? "click act_quick_login_login" : "click 游客登录");
        // Both checks are needed, because the logIn reply can reach the game before the login
        // screen has closed.
        until(() -> host.toGame.stream().anyMatch(m -> m.startsWith("logIn")) && host.top() instanceof AppActivity);
    }

    /**
     * Settles the Host at most 30 times and stops as soon as done is true; if it is still false
     * after that, the test fails with the printed log as the message.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(printed.toString(), done.getAsBoolean());
    }

    /** The game's pay message, MyCard on the pay screen, then the 300 points (goods below the price left out). */
    private void payWithMyCard(String... permissions) throws Exception {
        // Each name gets the android.permission. prefix; the permission test leaves out
        // WRITE_EXTERNAL_STORAGE to reach the failing branch.
        for (String permission : permissions) {
            host.line("grant android.permission." + permission);
        }
        host.line(PAY);
        until(() -> host.top() instanceof PayActivity);
        // Reads private fields by name, so renaming mPresent, mPayInfo or mPayListener breaks
        // every test here.
        Object presenter = ReflectionHelpers.getField(host.top(), "mPresent");
        order = ReflectionHelpers.getField(presenter, "mPayInfo");
        PayListener game = ReflectionHelpers.getField(presenter, "mPayListener");
        // Replaces the listener with one that records the outcome and then forwards it to the
        // original, so the game still gets its pay message.
        ReflectionHelpers.setField(presenter, "mPayListener", new PayListener() {
            @Override
            public void onPaySuccess(PayResult result) {
                outcomes.add(result.getStatus() + " " + result.getResult());
                game.onPaySuccess(result);
            }

            @Override
            public void onPayFail(int code, String message) {
                outcomes.add("fail " + code);
                game.onPayFail(code, message);
            }
        });
        host.line("click MyCard支付");
        // Waits for the point list, then checks that the 150-point entry is absent before it picks
        // 300.
        until(() -> host.find("300 点数") != null);
        assertNull(host.find("150 点数"));
        host.line("click 300 点数");
    }

    /**
     * Waits until the game is on top again and a listener outcome has been recorded, then expects
     * the last game message to be pay with the given result: 0 for paid, -1 for failed.
     */
    private void gameGets(int result) {
        until(() -> host.top() instanceof AppActivity && !outcomes.isEmpty());
        assertEquals("pay {\"result\":" + result + ",\"platform\":\"kvgames\"}", host.toGame.get(host.toGame.size() - 1));
    }

    @Test
    public void paymentAppOpensWithTheOrdersAuthCodeAndItsUnpaidAnswerFailsThePay() throws Exception {
        payWithMyCard("CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "WRITE_EXTERNAL_STORAGE");
        until(() -> host.top() instanceof MainActivity);
        Activity app = host.top();
        // For the 200.00 price the order's actual amount is 300, and its 36-character auth code
        // reaches the payment app as the AuthCode extra.
        assertEquals(300, order.getOrderActualAmount());
        assertEquals(36, order.getMyCardAuthCode().length());
        assertEquals(order.getMyCardAuthCode(), app.getIntent().getStringExtra("AuthCode"));
        // The log must show the SDK's PSDKActivity opening between the pay screen and the payment
        // app.
        assertTrue(printed.toString().contains("activity: PSDKActivity"));
        // Leaving the payment app with no result set counts as unpaid, so the listener gets fail
        // 5001 and the game gets -1.
        host.line("back");
        gameGets(-1);
        assertEquals("[fail 5001]", outcomes.toString());
    }

    @Test
    public void paidAnswerReachesTheListenerWithoutTheStars() throws Exception {
        payWithMyCard("CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "WRITE_EXTERNAL_STORAGE");
        until(() -> host.top() instanceof MainActivity);
        // the test alone pays in the payment app
        host.top().setResult(Activity.RESULT_OK, new Intent().putExtra("PaySdkResult", "***{\"ok\":1}***"));
        host.line("back");
        // The *** wrapper around PaySdkResult is removed: the listener gets status 5000 with the
        // bare JSON, and the game gets 0.
        gameGets(0);
        assertEquals("[5000 {\"ok\":1}]", outcomes.toString());
    }

    @Test
    public void missingPaymentAppThatCannotBeDownloadedFailsWithTheLoadMessage() throws Exception {
        // Deletes the bundled payment app APK, and asserts the delete worked so the test cannot
        // pass with the file still there.
        assertTrue(new File(Host.app().getExternalFilesDir(null), "PaymentApp.apk").delete());
        payWithMyCard("CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "WRITE_EXTERNAL_STORAGE");
        gameGets(-1);
        assertEquals("加載失敗，請重新操作。", host.lastToast());
        // PSDKActivity opens and then finishes without ever starting MainActivity; the game gets
        // -1 and the listener gets 5001.
        assertTrue(printed.toString().contains("finished: PSDKActivity"));
        assertFalse(printed.toString().contains("activity: MainActivity"));
        assertEquals("[fail 5001]", outcomes.toString());
    }

    @Test
    public void withoutTheMyCardPermissionsThePayFailsWith5009AndTheSdkIsNotStarted() throws Exception {
        // Only three of the four permissions are granted, so the listener gets 5009 and
        // PSDKActivity never appears in the log.
        payWithMyCard("CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        gameGets(-1);
        assertEquals("[fail 5009]", outcomes.toString());
        assertFalse(printed.toString().contains("activity: PSDKActivity"));
        // the manifest declares them all, so a device can grant them
        String[] declared = Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Every entry of PlatformConstants.MYCARDPERMISSION must appear in the manifest's
        // requested permissions.
        assertTrue(Arrays.asList(declared).containsAll(Arrays.asList(PlatformConstants.MYCARDPERMISSION)));
    }
}
