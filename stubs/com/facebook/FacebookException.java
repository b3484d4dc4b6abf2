/*
 * Stand-in for Facebook's sign-in service (not the real SDK): the error a sign-in callback gets.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
