/*
 * Callback pair through which Request reports a parsed reply or a failure.
 */
package com.eldedex.ksdk.net;

import org.json.JSONObject;

public interface RequestListener {

    void onSuccess(JSONObject object);

    void onFail(int code, String message);
}
