/*
 * Drives LINE login through an Activity. Login stores the callback and launches the LINE login
 * screen with request code 2001. The host Activity must pass its onActivityResult through, so that
 * the result reaches the stored callback. init builds a LINE API client from the application
 * context, and cancle does nothing.
 */
package com.eldedex.ksdk.platform.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onInitCallBack;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LinePlatformImpl extends BasePlatformImpl implements LinePlatform {
  private LineApiClient mLineApiClient;
  /**
   * Set by Login and read in onActivityResult. Login must run before a result arrives, because the
   * cancel and failure branches call this field without a null check.
   */
  private onLoginCallBack onLoginCallBack;

  /**
   * Base constructor.
   *
   * @param context 必須為Activity context
   */
  protected LinePlatformImpl(Context context) {
    super(context);
  }

  @Override
  public void init(onInitCallBack callback) {
    mLineApiClient = new LineApiClientBuilder(context.getApplicationContext(), "").build();
  }


  @Override
  public void cancle() {

  }


  @Override
  public void Login(onLoginCallBack onLoginCallBack) {
    this.onLoginCallBack = onLoginCallBack;
    // Start the Line login activity.
    Intent loginIntent = LineLoginApi.getLoginIntent(context, "");
    ((Activity) context).startActivityForResult(loginIntent, 2001);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 2001 is handled; any other code passes through the switch with no effect.
    switch (requestCode) {
      case 2001:
        LineLoginResult lineresult = LineLoginApi.getLoginResultFromIntent(data);
        switch (lineresult.getResponseCode()) {

          // Reads the LINE user id from the returned profile and wraps it in a User with the value
          // 2001 and a fixed display name.
          case SUCCESS:
            // Login successful
            String personId = lineresult.getLineProfile().getUserId();
            Logger.print("line login Success!");
            User user = new User(2001, "Line User", personId);
            break;

          case CANCEL:
            Logger.print("LINE Login Canceled by user!!");
            onLoginCallBack.onLoginCancle();
            break;

          // Any response other than SUCCESS or CANCEL counts as a failure, and the string form of
          // the error data is passed to the callback.
          default:
            Logger.print("Login FAILED!");
            Logger.print(lineresult.getErrorData().toString());
            onLoginCallBack.onLoginFail(lineresult.getErrorData().toString());
        }

        break;
    }
  }


}
