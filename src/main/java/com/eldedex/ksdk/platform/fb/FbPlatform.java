/*
 * Declares the Facebook login platform: a login call that takes a callback and an activity, plus a
 * hook for that activity's results.
 */
package com.eldedex.ksdk.platform.fb;

import android.app.Activity;
import android.content.Intent;

import com.eldedex.ksdk.platform.base.BasePlatform;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;

public interface FbPlatform extends BasePlatform {
    void Login(onLoginCallBack loginCallBack, Activity activity);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
