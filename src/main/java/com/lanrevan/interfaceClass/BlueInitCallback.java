/*
 * Receives an initialization result string and its description when initialization completes.
 */
package com.lanrevan.interfaceClass;

public abstract interface BlueInitCallback {
	public abstract void initComplete(String loginResult, String resultDesc);
}
