/*
 * Declares the account operations a platform backend offers on top of BasePlatform: password,
 * guest and Facebook login, registration, turning a guest into a full account, the forgot-password
 * flow by SMS or mail, and binding a phone or mail to a session. Every method returns void, so
 * results reach the caller only through the callback argument. ChangePasswordByMail and
 * ChangePasswordBySMS take no code, so any check that a code was verified first lies outside these
 * signatures.
 */
package com.eldedex.ksdk.platform.ksdk;

import android.app.Activity;

import com.eldedex.ksdk.platform.base.BasePlatform;
import com.eldedex.ksdk.platform.callback.onBindCallBack;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.eldedex.ksdk.platform.callback.onRegisterCallBack;
import com.eldedex.ksdk.platform.callback.onSendCallBack;
import com.eldedex.ksdk.platform.callback.onVerifyCallBack;

/**
 * Implemented by KSDKPlatformCNImpl and KSDKPlatformTWImpl, and KSDKPlatformFactory picks one of
 * them by region.
 */
public interface KSDKPlatform extends BasePlatform {
	/**
	 * 登录
	 */
	public void Login(String username, String password, onLoginCallBack callBack);

	/**
	 * 游客登录
	 */
	public void GuestLogin(onLoginCallBack callBack);

	/**
	 * 注销
	 */
	public void Logout();

	/**
	 * 注册
	 */
	public void Register(String username, String password, onRegisterCallBack callBack);

	/**
	 * 游客转换正式用户
	 */
	public void BindAccount(String username, String password, onVerifyCallBack callBack);

	/**
	 * 忘记密码时，验证短信验证码
	 */
	public void VerifySMSCode(String username, String code, onVerifyCallBack callBack);

	/**
	 * 忘记密码时，发送短信验证码
	 */
	public void SendSMSCode(String username, String phone, onSendCallBack callBack);

	/**
	 * 忘记密码时，发送邮箱验证码
	 */
	public void SendMailCode(String username, String mail, onSendCallBack callBack);

	/**
	 * 忘记密码时，验证邮箱验证码
	 */
	public void VerifyMailCode(String username, String mail,String code, onVerifyCallBack callBack);

	/**
	 * 忘记密码时，邮箱验证正确修改密码
	 */
	public void ChangePasswordByMail(String username, String password, onVerifyCallBack callBack);

	/**
	 * 忘记密码时，短信验证正确修改密码
	 */
	public void ChangePasswordBySMS(String username, String password, onVerifyCallBack callBack);

	/**
	 * 绑定游戏账号和手机
	 */
	public void BindPhone(String code, String sessionId, onBindCallBack callBack);

	/**
	 * 绑定邮件
	 */
	public void BindMaile(String code, String sessionId, onBindCallBack callBack);

	/**
	 * 绑定手机时，向手机发送验证码
	 */
	public void SendBindPhoneCode(String phone, String sessionId, onSendCallBack callBack);

	/**
	 * Facebook账号登录
	 */
	public void checkFacebook(String fb_id, Activity act, onLoginCallBack callBack);
}
