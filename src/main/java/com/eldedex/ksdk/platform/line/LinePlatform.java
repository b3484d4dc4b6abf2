/*
 * Contract for the LINE login platform: callers start login with a callback, then forward the
 * Activity's results back into it.
 */
package com.eldedex.ksdk.platform.line;

import android.content.Intent;

import com.eldedex.ksdk.platform.base.BasePlatform;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;

public interface LinePlatform extends BasePlatform {


  void onActivityResult(int requestCode, int resultCode, Intent data);

  void Login(onLoginCallBack loginCallBack);//只用管調起來

}
