/*
 * Keeps the saved accounts read from UserManager and the index of the selected one, and derives
 * that account's name and bind text for the screen. Login sends the selected account's stored
 * username and password to the KSDK platform. Its callback saves the returned user, reports to the
 * listener taken from AccountManager, and then opens the welcome screen or shows the error.
 * onCreate must run before any other method because it sets the platform, listener and list. A
 * broadcast named init_db_user reloads the list until onDestory unregisters it.
 */
package com.eldedex.ksdk.account.login.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.AccountListener;
import com.eldedex.ksdk.account.AccountManager;
import com.eldedex.ksdk.account.user.UserManager;
import com.eldedex.ksdk.internal.Logger;
import com.eldedex.ksdk.internal.base.BasePresenter;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.platform.PlatformConstants;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatform;
import com.eldedex.ksdk.platform.ksdk.KSDKPlatformFactory;

import java.util.List;

public class QuickLoginPresenter extends BasePresenter<QuickLoginContract.View> implements QuickLoginContract.Present{
    //KSDK账号管理
    private KSDKPlatform mPlatform;
    //下标位置
    private int mPosition = 0;
    //绑定的文字
    private String mBindText;
    //用户名
    private String mUsername;
    //绑定类型 0是账号 1是电话 2是邮箱
    private int mBindType = 0;
    //CP传进来的监听回调
    private AccountListener mAccountListener;
    //用户所有数据
    private List<User> mUsers;
    //数据库
    private UserManager mManager;

    /**
     * Replaces mUsers with a fresh read. The drop-down sees it on its next refreshData, but
     * mPosition and the labels are not recomputed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUsers = mManager.getAllUser();
        }
    };

    public QuickLoginPresenter(QuickLoginContract.View mView) {
        super(mView);
    }

    @Override
    public void onCreate() {
        //初始化KSDK账号管理
        mPlatform = KSDKPlatformFactory.getInstance().createSDKFactory(mView.getContext());
        //获取CP传进来的监听
        mAccountListener = AccountManager.getInstance().getAccountListener();

        // Registered here and unregistered in onDestory. The two calls must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter("init_db_user");
        mView.getContext().registerReceiver(receiver,filter);
        initData();
    }

    private void initData() {
        mManager = UserManager.getInstance();
        mUsers = mManager.getAllUser();
        Logger.print("init user users size is " + mUsers.size());
        initBindText();
    }

    private void initBindText() {
        // Reads the entry at mPosition without a size check, so at least one saved account must
        // exist when onCreate runs. An empty list throws IndexOutOfBoundsException.
        if(mUsers.get(mPosition).isGuest()) {
            mBindType = 0;
            mBindText = mView.getContext().getResources().getString(R.string.ksdk_quick_login_bind_account);
        } else {
            mBindType = 2;
            mBindText = mView.getContext().getResources().getString(R.string.ksdk_quick_login_bind_mail);
        }
        Logger.print("绑定类型：" + mBindType + " text is " + mBindText);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        mView.setLoadingIndicator(false);
    }

    @Override
    public void onDestory() {
        mPlatform.cancle();
        mView.getContext().unregisterReceiver(receiver);
    }
    //显示下拉框
    @Override
    public void showDropWindow() {
        Logger.print("drop window open");
        mView.setDropWindowIndicator(true);
    }
    //获取所有用户的数据
    @Override
    public List<User> getAllUsers() {
        return mUsers;
    }
    //获取用户名
    @Override
    public String getUsername() {
        // An out-of-range index keeps the last cached name. onBindClick and
        // toForgetPasswordActivity read mUsername, so they follow the selection only because
        // selectAccount reaches this method through setUsernameBindText.
        if(mUsers.size() > mPosition) {
            mUsername = mUsers.get(mPosition).getUsername();
        }
        return mUsername;
    }

    @Override
    public void deleteUser(int position) {
        // The uid is read before the entry is removed, and both the list and the database are
        // changed so they stay in step.
        String uid = String.valueOf(mUsers.get(position).getUid());
        mUsers.remove(position);
        mManager.deleteUser(uid);
        // keep the selection on its account, or on the newest one when it was the one deleted
        mPosition = position < mPosition ? mPosition - 1 : position == mPosition ? 0 : mPosition;
        // With no entries left, selectAccount is skipped because initBindText would read a missing
        // element. The activity then leaves for the full login screen.
        if (!mUsers.isEmpty()) {
            selectAccount(mPosition);
        }
        mView.refreshData();
    }

    @Override
    public void selectAccount(int position) {
        mPosition = position;
        initBindText();
        mView.setUsernameBindText();
    }

    @Override
    public void login() {
        Logger.print("start ksdk login");
        mView.setLoadingIndicator(true);
        User user = mUsers.get(mPosition);
        mPlatform.Login(user.getUsername(), user.getPassword(), new onLoginCallBack() {
            @Override
            public void onLoginSuccess(User user) {
                Logger.print("ksdk login success username is " + user.getUsername());
                user.setLoginType(PlatformConstants.KSDKLOGIN);
                mManager.insertUser(user);
                mManager.setLogin(true);
                mView.setLoadingIndicator(false);
                mView.showToasts(user.getMessage());
                if(mAccountListener !=null) {
                    mAccountListener.onLoginSuccess(user);
                }
                Bundle bundle = new Bundle();
                bundle.putString("username",user.getUsername());
                mView.startWelcomeActivity(bundle);
                mView.back();
            }

            @Override
            public void onLoginFail(String error) {
                Logger.print("ksdk login error message is " + error);

                if(mAccountListener !=null) {
                    // The listener gets the fixed LOGINFAIL code with the platform's message. A
                    // cancel, by contrast, reports nothing to the listener and shows no toast.
                    mAccountListener.onLoginFail(PlatformConstants.LOGINFAIL, error);
                }
                mView.setLoadingIndicator(false);
                mManager.setLogin(false);
                mView.showToasts(error);
            }

            @Override
            public void onLoginCancle() {
                Logger.print("ksdk login cancle");
                mView.setLoadingIndicator(false);
                mManager.setLogin(false);
            }
        });
    }
    //忘记密码
    @Override
    public void toForgetPasswordActivity() {
        Bundle bundle = new Bundle();
        Logger.print("忘记密码 找回密码方式 0是电话 1是邮箱：" + mBindType);
        // Maps bind type to the forgot-password mode: type 1 gives from 0 and type 2 gives from 1,
        // each with the cached username. Type 0 sends an empty bundle. For example, a non-guest
        // account has type 2, so its bundle is the username plus from 1.
        switch (mBindType) {
            case 1:
                bundle.putString("username",mUsername);
                bundle.putInt("from",0);
                break;
            case 2:
                bundle.putString("username",mUsername);
                bundle.putInt("from",1);
                break;
            default:
                break;
        }
        mView.startForgetPassowordActivity(bundle);
    }
    //跳转注册
    @Override
    public void toRegisterActivity() {

    }
    //获取绑定文字
    @Override
    public String getBindText() {
        return mBindText;
    }
    //点击绑定
    @Override
    public void onBindClick() {
        Bundle bundle = new Bundle();
        Logger.print("绑定类型 0 绑定账号 1 绑定电话 2 绑定邮箱：" + mBindType);
        // Types 1 and 2 open the confirm screen with the same from codes as the forgot-password
        // bundle. Type 0 opens the bind-account screen, which finishes the activity, and any other
        // value does nothing.
        switch (mBindType) {
            case 1:
                bundle.putString("username",mUsername);
                bundle.putInt("from",0);
                mView.startBindConfirmActivity(bundle);
                break;
            case 2:
                bundle.putString("username",mUsername);
                bundle.putInt("from",1);
                mView.startBindConfirmActivity(bundle);
                break;
            case 0:
                mView.startBindAccountActivity();
                break;
        }
    }

    @Override
    public void onRestart() {
        // Reloads the list as the broadcast receiver does, leaving mPosition and the labels
        // unchanged.
        mUsers = mManager.getAllUser();
    }
}
