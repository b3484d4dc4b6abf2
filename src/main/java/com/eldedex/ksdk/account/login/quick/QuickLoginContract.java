/*
 * Splits the quick-login screen into two halves. Present holds the saved accounts and the selected
 * one and handles clicks. View is implemented by the activity to show text, the drop-down, loading
 * state and the next screens. The presenter reaches the screen only through View, and the activity
 * reaches account data only through Present.
 */
package com.eldedex.ksdk.account.login.quick;

import android.os.Bundle;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;
import com.eldedex.ksdk.models.User;

import java.util.List;

public interface QuickLoginContract {

    interface Present extends BasePresent {
        //显示下拉框
        void showDropWindow();
        //获取所有用户的数据
        List<User> getAllUsers();
        //获取用户名
        String getUsername();
        //删除用户
        void deleteUser(int position);
        //选择的账号
        void selectAccount(int position);
        //登录
        void login();
        //忘记密码
        void toForgetPasswordActivity();
        //跳转注册
        void toRegisterActivity();
        //获取绑定文字
        String getBindText();
        //点击绑定
        void onBindClick();

        //生命周期
        void onRestart();
    }

    /**
     * The Bundle arguments carry values the presenter builds, such as the username and a "from"
     * code.
     */
    interface View extends BaseView<Present> {
        //下拉框指示器
        void setDropWindowIndicator(boolean open);

        // 刷新ListView
        void refreshData();
        //跳转忘记密码
        void startForgetPassowordActivity(Bundle bundle);

        //跳转到欢迎页
        void startWelcomeActivity(Bundle bundle);
        //返回
        void back();
        //设置用户名和绑定文字
        void setUsernameBindText();
        //跳转绑定账号
        void startBindAccountActivity();
        //跳转绑定确认页
        void startBindConfirmActivity(Bundle bundle);

        void showToasts(String messgae);

    }
}
