/*
 * Stand-in for Facebook's game-request dialog (not the real SDK): opens the stand-in Facebook
 * screen with the request's title and message, where the person names the friends to invite and
 * sends, or cancels; the result comes back through the activity's CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64213;
    private final Activity activity;

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.TOKEN)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.TITLE, content.getTitle())
                .putExtra(FacebookActivity.MESSAGE, content.getMessage()), REQUEST_CODE);
    }
}
