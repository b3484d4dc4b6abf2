/*
 * Drives the SDK's account screens end to end under Robolectric: each test opens screens from the
 * current top activity, types into views and clicks them by id or label through the host's command
 * lines, and settles the host until a condition holds. Everything written to System.out goes into
 * one buffer. That buffer is the failure message of every wait and the source of the verification
 * codes that the bindings and password resets read back. Login results arrive through one
 * AccountListener shared by all tests, which stores the last user and collects failures, so
 * helpers set the user to null before they wait for a new login.
 */
package com.eldedex.ksdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldedex.host.Host;
import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.bind.account.BindAccountActivity;
import com.eldedex.ksdk.account.bind.bind.BindActivity;
import com.eldedex.ksdk.account.bind.confirm.BindConfirmActivity;
import com.eldedex.ksdk.account.login.login.LoginActivty;
import com.eldedex.ksdk.account.login.quick.QuickLoginActivity;
import com.eldedex.ksdk.account.quit.QuitActivity;
import com.eldedex.ksdk.account.reset.mail.ResetPasswordMailActivity;
import com.eldedex.ksdk.account.reset.sms.ResetPasswordSMSActivity;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.account.welcome.WelcomeActivity;
import com.eldedex.ksdk.models.User;
import com.eldedex.server.AccountServer;
import com.facebook.FacebookActivity;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens, driven as a person would, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Collects everything printed while a test runs; code() scans it for verification codes and
     * until() reports it when a wait fails.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so restore() can put it back.
     */
    private PrintStream systemOut;
    private Host host;
    private AppActivity game;
    private User user;
    /**
     * One "code message" entry per failed login, in order; wrongInputGetsTheScreensMessages
     * expects exactly one entry.
     */
    private final List<String> failures = new ArrayList<>();

    /**
     * Registered with AccountManager in start() and also passed to KvGames.login, so every login
     * in a test lands in user or failures.
     */
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onLoginSuccess(User u) {
            user = u;
        }

        @Override
        public void onLoginFail(int code, String message) {
            failures.add(code + " " + message);
        }
    };

    /**
     * System.out is swapped for the capturing stream before the Host is built, so the stream
     * handed to Host is already the capturing one.
     */
    @Before
    public void start() {
        systemOut = System.out;
        System.setOut(new PrintStream(printed, true));
        host = new Host(System.out);
        game = host.launch();
        KvGames.getInstance().with(game);
        KvGames.getInstance().onCreate(game);
        AccountManager.getInstance().setAccountListener(listener);
    }

    @After
    public void restore() {
        // Without this, output from later tests and from the runner would keep going into this
        // test's buffer.
        System.setOut(systemOut);
    }

    /**
     * Settles the host at most 50 times and stops as soon as done holds, then asserts done with
     * the whole printed output as the message, so a condition that never holds fails the test
     * instead of hanging it.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(printed.toString(), done.getAsBoolean());
    }

    private void untilTop(Class<?> screen) {
        until(() -> screen.isInstance(host.top()));
    }

    /** Starts a screen from the top one as the SDK does, with its "values" bundle. */
    private void open(Class<? extends Activity> screen, String username, int from) {
        Bundle values = new Bundle();
        values.putString("username", username);
        values.putInt("from", from);
        Activity top = host.top();
        top.startActivity(new Intent(top, screen).putExtra("values", values));
        // Requires a new top as well as the right class, so opening a login screen over another
        // login screen, as register() does in wrongInputGetsTheScreensMessages, still waits for
        // the new instance.
        until(() -> screen.isInstance(host.top()) && host.top() != top);
    }

    /**
     * Takes view ids and texts in pairs and sends one "type" line per pair; an odd number of
     * arguments throws ArrayIndexOutOfBoundsException on the unpaired last id.
     */
    private void type(String... idsAndTexts) throws Exception {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            host.line("type " + idsAndTexts[i] + " " + idsAndTexts[i + 1]);
        }
    }

    /**
     * Builds an account name from the clock in base 36: a nanoTime of 1295 gives "uzz". Calls in
     * one run get different names as long as the clock has moved between them.
     */
    private static String newName() {
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    /** The code the server printed for this phone or mail. */
    private String code(String target) {
        // The target is quoted so that dots in a mail or a plus in a phone match literally, and
        // the six digits after the fixed message are captured.
        Matcher m = Pattern.compile(Pattern.quote(target) + ": 您的验证码是 (\\d{6})").matcher(printed.toString());
        String code = null;
        // Keeps the last match, so a code sent later replaces an earlier one for the same target;
        // null means none has been printed yet.
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Logs in on the login screen and waits for the listener. */
    private User logIn(String name, String password) throws Exception {
        // Cleared first so that the wait below ends on this login, not on a user left over from an
        // earlier one.
        user = null;
        open(LoginActivty.class, null, 0);
        type("act_login_username", name, "act_login_password", password);
        host.line("click act_login_login");
        until(() -> user != null);
        return user;
    }

    /**
     * Registers a new account with the given password and returns its name without logging in.
     * Registering lands back on the login screen, which "back" then leaves.
     */
    private String register(String password) throws Exception {
        String name = newName();
        open(LoginActivty.class, null, 0);
        host.line("click act_login_register");
        type("act_register_username", name, "act_register_password", password, "act_register_password_again", password);
        host.line("click act_register_sure");
        untilTop(LoginActivty.class);
        host.line("back");
        return name;
    }

    /** Confirms the password, then binds the phone (from 0) or mail (from 1) with the printed code. */
    private void bind(String name, String password, int from, String target) throws Exception {
        open(BindConfirmActivity.class, name, from);
        type("act_bind_password", password);
        host.line("click act_bind_sure");
        // The code form is reached once the send button can be found.
        until(() -> host.find("act_bind_send") != null);
        type("act_bind_text", target);
        host.line("click act_bind_send");
        // The code is read back from the printed output, so this waits until one has been printed
        // for this target.
        until(() -> code(target) != null);
        type("act_bind_code", code(target));
        host.line("click act_bind_sure");
        // Ends once neither bind screen is on top, whichever screen the SDK returns to.
        until(() -> !(host.top() instanceof BindActivity || host.top() instanceof BindConfirmActivity));
        assertEquals("绑定成功", host.lastToast());
    }

    private User guest() throws Exception {
        user = null;
        open(LoginActivty.class, null, 0);
        host.line("click act_login_guest");
        until(() -> user != null);
        return user;
    }

    private void dropDown() throws Exception {
        // Starts the SDK login, waits for the quick login screen and opens its account drop-down
        // by clicking the shown name.
        KvGames.getInstance().login(game, listener);
        untilTop(QuickLoginActivity.class);
        host.line("click act_quick_login_username");
        until(() -> host.popup() != null);
    }

    private String shownName() {
        return ((TextView) host.top().findViewById(R.id.act_quick_login_username)).getText().toString();
    }

    @Test
    public void registerOpensTheTermsThenTheNewAccountLogsInAndIsSaved() throws Exception {
        open(LoginActivty.class, null, 0);
        host.line("click act_login_register");
        // The agree link opens a web page from the app's assets; the read below also proves that
        // the asset exists and is not empty.
        host.line("click act_register_agree");
        WebView page = host.top().findViewById(R.id.content_view);
        assertEquals("file:///android_asset/register_tip_tw.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(game.getAssets().open("register_tip_tw.html").read() > 0);
        host.line("click act_include_back");
        String name = newName();
        type("act_register_username", name, "act_register_password", "secret1", "act_register_password_again", "secret1");
        // Nothing is typed on the login screen after registering, so the login below relies on the
        // screen having kept the new account's name and password.
        host.line("click act_register_sure");
        host.line("click act_login_login");
        untilTop(WelcomeActivity.class);
        assertEquals("欢迎回来，" + name, ((TextView) host.top().findViewById(R.id.act_welcome_text)).getText().toString());
        assertEquals(name, user.getUsername());
        assertEquals(2000, user.getLoginType());
        assertEquals(32, user.getSessionId().length());
        // The new account is first in the saved list.
        assertEquals(name, UserManager.getInstance().getAllUser().get(0).getUsername());
    }

    @Test
    public void quickLoginPicksDeletesAndOpensOtherAccount() throws Exception {
        User older = guest();
        User newer = guest();
        dropDown();
        // Of the two guests, the newer one is shown as the current account.
        assertEquals(newer.getUsername(), shownName());
        host.line("click " + older.getUsername());
        assertEquals(older.getUsername(), shownName());
        host.line("click act_quick_login_login");
        // user still holds newer until the listener fires, so both checks are needed: the first
        // rules out the stale object and the second that the wrong account came back.
        until(() -> user != newer && user.getUid().equals(older.getUid()));

        dropDown();
        // After its login, older is the shown account, and row 0 of the list is deleted. The test
        // then expects the screen to fall back to newer and older to be gone from the saved
        // accounts.
        assertEquals(older.getUsername(), shownName());
        RecyclerView rows = (RecyclerView) host.popup().getContentView().findViewById(R.id.pop_drop_recyclerview);
        rows.getChildAt(0).findViewById(R.id.item_drop_delete).performClick();
        assertEquals(newer.getUsername(), shownName());
        for (User saved : UserManager.getInstance().getAllUser()) {
            assertNotEquals(older.getUid(), saved.getUid());
        }
        user = null;
        host.line("click act_quick_login_login");
        until(() -> user != null);
        assertEquals(newer.getUid(), user.getUid());

        guest();
        guest();
        dropDown();
        host.line("click 其他账号");
        untilTop(LoginActivty.class);
    }

    @Test
    public void guestBindsToAFormalAccount() throws Exception {
        User guest = guest();
        assertTrue(guest.isGuest());
        KvGames.getInstance().login(game, listener);
        untilTop(QuickLoginActivity.class);
        // The bind option on the quick login screen opens the account form for the logged-in
        // guest.
        host.line("click 绑定账号");
        untilTop(BindAccountActivity.class);
        String name = newName();
        type("act_bind_username", name, "act_bind_password", "secret2", "act_bind_password_again", "secret2");
        host.line("click act_bind_sure");
        untilTop(QuickLoginActivity.class);
        // After binding, the quick login screen shows the new name and offers a mail binding.
        assertEquals(name, shownName());
        assertTrue(host.find("绑定邮箱") != null);
        user = null;
        host.line("click act_quick_login_login");
        until(() -> user != null);
        // The bound account keeps the guest's uid but is no longer a guest.
        assertEquals(guest.getUid(), user.getUid());
        assertFalse(user.isGuest());
    }

    @Test
    public void bindsAPhoneAndAMailWithThePrintedCodes() throws Exception {
        String name = register("secret3");
        logIn(name, "secret3");
        KvGames.getInstance().login(game, listener);
        untilTop(QuickLoginActivity.class);
        // With a formal account logged in, the mail option opens the password confirmation; the
        // test leaves it with back and does the binding through bind().
        host.line("click 绑定邮箱");
        untilTop(BindConfirmActivity.class);
        host.line("back");
        // Mail first (from 1), then phone (from 0), each with its own printed code.
        bind(name, "secret3", 1, name + "@mail.test");
        bind(name, "secret3", 0, "13800001234");
    }

    @Test
    public void resetsThePasswordByMailAndByText() throws Exception {
        String name = register("secret4");
        String mail = name + "@mail.test";
        bind(name, "secret4", 1, mail);
        open(LoginActivty.class, null, 0);
        host.line("click act_login_forget");
        host.line("click 邮箱验证");
        untilTop(ResetPasswordMailActivity.class);
        type("act_reset_username", name, "act_reset_email", mail);
        host.line("click act_reset_send");
        until(() -> code(mail) != null);
        type("act_reset_code", code(mail), "act_reset_password", "newpass5");
        host.line("click act_reset_sure");
        // Waits until no dialog is shown before the screen is left.
        until(() -> host.dialog() == null);
        host.line("click act_include_back");
        assertEquals(name, logIn(name, "newpass5").getUsername());

        // the server refuses the next change once: the screen says so
        Field field = AccountServer.class.getDeclaredField("handlers");
        // get(null) below reads the map because the handlers field is static.
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, AccountServer.Handler> handlers = (Map<String, AccountServer.Handler>) field.get(null);
        AccountServer.Handler change = handlers.get("account_password_change");
        // The replacement first puts the original handler back, so only the next password change
        // is refused and later ones reach the original handler.
        handlers.put("account_password_change", p -> {
            handlers.put("account_password_change", change);
            return new JSONObject().put("status", 1).put("message", "请稍后再试");
        });
        open(ResetPasswordMailActivity.class, null, 0);
        type("act_reset_username", name, "act_reset_email", mail);
        // Earlier sends already printed codes for this mail, so code(mail) is not null yet. The
        // test counts the pieces of the output split at "mail: " before sending and waits for that
        // count to grow, so the code it reads is the new one.
        int sent = printed.toString().split(Pattern.quote(mail + ": ")).length;
        host.line("click act_reset_send");
        until(() -> printed.toString().split(Pattern.quote(mail + ": ")).length > sent);
        type("act_reset_code", code(mail), "act_reset_password", "newpass9");
        host.line("click act_reset_sure");
        until(() -> host.dialog() == null);
        // The refusal's message reaches the user as a toast.
        assertEquals("请稍后再试", host.lastToast());
        host.line("click act_include_back");

        // The password is still newpass5 because the change was refused.
        bind(name, "newpass5", 0, "13900005678");
        // a text reset from over the quick login list: the list follows the reordered accounts
        User guest = guest();
        KvGames.getInstance().login(game, listener);
        untilTop(QuickLoginActivity.class);
        open(ResetPasswordSMSActivity.class, null, 0);
        type("act_reset_username", name, "act_reset_phone", "13900005678");
        host.line("click act_reset_send");
        until(() -> code("13900005678") != null);
        type("act_reset_code", code("13900005678"), "act_reset_password", "newpass6");
        host.line("click act_reset_sure");
        // Ends once the reset screen is gone, leaving the quick login screen that was opened
        // before it on top.
        until(() -> !(host.top() instanceof ResetPasswordSMSActivity));
        assertEquals("密码修改成功", host.lastToast());
        host.line("click act_quick_login_username");
        host.line("click " + guest.getUsername());
        assertEquals(guest.getUsername(), shownName());
        assertEquals(name, logIn(name, "newpass6").getUsername());
    }

    @Test
    public void facebookSignInLogsInTheMappedAccount() throws Exception {
        // The id is new in each run, and the second round must return the uid that the first round
        // got.
        String id = "fb" + System.nanoTime();
        String uid = null;
        for (int round = 0; round < 2; round++) {
            user = null;
            open(LoginActivty.class, null, 0);
            host.line("click btn_fb_login1");
            untilTop(FacebookActivity.class);
            // Types the id into the sign-in screen's field and confirms.
            type("edit", id);
            host.line("click button1");
            until(() -> user != null);
            assertEquals(2002, user.getLoginType());
            // uid is null only in the first round.
            assertTrue(uid == null || uid.equals(user.getUid()));
            uid = user.getUid();
        }
    }

    @Test
    public void logoutOpensTheQuitScreenAndCancelClosesIt() throws Exception {
        KvGames.getInstance().logout(game);
        untilTop(QuitActivity.class);
        host.line("click act_quit_cancle");
        untilTop(AppActivity.class);
    }

    @Test
    public void wrongInputGetsTheScreensMessages() throws Exception {
        open(LoginActivty.class, null, 0);
        // An empty name is turned back with a toast, and no failure reaches the listener: the
        // check below finds only one entry.
        host.line("click act_login_login");
        assertEquals("账号不能为空", host.lastToast());
        String name = register("secret7");
        open(LoginActivty.class, null, 0);
        type("act_login_username", name, "act_login_password", "wrong77");
        host.line("click act_login_login");
        until(() -> !failures.isEmpty());
        // Exactly one failure, the wrong password, reported with code 4002.
        assertEquals("[4002 账号或密码错误]", failures.toString());
        assertEquals("账号或密码错误", host.lastToast());
        open(ResetPasswordMailActivity.class, null, 0);
        type("act_reset_username", name, "act_reset_email", "not-a-mail");
        host.line("click act_reset_send");
        assertEquals("邮箱格式不正确", host.lastToast());
        open(ResetPasswordSMSActivity.class, null, 0);
        // The three-letter password breaks the length rule that the toast states.
        type("act_reset_username", name, "act_reset_password", "abc", "act_reset_code", "123456");
        host.line("click act_reset_sure");
        assertEquals("密码须为6-20位字母、数字或符号", host.lastToast());
        // The typed name is still on the screen after the message.
        assertTrue(host.find(name) != null);
    }
}
