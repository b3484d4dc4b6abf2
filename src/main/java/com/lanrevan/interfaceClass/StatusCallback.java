/*
 * Receives a status value and a title, with constants defined for OK, failed and pending.
 */
package com.lanrevan.interfaceClass;

public abstract interface StatusCallback {
	public static final int STATUS_OK = 1;
    public static final int STATUS_FAILED= -1;
    public static final int STATUS_PENDING = 2;

    abstract public void onStatus(int status, String title);
}
