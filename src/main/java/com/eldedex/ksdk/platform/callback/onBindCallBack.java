/*
 * Receives the outcome of a bind action as success or failure text.
 */
package com.eldedex.ksdk.platform.callback;

public interface onBindCallBack {
    void onBindSuccess(String result);
    void onBindFail(String result);
}
