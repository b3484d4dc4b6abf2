/*
 * Base hosts per region for debug and release, picked by RequestEntry, plus endpoint path segments
 * given to RequestEntry.Builder.path. Constants prefixed with TAIWAN include a slash, so they
 * produce two path segments, for example /taiwan/client_login/.
 */
package com.eldedex.ksdk.net;

public interface URL {

    /**
     * Debug hosts are used only when KvGames reports debug mode.
     */
    String URL_DEBUG_CN = "http://203.0.113.10:9097";
    String URL_RELEASE_CN = "https://app.cn.sdk.example";
    String URL_DEBUG_TW = "http://apptest.tw.sdk.example";
    String URL_RELEASE_TW = "https://app.tw.sdk.example";

    String INIT = "channel_enter";  //初始化接口
    String LOGIN = "account_login"; //登陆
    String REGISTER = "account_register";  //注册
    String REGISTER_QUICK = "account_quick_register";  //快速注册
    String REGISTER_QUECK_BIND = "";  //绑定账号到快速注册
    String BINDACCOUNT = "quick_register_bind";  //绑定账号到快速注册
    String SENDSMSCODE = "pwd_phone_code"; // 忘记密码发送验证码
    String VERIFYSMSCODE = "pwd_phone_check";//忘记密码校验验证码
    String BINDPHONE = "bind_phone_check";//绑定手机校验验证码
    String BINDPHONESENDCODE = "bind_phone_code";//绑定手机发送验证码
    String SENDMAILCODE = "account_send_email";//邮箱绑定发送验证码
    String VERIFYMAILCODE = "account_email_code";//校验邮箱验证码
    String BINDMAILE = "bind_email_check";//绑定邮箱验证
    String CHANGEPASSWORD = "account_password_change";//修改密码
    String WECHATORDER = "pay_create_order";// 微信下单
    String ALIPAYORDER = "pay_alipay_order";//支付宝下单
    String UNIONPAYORDER = "pay_unionpay_order";//银联支付下单

    /**
     * Region prefix joined to the Taiwan-side endpoints below.
     */
    String TAIWAN = "taiwan";
    String LOGIN_TW = TAIWAN + "/client_login";
    String LOGIN_FB = TAIWAN + "/client_fb_login";
    String LOGIN_LINE = TAIWAN + "/client_line_login";
    String LOGIN_GOOGLE = TAIWAN + "/client_google_login";
    String REGISTER_TW = TAIWAN + "/register";  //注册
    String REGISTER_QUICK_TW = TAIWAN + "/quick_register";  //快速注册
    String BINDACCOUNT_TW = TAIWAN + "/quick_register_bind";  //绑定账号到快速注册

    String MYCARDGOODLIST = TAIWAN + "/request_goods";  //mycard商品列表
    String MYCARDORDER = TAIWAN + "/pay_generate_order";  //mycard下单
    /**
     * Same path as MYCARDORDER, so both orders go to one endpoint.
     */
    String GOOGLEORDER = TAIWAN + "/pay_generate_order";  //google下单
    String GOOGLECHECK = TAIWAN + "/google_pay_check";  //google验证


}
