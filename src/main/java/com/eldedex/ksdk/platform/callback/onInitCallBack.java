/*
 * Signals whether a platform's initialization succeeded or failed, with no details.
 */
package com.eldedex.ksdk.platform.callback;

public interface onInitCallBack {
    void onInitSuccess();
    void onInitFail();
}
