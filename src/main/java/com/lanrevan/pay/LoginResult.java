/*
 * Holds the two status strings reported to the init callback: "200" for success, "404" for
 * failure.
 */
package com.lanrevan.pay;

public class LoginResult {
	public static final String LOGIN_SUCCESS = "200";
	public static final String LOGIN_FAIL = "404";
}
