/*
 * Implements KSDKPlatform for any region other than "cn", as chosen by KSDKPlatformFactory. Login
 * is the only method here that sends an account request: it POSTs credentials and the app id, then
 * maps the reply into a User the same way the CN class does. cancle goes through the same shared
 * Request, keyed by this platform's context.
 */
package com.eldedex.ksdk.platform.ksdk;

import android.app.Activity;
import android.content.Context;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.models.User;
import com.eldedex.ksdk.net.Request;
import com.eldedex.ksdk.net.RequestEntry;
import com.eldedex.ksdk.net.RequestListener;
import com.eldedex.ksdk.platform.base.BasePlatformImpl;
import com.eldedex.ksdk.platform.callback.onBindCallBack;
import com.eldedex.ksdk.platform.callback.onInitCallBack;
import com.eldedex.ksdk.platform.callback.onLoginCallBack;
import com.eldedex.ksdk.platform.callback.onRegisterCallBack;
import com.eldedex.ksdk.platform.callback.onSendCallBack;
import com.eldedex.ksdk.platform.callback.onVerifyCallBack;

import org.json.JSONObject;

/**
 * The constructor is protected, so KSDKPlatformFactory, in the same package, can create this
 * class.
 */
public class KSDKPlatformTWImpl extends BasePlatformImpl implements
		KSDKPlatform {

	protected KSDKPlatformTWImpl(Context context) {
		super(context);
	}

	/**
	 * The path "account_login" differs from the CN class's "taiwan/client_login", but the fields
	 * sent and the User built from the reply match.
	 */
	@Override
	public void Login(String username, String password, final onLoginCallBack callBack) {
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.POST)
				.path("account_login").add("username", username).add("password", password)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {
			
			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				// Needs an object under "data". When it is absent, optJSONObject yields null and
				// the next call throws before any callback runs. Missing string keys yield "" and
				// a missing "guest" yields false.
				user.setSessionId(result.optJSONObject("data").optString("session_id"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setUsername(result.optJSONObject("data").optString("username"));
				user.setPassword(result.optJSONObject("data").optString("password"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setPhone(result.optJSONObject("data").optString("phone"));
				callBack.onLoginSuccess(user);
			}
			
			@Override
			public void onFail(int code, String message) {
				// Only the message is passed on; the numeric code is dropped.
				callBack.onLoginFail(message);
			}
		});
	}

	@Override
	public void GuestLogin(onLoginCallBack callBack) {

	}

	@Override
	public void Logout() {

	}

	@Override
	public void Register(String username, String password,
			onRegisterCallBack callBack) {

	}

	@Override
	public void BindAccount(String username, String password,
			onVerifyCallBack callBack) {

	}

	@Override
	public void VerifySMSCode(String username, String code,
			onVerifyCallBack callBack) {

	}

	@Override
	public void SendSMSCode(String username, String phone,
			onSendCallBack callBack) {

	}

	@Override
	public void SendMailCode(String username, String mail,
			onSendCallBack callBack) {

	}

	@Override
	public void VerifyMailCode(String username, String mail, String code,
			onVerifyCallBack callBack) {

	}

	@Override
	public void ChangePasswordByMail(String username, String password,
			onVerifyCallBack callBack) {

	}

	@Override
	public void ChangePasswordBySMS(String username, String password,
			onVerifyCallBack callBack) {

	}

	@Override
	public void BindPhone(String code, String sessionId,
			onBindCallBack callBack) {

	}

	@Override
	public void BindMaile(String code, String sessionId,
			onBindCallBack callBack) {

	}

	@Override
	public void SendBindPhoneCode(String phone, String sessionId,
			onSendCallBack callBack) {

	}

	@Override
	public void checkFacebook(String fb_id, Activity act,
			onLoginCallBack callBack) {

	}


	@Override
	public void init(onInitCallBack callback) {
		
	}

	@Override
	public void cancle() {
		// Asks the shared Request to cancel what it holds for this context, the same call the CN
		// class makes.
		Request.getInstance(context).cancle(context);
		
	}

}
