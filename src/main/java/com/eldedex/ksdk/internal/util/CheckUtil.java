package com.eldedex.ksdk.internal.util;

import java.util.regex.Pattern;

/**
 * Format rules for what the account screens send; null fails every rule.
 */
public class CheckUtil {
    // a letter, then 5 to 19 letters, digits or underscores
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{5,19}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    // 6 to 20 printable ASCII characters, no spaces
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,20}");
    // 7 to 15 digits, optionally after a "+"
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{7,15}");
    // the 6 digits the server sends
    private static final Pattern CODE = Pattern.compile("\\d{6}");

    public static boolean checkUsername(String username) {
        return matches(USERNAME, username);
    }

    public static boolean checkEmail(String email) {
        return matches(EMAIL, email);
    }

    public static boolean checkPassword(String password) {
        return matches(PASSWORD, password);
    }

    public static boolean checkPhone(String phone) {
        return matches(PHONE, phone);
    }

    public static boolean checkCode(String code) {
        return matches(CODE, code);
    }

    private static boolean matches(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).matches();
    }
}
