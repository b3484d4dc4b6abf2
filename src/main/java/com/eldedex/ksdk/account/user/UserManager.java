/*
 * Keeps one lazily created instance that wraps the SqliteManager for saved users and holds the
 * current user and a login flag in memory. insertUser saves and remembers a user, while
 * getCurrentUser returns it only while the flag is set.
 */
package com.eldedex.ksdk.account.user;

import android.content.Context;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.db.SqliteManager;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.PlatformConstants;

import java.util.List;

public class UserManager {

    private static UserManager manager;

    private User user;

    private SqliteManager sqliteManager;

    private boolean isLogin;

    public static UserManager getInstance() {
        if (manager == null) {
            // Built from the KvGames context on the first call; later calls reuse it.
            manager = new UserManager(KvGames.getInstance().getContext());
        }
        return manager;
    }

    private UserManager(Context context) {
        sqliteManager = SqliteManager.getInstance(context);
    }

    public List<User> getAllUser() {
        if (sqliteManager == null) {
            throw new NullPointerException();
        }
        return sqliteManager.getAllUser();
    }

    public int getUserCount() {
        if (sqliteManager == null) {
            throw new NullPointerException();
        }
        return sqliteManager.getUserCount();
    }

    public void insertUser(User user) {
        if (sqliteManager == null) {
            throw new NullPointerException();
        }
        // Facebook users (FBLOGIN) are not stored in the database
        if (user.getLoginType() != PlatformConstants.FBLOGIN) {
            sqliteManager.insertUser(user);
        }
        // Kept in memory even when the database write is skipped, so a FBLOGIN user can still be
        // the current user.
        this.user = user;
    }

    public void deleteUser(String uid) {
        if (sqliteManager == null) {
            throw new NullPointerException();
        }
        sqliteManager.deleteUserByUid(uid);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public User getCurrentUser() {
        // Example: after insertUser(u) with setLogin(false), this returns null; after
        // setLogin(true) it returns u.
        return isLogin && user != null ? user : null;
    }

}
