/*
 * Sends requests through Request to the local account server and checks how each reply reaches its
 * listener, and how RequestEntry builds its URL and path. Each test first launches the game and
 * runs KvGames' onCreate. Replies are collected as strings in lists, and the host is settled until
 * they arrive.
 */
package com.eldedex.ksdk.net;

import com.eldedex.host.Host;
import com.eldedex.ksdk.KvGames;
import com.eldedex.server.AccountServer;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private Host host;
    private AppActivity game;

    @Before
    public void start() {
        host = new Host(System.out);
        game = host.launch();
        KvGames.getInstance().with(game);
        KvGames.getInstance().onCreate(game);
    }

    /**
     * Turns each answer into a list entry, "ok" for success and "code message" for failure, so the
     * tests can compare whole lists.
     */
    private static RequestListener into(List<String> replies) {
        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject object) {
                replies.add("ok");
            }

            @Override
            public void onFail(int code, String message) {
                replies.add(code + " " + message);
            }
        };
    }

    /**
     * Writes a private field of the KvGames singleton by reflection.
     */
    private static void set(String field, Object value) throws Exception {
        Field f = KvGames.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(KvGames.getInstance(), value);
    }

    @Test
    public void eachReplyReachesItsOwnListenerOnce() {
        List<String> refused = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        Request request = Request.getInstance(game);
        request.go(new RequestEntry.Builder().method(RequestEntry.POST).path("taiwan/client_login")
                .add("username", "nobody").add("password", "x").build(), game, into(refused));
        request.go(new RequestEntry.Builder().path("no_such_path").build(), game, into(missing));
        // Settles until both lists have an answer, for at most 50 rounds.
        for (int i = 0; i < 50 && (refused.isEmpty() || missing.isEmpty()); i++) {
            host.settle();
        }
        // One more settle after both have arrived, so a second delivery to either listener would
        // show up as an extra entry.
        host.settle();
        // A refused login arrives as code 1 with the server's message, and an unknown path as 404
        // with an empty message.
        assertEquals("[1 账号或密码错误]", refused.toString());
        assertEquals("[404 ]", missing.toString());
    }

    @Test
    public void aReplyWithoutStatusOrMessageStillFails() {
        // The server is given two replies to send: one with data but no status, and one with a
        // status but no message.
        AccountServer.add("reply_no_status", p -> new JSONObject().put("data", new JSONObject()));
        AccountServer.add("reply_bare_refusal", p -> new JSONObject().put("status", 2));
        List<String> replies = new ArrayList<>();
        Request request = Request.getInstance(game);
        request.go(new RequestEntry.Builder().path("reply_no_status").build(), game, into(replies));
        request.go(new RequestEntry.Builder().path("reply_bare_refusal").build(), game, into(replies));
        for (int i = 0; i < 50 && replies.size() < 2; i++) {
            host.settle();
        }
        // A missing status gives code 0 and a fixed message, and a bare status keeps its code with
        // an empty message; contains is used, so the order of the two does not matter.
        assertTrue(replies.toString(), replies.contains("0 Network request failed") && replies.contains("2 "));
    }

    @Test
    public void pathsKeepTheirSlashesAndReleasePostsUseTheRegionsUrl() throws Exception {
        RequestEntry entry = new RequestEntry.Builder().path("taiwan/client_login").build();
        assertEquals("http://127.0.0.1:39097", entry.getUrl());
        // The path keeps its inner slash, gains a leading slash and ends in "/?" before the query.
        assertTrue(entry.getPaths(), entry.getPaths().startsWith("/taiwan/client_login/?"));
        try {
            set("debug", false);
            set("region", "tw");
            set("url", RequestEntry.URL_TW);
            // With debug off, a POST takes its base URL from the url field: the TW url gives the
            // TW release URL, and the CN url gives the CN one.
            assertEquals(URL.URL_RELEASE_TW, new RequestEntry.Builder().method(RequestEntry.POST).path("account_login").build().getUrl());
            set("url", RequestEntry.URL_CN);
            assertEquals(URL.URL_RELEASE_CN, new RequestEntry.Builder().method(RequestEntry.POST).path("account_login").build().getUrl());
        } finally {
            // Runs onCreate again, as start() does, after the fields were changed by reflection.
            KvGames.getInstance().onCreate(game);
        }
    }
}
