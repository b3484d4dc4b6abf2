/*
 * Exit confirmation screen: cancel just closes it, while confirm clears the login flag in
 * UserManager and then calls AppManager's AppExit with this activity.
 */
package com.eldedex.ksdk.account.quit;

import android.view.View;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.AppManager;
import com.eldedex.ksdk.internal.base.BaseActivity;

public class QuitActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_logout;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.act_quit_cancle).setOnClickListener(this::cancel);
        findViewById(R.id.act_quit_sure).setOnClickListener(this::sure);
    }

    private void cancel(View view) {
        // Closes only this screen and leaves the login state as it was.
        finish();
    }

    private void sure(View view) {
        UserManager.getInstance().setLogin(false);
        AppManager.getInstance().AppExit(this);
    }
}
