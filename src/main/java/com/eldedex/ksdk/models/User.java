/*
 * Plain data holder for one account, filled through the constructors or setters and read through
 * the getters; none of its methods validates or derives a value.
 */
package com.eldedex.ksdk.models;

/**
 * An account as the server answers it and the database keeps it. loginType: 2000 KSDK, 2001 Line,
 * 2002 Facebook (PlatformConstants).
 */
public class User {
    private String uid;
    private int loginType;
    private String username;
    private String password;
    private String sessionId;
    private boolean guest;
    private String message;
    private String phone;

    public User() {
    }

    /**
     * Leaves password, sessionId, message and phone null and guest false.
     */
    public User(int loginType, String username, String uid) {
        this.loginType = loginType;
        this.username = username;
        this.uid = uid;
    }

    /**
     * Chains to the three-argument constructor, then adds the session fields; message and phone
     * stay null.
     */
    public User(String uid, int loginType, String username, String password, String sessionId, boolean guest) {
        this(loginType, username, uid);
        this.password = password;
        this.sessionId = sessionId;
        this.guest = guest;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * phone has a setter but no getter; only toString reads it.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Leaves out password, sessionId and message, so printing a User does not show them.
        return "User{uid='" + uid + "', loginType=" + loginType + ", username='" + username
                + "', guest=" + guest + ", phone='" + phone + "'}";
    }
}
