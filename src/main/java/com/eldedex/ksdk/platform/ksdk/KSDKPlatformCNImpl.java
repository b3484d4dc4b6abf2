/*
 * Carries out the KSDKPlatform account operations against the server. Each method builds a
 * RequestEntry from a path and named fields, hands it to the shared Request for this context, and
 * turns the JSON reply into a callback call. Success handlers read fields from the reply's "data"
 * object into a new User or a message string. Failure handlers pass on the server message and drop
 * the numeric code. The context inherited from BasePlatformImpl is used to get the Request and is
 * passed to both go and cancle.
 */
package com.eldedex.ksdk.platform.ksdk;

import android.app.Activity;
import android.content.Context;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.internal.Logger;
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
 * The constructor is protected, so it is reached from this package, where KSDKPlatformFactory
 * creates this class when the region is "cn".
 */
public class KSDKPlatformCNImpl extends BasePlatformImpl implements KSDKPlatform {

	protected KSDKPlatformCNImpl(Context context) {
		super(context);
	}

	@Override
	public void init(onInitCallBack callback) {
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("channel_enter").build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {

			}

			@Override
			public void onFail(int code, String message) {
				
			}
		});
	}

	/**
	 * Asks the shared Request to cancel what it holds for this platform's context; the TW class
	 * does the same.
	 */
	@Override
	public void cancle() {
		Request.getInstance(context).cancle(context);
	}

	@Override
	public void Login(String username, String password,
			final onLoginCallBack callBack) {
		// Sent as POST, as are Register and BindAccount; the code, password-change and bind calls
		// below use GET.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.POST)
				.path("taiwan/client_login").add("username", username)
				.add("password", password)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				// Each success handler in this class assumes the reply has an object under "data".
				// optJSONObject returns null when that key is absent or not an object, and the
				// chained call would then throw a NullPointerException before the callback runs.
				// Missing string keys come back as "" and a missing "guest" as false, so a reply
				// of {"data":{"uid":"7"}} yields a User with uid "7", an empty session id and
				// guest false.
				user.setSessionId(result.optJSONObject("data").optString(
						"session_id"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setUsername(result.optJSONObject("data").optString(
						"username"));
				user.setPassword(result.optJSONObject("data").optString(
						"password"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setPhone(result.optJSONObject("data").optString("phone"));
				// Only this handler and the TW Login copy the phone; the guest, register and bind
				// handlers leave it unset.
				callBack.onLoginSuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				// Only the server message reaches the caller, so callers cannot tell failure kinds
				// apart by code.
				callBack.onLoginFail(message);
			}
		});
	}

	@Override
	public void GuestLogin(final onLoginCallBack callBack) {
		// Sends no fields at all, not even the app id, so all account data in the reply comes from
		// the server.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("taiwan/quick_register").build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setSessionId(result.optJSONObject("data").optString(
						"session_id"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setUsername(result.optJSONObject("data").optString(
						"username"));
				user.setPassword(result.optJSONObject("data").optString(
						"password"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				Logger.print(user.toString());
				callBack.onLoginSuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onLoginFail(message);
			}
		});
	}

	@Override
	public void Logout() {
		
	}

	@Override
	public void Register(String username, String password,
			final onRegisterCallBack callBack) {
		// Sends the same fields and maps the same reply fields as Login, except that phone is
		// skipped, "message" is also copied and the result goes to onRegisterSuccess.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.POST)
				.path("taiwan/register").add("username", username)
				.add("password", password)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setSessionId(result.optJSONObject("data").optString(
						"session_id"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setUsername(result.optJSONObject("data").optString(
						"username"));
				user.setPassword(result.optJSONObject("data").optString(
						"password"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				callBack.onRegisterSuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onRegisterFail(message);
			}
		});
	}

	@Override
	public void BindAccount(String username, String password,
			final onVerifyCallBack callBack) {
		// Reports through the verify callback hooks, yet returns the full User (session id, uid,
		// credentials, guest flag, message) just as Register does.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.POST)
				.path("taiwan/quick_register_bind").add("username", username)
				.add("password", password)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setSessionId(result.optJSONObject("data").optString(
						"session_id"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setUsername(result.optJSONObject("data").optString(
						"username"));
				user.setPassword(result.optJSONObject("data").optString(
						"password"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				callBack.onVerifySuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onVerifyFail(message);
			}
		});
	}

	@Override
	public void VerifySMSCode(String username, String code,
			final onVerifyCallBack callBack) {
		// On success the User carries only the message; every other field stays at whatever a new
		// User holds.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("pwd_phone_check").add("username", username)
				.add("code", code).add("appid", KvGames.getInstance().getAppId())
				.build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				callBack.onVerifySuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onVerifyFail(message);
			}
		});
	}

	@Override
	public void SendSMSCode(String username, String phone,
			final onSendCallBack callBack) {
		// The caller gets only the reply's "message" string, which is "" when that key is absent.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("pwd_phone_code").add("username", username)
				.add("phone", phone).add("appid", KvGames.getInstance().getAppId())
				.build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				callBack.onSendSuccess(result.optJSONObject("data").optString(
						"message"));
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onSendFail(message);
			}
		});
	}

	@Override
	public void SendMailCode(String username, String mail,
			final onSendCallBack callBack) {
		// Always sends "password" as the literal "0" next to the username and email.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("account_send_email").add("username", username)
				.add("password", "0").add("email", mail)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				callBack.onSendSuccess(result.optJSONObject("data").optString(
						"message"));
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onSendFail(message);
			}
		});
	}

	@Override
	public void VerifyMailCode(String username, String mail,String code,
			final onVerifyCallBack callBack) {
		// The code goes under the key "seccode", not "code" as in VerifySMSCode and the bind
		// checks; success copies message, uid and guest flag.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("account_email_code").add("username", username)
				.add("email", mail).add("seccode", code)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				callBack.onVerifySuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onVerifyFail(message);
			}
		});
	}

	@Override
	public void ChangePasswordByMail(String username, String password,
			final onVerifyCallBack callBack) {
		// Shares the "account_password_change" endpoint with ChangePasswordBySMS, and only "type"
		// tells them apart: "1" here, "0" there. Swapping the values sends the request as the
		// other flow.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("account_password_change")
				.add("username", username).add("password", password)
				.add("appid", KvGames.getInstance().getAppId())
				.add("type", "1").build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				// Copies message, guest flag, username, password and uid, but leaves the session
				// id unset on the returned User.
				User user = new User();
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setUsername(result.optJSONObject("data").optString("username"));
				user.setPassword(result.optJSONObject("data").optString("password"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				callBack.onVerifySuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onVerifyFail(message);
			}
		});
	}

	@Override
	public void ChangePasswordBySMS(String username, String password,
			final onVerifyCallBack callBack) {
		// Identical to ChangePasswordByMail apart from "type" being "0".
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("account_password_change")
				.add("username", username).add("password", password)
				.add("appid", KvGames.getInstance().getAppId())
				.add("type", "0").build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setMessage(result.optJSONObject("data").optString(
						"message"));
				user.setGuest(result.optJSONObject("data").optBoolean("guest"));
				user.setUsername(result.optJSONObject("data").optString("username"));
				user.setPassword(result.optJSONObject("data").optString("password"));
				user.setUid(result.optJSONObject("data").optString("uid"));
				callBack.onVerifySuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onVerifyFail(message);
			}
		});
	}

	@Override
	public void BindPhone(String code, String sessionId,
			final onBindCallBack callBack) {
		// The bind calls identify the user by session_id instead of username, such as the session
		// id the login replies return.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("bind_phone_check").add("session_id", sessionId)
				.add("code", code).add("appid", KvGames.getInstance().getAppId())
				.build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				// Only the message string is passed on; no User is built for bind results.
				String message = result.optJSONObject("data").optString(
						"message");
				callBack.onBindSuccess(message);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onBindFail(message);
			}
		});
	}

	@Override
	public void BindMaile(String code, String sessionId,
			final onBindCallBack callBack) {
		// Same as BindPhone, but checked at "bind_email_check".
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("bind_email_check").add("session_id", sessionId)
				.add("code", code).add("appid", KvGames.getInstance().getAppId())
				.build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				String message = result.optJSONObject("data").optString(
						"message");
				callBack.onBindSuccess(message);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onBindFail(message);
			}
		});
	}

	@Override
	public void SendBindPhoneCode(String phone, String sessionId,
			final onSendCallBack callBack) {
		// Pairs with BindPhone: this call goes to "bind_phone_code" and that one to
		// "bind_phone_check", and both are keyed by session id.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("bind_phone_code").add("session_id", sessionId)
				.add("phone", phone).add("appid", KvGames.getInstance().getAppId())
				.build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				callBack.onSendSuccess(result.optJSONObject("data").optString(
						"message"));
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onSendFail(message);
			}
		});
	}

	@Override
	public void checkFacebook(String fb_id, Activity act,
			final onLoginCallBack callBack) {
		// Only fb_id and the app id are sent.
		RequestEntry entry = new RequestEntry.Builder().method(RequestEntry.GET)
				.path("taiwan/client_fb_login").add("fb_id", fb_id)
				.add("appid", KvGames.getInstance().getAppId()).build();
		Request.getInstance(context).go(entry, context, new RequestListener() {

			@Override
			public void onSuccess(JSONObject result) {
				User user = new User();
				user.setSessionId(result.optJSONObject("data").optString(
						"session_id"));
				// The uid is read from the key "userid" here, whereas the other handlers read
				// "uid"; only session id and uid are filled in.
				user.setUid(result.optJSONObject("data").optString("userid"));
				callBack.onLoginSuccess(user);
			}

			@Override
			public void onFail(int code, String message) {
				callBack.onLoginFail(message);
			}
		});
	}
}
