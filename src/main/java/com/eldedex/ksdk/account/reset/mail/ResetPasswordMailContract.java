/*
 * Contract between the mail reset screen and its presenter: the view exposes the four form fields
 * as strings plus back and string toasts, and the presenter handles the send, back and confirm
 * buttons.
 */
package com.eldedex.ksdk.account.reset.mail;

import com.eldedex.ksdk.internal.base.BasePresent;
import com.eldedex.ksdk.internal.base.BaseView;

public interface ResetPasswordMailContract {
    interface Present extends BasePresent{
        /**
         * 发送
         */
        void onSendClick();
        /**
         * 返回键
         */
        void back();
        /**
         * 确定修改密码
         */
        void Sure();
    }
    /**
     * The presenter validates every value these getters return, so they may yield empty strings.
     */
    interface View extends BaseView<Present>{
        /**
         * 获取用户名
         * @return
         */
        String getUsername();

        /**
         * 获取邮箱
         * @return
         */
        String getEmail();

        /**
         * 获取密码
         * @return
         */
        String getPassword();

        /**
         * 获取验证码
         * @return
         */
        String getCode();

        /**
         * 返回键
         */
        void back();

        void showToasts(String message);
    }

}
