/*
 * Sends the game's JSON messages to the helper through Host and checks the replies, the screens
 * and the printed events. System.out is redirected into a buffer that the Host also prints to, so
 * event lines from the SDK can be searched. Replies land in host.toGame as "method json" strings;
 * reply, count and until read that list. launchPaid installs a PaidStore and makes the app and
 * account server trust a key the test generates, so the test can sign purchases the SDK will
 * accept.
 */
package com.velvivan.helper;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PaidStore;
import com.eldedex.host.Host;
import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.account.login.login.LoginActivty;
import com.eldedex.ksdk.account.login.quick.QuickLoginActivity;
import com.eldedex.ksdk.account.quit.QuitActivity;
import com.eldedex.ksdk.models.Platform;
import com.eldedex.ksdk.pay.pay.PayActivity;
import com.eldedex.server.AccountServer;
import com.facebook.FacebookActivity;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.eldedex.ksdk.platform.google.util.IabHelperTest.keyPair;
import static com.eldedex.ksdk.platform.google.util.IabHelperTest.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's messages to PlatformHelperSDK, sent as the start sends them. */
@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private Host host;
    private AppActivity game;

    @Before
    public void start() {
        // The old System.out is kept so restore can put it back; the test and the Host then share
        // one stream into printed.
        systemOut = System.out;
        System.setOut(new PrintStream(printed, true));
        host = new Host(System.out);
    }

    @After
    public void restore() {
        System.setOut(systemOut);
        // Clears the public key that launchPaid set, so it does not leak into later tests.
        AccountServer.setGooglePublicKey("");
    }

    /**
     * Wraps the method and raw params into the message form the game uses, such as
     * {"method":"pay","params":{...}}.
     */
    private void send(String method, String params) throws Exception {
        host.line("{\"method\":\"" + method + "\",\"params\":" + params + "}");
    }

    /** The last reply of that name to the game, else null. */
    private JSONObject reply(String method) throws Exception {
        // Scans from the newest reply back. For "logIn {\"uid\":\"x\"}" it checks the "logIn "
        // prefix and parses what follows the name and its space.
        for (int i = host.toGame.size() - 1; i >= 0; i--) {
            if (host.toGame.get(i).startsWith(method + " ")) {
                return new JSONObject(host.toGame.get(i).substring(method.length() + 1));
            }
        }
        return null;
    }

    private long count(String method) {
        // Matching on the name plus a space keeps replies whose names only start with the given
        // name from being counted.
        return host.toGame.stream().filter(m -> m.startsWith(method + " ")).count();
    }

    /**
     * Settles at most 50 times, stopping early when done is true, and fails with the printed log
     * if it is still false.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(printed.toString(), done.getAsBoolean());
    }

    private View loadingView() {
        // The game's first content child is the loading view that inGame hides.
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** logIn, which opens the quick login (saved accounts survive between tests) or the login screen; on to the latter. */
    private void loginScreen() throws Exception {
        send("logIn", "{}");
        // When the quick login screen opens instead, tapping the username and then the
        // other-account entry leads to the full login screen.
        if (host.top() instanceof QuickLoginActivity) {
            host.line("click act_quick_login_username");
            host.line("click 其他账号");
        }
        assertTrue(host.top() instanceof LoginActivty);
    }

    /** Logs in as a new guest through the screens. */
    private JSONObject logIn() throws Exception {
        // Takes the count before clicking, so the wait also works when earlier tests or steps
        // already produced logIn replies.
        long before = count("logIn");
        loginScreen();
        host.line("click 游客登录");
        until(() -> count("logIn") > before);
        return reply("logIn");
    }

    /** Launches with the store selling what the test signs, and the app and its server trusting the test's key. */
    private KeyPair launchPaid(PaidStore store) throws Exception {
        // The store is installed before launch.
        host.installStore(store);
        game = host.launch();
        KeyPair keys = keyPair();
        // The public key is Base64 without line breaks, and the same string goes to the account
        // server and to each pay platform.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        AccountServer.setGooglePublicKey(key);
        for (Platform platform : KvGames.getInstance().getPayPlatforms()) {
            platform.setPublicKey(key);
        }
        return keys;
    }

    @Test
    public void sdkInitAnswersOnceAndPlatformAndChannelCarryTheDevice() throws Exception {
        game = host.launch();
        send("sdkInit", "{}");
        assertEquals(1, count("sdkInit"));
        assertTrue(reply("sdkInit").getBoolean("result"));
        send("getPlatForm", "{}");
        JSONObject platform = reply("getPlatForm");
        assertEquals("kvgames", platform.getString("platform"));
        assertEquals("1.0.0", platform.getString("version"));
        assertEquals(Build.MODEL.replace(' ', '_'), platform.getString("device"));
        send("getChannel", "{}");
        JSONObject channel = reply("getChannel");
        assertEquals("kvgames", channel.getString("pt"));
        assertEquals("1001", channel.getString("appid"));
        assertEquals(game.getPackageName(), channel.getString("identifier"));
        assertEquals(Build.MODEL, channel.getString("device"));
        assertFalse(platform.getString("deviceid").isEmpty());
        assertEquals(platform.getString("deviceid"), channel.getString("uuid"));
    }

    @Test
    public void logInOpensTheLoginScreensAndReportsThePlatform() throws Exception {
        game = host.launch();
        send("isLogined", "{}");
        assertFalse(reply("isLogined").getBoolean("result"));
        loginScreen();
        // The loading view is already hidden while the login screen is showing.
        assertEquals(View.GONE, loadingView().getVisibility());
        host.line("click btn_fb_login1");
        assertTrue(host.top() instanceof FacebookActivity);
        host.line("type edit 4242");
        host.line("click button1");
        until(() -> count("logIn") == 1);
        assertEquals("androidfb", reply("logIn").getString("platform"));
        assertEquals("1", reply("logIn").getString("ThirdChannelId"));

        // A guest login instead reports kvgames with ThirdChannelId 2, app id 1001, a non-empty
        // session and uid, and an af_login event.
        JSONObject guest = logIn();
        assertEquals("kvgames", guest.getString("platform"));
        assertEquals("2", guest.getString("ThirdChannelId"));
        assertEquals("1001", guest.getString("appId"));
        assertFalse(guest.getString("session").isEmpty() || guest.getString("uid").isEmpty());
        assertTrue(printed.toString().contains("appsflyer: af_login {}"));
        send("isLogined", "{}");
        assertTrue(reply("isLogined").getBoolean("result"));

        // These three methods ignore their params and answer with an empty object.
        for (String method : new String[]{"logOut", "logInResult", "checkUpdate"}) {
            send(method, "{\"x\":1}");
            assertEquals("{}", reply(method).toString());
        }
        // checkLogin echoes its params. switchAccount replies with an empty switchAccount and then
        // a checkLogin carrying its own params, which is why switchAccount is second to last.
        send("checkLogin", "{\"x\":1}");
        assertEquals("{\"x\":1}", reply("checkLogin").toString());
        send("switchAccount", "{\"x\":2}");
        assertEquals("switchAccount {}", host.toGame.get(host.toGame.size() - 2));
        assertEquals("{\"x\":2}", reply("checkLogin").toString());
    }

    @Test
    public void payOpensThePayScreenAndReportsTheOutcomeWithTheEvents() throws Exception {
        PaidStore store = new PaidStore(Host.app());
        KeyPair keys = launchPaid(store);
        logIn();
        String purchase = "{\"productId\":\"kv_gem_60\",\"purchaseToken\":\"t-pay\"}";
        // Signs the purchase with the trusted key so the store sells a purchase the SDK will
        // accept for kv_gem_60.
        store.sell(purchase, sign(keys.getPrivate(), purchase));
        String pay = "{\"goodsName\":\"60 gems\",\"unit\":\"12.99\",\"unitName\":\"TWD\",\"orderid\":\"g-1-2-3-4-5\","
                + "\"userId\":\"u7\",\"serverId\":\"5\",\"roleName\":\"hero\",\"productIndex\":\"3\",\"costKey\":\"kv_gem_60\"}";
        send("pay", pay);
        until(() -> host.top() instanceof PayActivity);
        // The pay screen shows the goods name and the unit concatenated with the unit name.
        assertEquals("60 gems", ((TextView) host.find("act_pay_name")).getText().toString());
        assertEquals("12.99TWD", ((TextView) host.find("act_pay_money")).getText().toString());
        host.line("click 谷歌支付");
        until(() -> count("pay") == 1);
        assertEquals("{\"result\":0,\"platform\":\"kvgames\"}", reply("pay").toString());
        String out = printed.toString();
        // With a price of 12.99 the events carry amount 1299 and af_revenue 12.
        assertTrue(out, out.contains("facebook event: fb_mobile_add_payment_info"));
        assertTrue(out.contains("\"amount\":1299") && out.contains("\"af_revenue\":12"));
        assertTrue(out.contains("appsflyer: af_purchase"));

        // The same order again, with the one sold purchase already used, gives result -1.
        send("pay", pay);
        until(() -> host.top() instanceof PayActivity);
        host.line("click 谷歌支付");
        until(() -> count("pay") == 2);
        assertEquals(-1, reply("pay").getInt("result"));
        // Splitting on af_purchase gives the same number of pieces as before, so the failed pay
        // logged no purchase event.
        assertEquals(out.split("af_purchase").length, printed.toString().split("af_purchase").length);
    }

    @Test
    public void backOpensTheQuitScreenAndExitGameEndsOnlyAfterSdkInit() throws Exception {
        game = host.launch();
        // Before sdkInit, back and exitGame leave the game on top and not finishing.
        host.line("back");
        send("exitGame", "{}");
        assertEquals(game, host.top());
        assertFalse(game.isFinishing());
        send("sdkInit", "{}");
        // After sdkInit, back opens the quit screen, and cancelling it returns to the game.
        host.line("back");
        assertTrue(host.top() instanceof QuitActivity);
        host.line("click act_quit_cancle");
        assertEquals(game, host.top());
        int[] exit = {-1};
        // This security manager allows every permission check but intercepts exit: it stores the
        // status and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            send("exitGame", "{}");
        } catch (RuntimeException expected) {
            // System.exit was stopped here
        } finally {
            // Removed in finally so later tests run without it, even when the exit path throws
            // something else.
            System.setSecurityManager(null);
        }
        // exitGame, now past sdkInit, asks to exit with status 0 and finishes the game Activity.
        assertEquals(0, exit[0]);
        assertTrue(game.isFinishing());
    }

    @Test
    public void copyToClipPutsTheTrimmedTextOnTheClipboard() throws Exception {
        game = host.launch();
        // Leading and trailing spaces are trimmed before the text goes on the clipboard; a message
        // with no text gets -1.
        send("copyToClip", "{\"text\":\"  CODE-42 \"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, reply("copyToClip").getInt("result"));
        send("copyToClip", "{}");
        assertEquals(-1, reply("copyToClip").getInt("result"));
    }

    @Test
    public void inviteAdvertAndLevelReachTheirServices() throws Exception {
        game = host.launch();
        // The invite opens the Facebook screen with the message. Confirming with button1 sends
        // fbShare 0, and button2 sends fbShare -1.
        send("inviteFBFriends", "{\"message\":\"Join me\",\"title\":\"Invite\"}");
        assertTrue(host.top() instanceof FacebookActivity);
        assertTrue(host.screen().contains("Join me"));
        host.line("type edit friend1");
        host.line("click button1");
        assertEquals("fbShare {\"result\":0}", host.toGame.get(host.toGame.size() - 1));
        send("inviteFBFriends", "{\"message\":\"Join me\",\"title\":\"Invite\"}");
        host.line("click button2");
        assertEquals("fbShare {\"result\":-1}", host.toGame.get(host.toGame.size() - 1));

        // palyAdvert answers nothing at once. After two seconds the ad is shown and the game gets
        // two replies, 0 and then -1, as the last two messages.
        send("palyAdvert", "{}");
        assertNull(reply("palyAdvert"));
        host.line("wait 2");
        assertTrue(printed.toString().contains("ad shown: gokuryuandroid"));
        int last = host.toGame.size();
        assertEquals("palyAdvert {\"result\":0}", host.toGame.get(last - 2));
        assertEquals("palyAdvert {\"result\":-1}", host.toGame.get(last - 1));

        send("levelChanged", "{\"level\":7,\"userId\":\"u9\",\"serverName\":\"S1\"}");
        String out = printed.toString();
        // With (?s), .* spans lines, while [^\n]* keeps each key on the same line as its event
        // name.
        assertTrue(out.matches("(?s).*facebook event: fb_mobile_level_achieved \\{[^\\n]*\"af_level\":7.*"));
        assertTrue(out.matches("(?s).*appsflyer: af_level_achieved \\{[^\\n]*\"af_customer_user_id\":\"u9\".*"));
    }

    @Test
    public void checkObbResUnzipsTheDeliveredFileOnceAfterThePermission() throws Exception {
        game = host.launch();
        // The main file for version 1035 in the game's OBB folder; finally removes it so it does
        // not stay in storage for later tests.
        File obb = new File(game.getObbDir(), "main.1035." + game.getPackageName() + ".obb");
        File unzipped = new File(game.getFilesDir(), "res/a.txt");
        try {
            send("checkObbRes", "{}");
            // The check first asks for WRITE_EXTERNAL_STORAGE, and nothing is downloaded until the
            // request is granted.
            assertTrue(printed.toString().contains("permission request: android.permission.WRITE_EXTERNAL_STORAGE"));
            // an interrupted request answers with empty arrays: nothing is granted
            game.onRequestPermissionsResult(org.robolectric.Shadows.shadowOf(game).getLastRequestedPermission().requestCode, new String[0], new int[0]);
            assertFalse(printed.toString().contains("store: licence refused"));
            // Granting it starts the store download, which the licence check refuses; the game
            // still gets no checkObbRes reply.
            host.line("allow");
            assertTrue(printed.toString().contains("store: licence refused"));
            assertNull(reply("checkObbRes"));

            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry("res/a.txt"));
                zip.write("asset".getBytes());
            }
            // The file is set to the length this test gives the main file, with the zip bytes
            // written at its very end.
            try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
                file.setLength(299_825_668L);
                file.seek(file.length() - zipped.size());
                file.write(zipped.toByteArray());
            }
            // Once the file is there the check replies with status 0 and unzips res/a.txt into the
            // files folder.
            until(() -> count("checkObbRes") == 1);
            assertEquals(0, reply("checkObbRes").getInt("status"));
            assertEquals("asset", new String(Files.readAllBytes(unzipped.toPath())));

            // A second check replies at once and does not unzip again, since the deleted file
            // stays gone.
            unzipped.delete();
            send("checkObbRes", "{}");
            assertEquals(2, count("checkObbRes"));
            assertFalse(unzipped.exists());
        } finally {
            obb.delete();
        }
    }

    @Test
    public void checkPurchasesHasEachOwnedPurchaseCheckedAndConsumesTheAccepted() throws Exception {
        PaidStore store = new PaidStore(Host.app());
        KeyPair keys = launchPaid(store);
        // With nothing owned, no purchase check is logged as either success or failure.
        send("checkPurchases", "{}");
        host.settle();
        assertEquals(0, checks("支付成功") + checks("购买校验失败"));

        String forged = "{\"productId\":\"a\",\"purchaseToken\":\"ta\"}";
        // Signed with a fresh key the app does not trust, so this purchase fails verification.
        store.sell(forged, sign(keyPair().getPrivate(), forged));
        for (String sku : new String[]{"b", "c"}) {
            String paid = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t" + sku + "\"}";
            store.sell(paid, sign(keys.getPrivate(), paid));
        }
        // Each of the three skus goes through the store's buy call before the check.
        for (String sku : new String[]{"a", "b", "c"}) {
            store.getBuyIntent(3, game.getPackageName(), sku, "inapp", "");
        }
        send("checkPurchases", "{}");
        // Waits until only one purchase is still owned, then until one failure is logged. The two
        // accepted purchases are consumed, and the forged one remains.
        until(() -> store.getPurchases(3, game.getPackageName(), "inapp", "")
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size() == 1);
        until(() -> checks("购买校验失败") == 1);
        assertEquals(2, checks("支付成功"));
        assertEquals(forged, store.getPurchases(3, game.getPackageName(), "inapp", "")
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0));
    }

    /** The server's answers to purchase checks, as the SDK logs them. */
    private static long checks(String answer) {
        // Counts the log lines under the KvGamesSDK tag whose message contains the answer text.
        return ShadowLog.getLogsForTag("KvGamesSDK").stream().filter(l -> l.msg.contains(answer)).count();
    }

    @Test
    public void inGameHidesTheLoadingViewAndEnterGameReachesTheStatistics() throws Exception {
        game = host.launch();
        // The loading view shows from launch until inGame hides it, and enterGame then records
        // event 20009.
        assertEquals(View.VISIBLE, loadingView().getVisibility());
        send("inGame", "{}");
        assertEquals(View.GONE, loadingView().getVisibility());
        send("enterGame", "{}");
        assertTrue(printed.toString().contains("\"event_id\":\"20009\""));
    }
}
