/*
 * Shows a welcome line built from the username passed in the launching intent, slides it in with
 * an animation, and closes the screen 1.2 seconds after the animation ends. The base activity
 * calls initWidget before initView, so the handler and username exist before the text and
 * animation are set up. The end-of-animation callback posts a delayed message to a static handler.
 * That handler reaches the activity only through a weak reference, so the pending message cannot
 * keep a destroyed screen alive.
 */
package com.eldedex.ksdk.account.welcome;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BaseActivity;

import java.lang.ref.WeakReference;

public class WelcomeActivity extends BaseActivity {

    private TextView mText;
    private String mUsername;
    private Animation mAnimDown;
    private WelcomeHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_welcome;
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        handler = new WelcomeHandler(this);

        // The intent must carry a bundle under "values". A missing username yields "", so the text
        // shows the welcome string alone.
        mUsername = getIntent().getBundleExtra("values").getString("username","");
    }

    @Override
    protected void initView() {
        super.initView();

        mText = findViewById(R.id.act_welcome_text);
        mText.setText(getResources().getString(R.string.ksdk_welcome) + mUsername);

        initAnim();
    }

    private void initAnim() {
        mAnimDown = AnimationUtils.loadAnimation(this, R.anim.ksdk_welcome_down);
        mText.setAnimation(mAnimDown);
        mAnimDown.setAnimationListener(mDownListener);
    }

    private Animation.AnimationListener mDownListener  = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The text is made visible only as the slide begins.
            mText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The message code 0 is not checked: the handler finishes the activity for any
            // message, 1200 ms after the animation stops.
            handler.sendEmptyMessageDelayed(0,1200);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The animation is cancelled only if it has begun, so a screen destroyed before its first
        // draw skips the cancel.
        if (mAnimDown != null && mAnimDown.hasStarted()) {
            mAnimDown.cancel();
        }
    }

    private static class WelcomeHandler extends Handler {
        private final WeakReference<WelcomeActivity> mActivity;
        private WelcomeHandler(WelcomeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the activity has already been collected, the message is dropped and nothing is
            // finished.
            WelcomeActivity activity = mActivity.get();
            if (activity != null){
                activity.finish();
            }
        }
    }
}
