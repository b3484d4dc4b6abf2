/*
 * Receives an action number, a result code, an extra integer and the billing involved.
 */
package com.lanrevan.interfaceClass;

import com.lanrevan.data.Billing2;

public abstract interface ExecuteCallback {
    public void onResult(int action, int code,int extra, Billing2 billing);
}
