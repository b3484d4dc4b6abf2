package com.eldedex.ksdk.account;

/**
 * Keeps the listener the game handed to KvGames.login for the login screens.
 */
public class AccountManager {
    private static AccountManager manager;
    private AccountListener listener;

    public static AccountManager getInstance() {
        if (manager == null) {
            manager = new AccountManager();
        }
        return manager;
    }

    public AccountListener getAccountListener() {
        return listener;
    }

    public void setAccountListener(AccountListener listener) {
        this.listener = listener;
    }
}
