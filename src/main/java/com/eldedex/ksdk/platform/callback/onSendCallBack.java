/*
 * Reports a send action as the returned data or as a failure message.
 */
package com.eldedex.ksdk.platform.callback;

public interface onSendCallBack{
    void onSendSuccess(String data);
    void onSendFail(String result);
}
