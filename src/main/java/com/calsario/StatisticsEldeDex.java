/*
 * Reports game events to RecordSDK. initChannel has to run first: it stores the channel,
 * initializes the SDK, registers this object as its update listener and sends event 20001. Each
 * reporting method copies fields from the caller's JSON into a string map with a fixed event_id,
 * passes it through insertCommonParams and hands it to toRecordAction. userInfoMap is the shared
 * state. logToBI writes the server, user and role ids into it, and insertCommonParams and logIn
 * read them back, so later events carry the last ids reported.
 */
package com.calsario;

import android.app.Activity;
import android.util.Log;

import com.components.ComponentStatistics;
import com.yingxiong.recordsdk.RecordSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsEldeDex extends ComponentStatistics implements RecordSDK.OnRecordUpdateListener {

	/**
	 * Null until initChannel. sdkInit and logIn copy it into the JSON they pass to logToBI.
	 */
	private String channel = null;
	/**
	 * Holds server_id, user_id and role_id from the latest logToBI call and is empty before the
	 * first one. The three are always written together, so user_id and role_id are present
	 * whenever server_id is.
	 */
	private Map<String, String> userInfoMap =  new HashMap<String,String>();

	public void initChannel( Activity context,String channel )  {
		this.channel = channel;

		RecordSDK.getInstance().init(context, "kv_sdk", "0", "0");
		RecordSDK.getInstance().setOnRecordUpdateListener(this);
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20001");
		RecordSDK.getInstance().toRecordAction(value);
	}


	public void onResume( Activity context) {
		RecordSDK.getInstance().onResume();
	}

	/**
	 * Both SDK callbacks only write a log line. The success and count values are not used.
	 */
	@Override
	public void onDBUpdateListener(boolean success, long count) {
		Log.i("RecordSDK", "onDBUpdateListener");
	}

	@Override
	public void onDataUpdateListener(boolean success, long count) {
		Log.i("RecordSDK", "onDataUpdateListener");
	}

	public void onPause( Activity context) {
		RecordSDK.getInstance().onPause();
	}

	public void logToBI(Activity context, JSONObject params){
		// optString returns "" for a missing key, so absent fields are sent as empty strings. For
		// example, sdkInit's JSON has none of these keys, so all eight fields go out as "".
		String userName = params.optString("userName");
		String role_level = params.optString("level");
		String vip_level = params.optString("vip");
		String coin = params.optString("coin");
		String serverId = params.optString("serverId");
		String userId = params.optString("userId");
		String roleId = params.optString("roleId");
		String action_point = params.optString("action_point");

		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20008");
		value.put("role_name", userName);
		value.put("role_level", role_level);
		value.put("vip_level", vip_level);
		value.put("currency_info", coin);
		value.put("server_id", serverId);
		value.put("user_id", userId);
		value.put("role_id", roleId);
		value.put("phy_balance", action_point);
		value.put("event_name", "用户信息上报");
		// The stored ids are overwritten even with empty strings. A call without serverId
		// therefore resets the stored server id to "", and insertCommonParams falls back to "0"
		// afterwards.
		userInfoMap.put("server_id",serverId);
		userInfoMap.put("user_id",userId);
		userInfoMap.put("role_id",roleId);
		// This runs after userInfoMap was updated, so it replaces the ids set above. With serverId
		// "7" they come back unchanged. With serverId missing, user_id and role_id become "0" even
		// if the caller supplied them.
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);
	}

	/**
	 * The incoming params are ignored. The JSON sent has no id fields, so this emits a 20008 event
	 * with empty fields and resets the stored ids to "".
	 */
	public void sdkInit(Activity context, JSONObject params){
		try {
			JSONObject dic = new JSONObject();
			dic.put("initLog","sdkInit");
			dic.put("recordType","once");
			dic.put("channel",this.channel);
			this.logToBI(context,dic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logIn(Activity context, JSONObject params){
		try {
			JSONObject dic = new JSONObject();
			// The stored ids go along, so logToBI keeps them for the 20003 event below.
			dic.put("initLog","enterGame");
			dic.put("recordType","once");
			dic.put("channel",this.channel);
			// Before any logToBI call these gets return null. A null put leaves the key absent in
			// the JSON, so logToBI reads "" and sends "0" ids.
			dic.put("serverId",userInfoMap.get("server_id"));
			dic.put("userId",userInfoMap.get("user_id"));
			dic.put("roleId",userInfoMap.get("role_id"));
			this.logToBI(context,dic);

			Map<String, String> value = new HashMap<String, String>();
			value.put("event_id", "20003");
			value.put("login_state", "1");
			value.put("event_name", "sdk账号登录");
			insertCommonParams(value);
			RecordSDK.getInstance().toRecordAction(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void logOut(Activity context, JSONObject params){

	}

	public void checkUpdate(Activity context, JSONObject params){

	}

	public void pay(Activity context, JSONObject params){

	}

	public void showGameCenter(Activity context, JSONObject params){

	}

	public void checkLogin(Activity context, JSONObject params){
	}

	public void sdkSwitchAccount(Activity context, JSONObject params){

	}


	/**
	 * Passes the caller's JSON through unchanged, so it also replaces the stored ids.
	 */
	public void onEventToBi(Activity context, JSONObject params){
		this.logToBI(context,params);
	}

	public void checkUpdateToBi(Activity context, JSONObject params){

		String updateid = params.optString("update_id");
		String updateState = params.optString("update_state");
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20002");
		value.put("update_id", updateid);
		value.put("update_state", updateState);
		// The duration is always sent as "0", whatever the params hold.
		value.put("duration_time", "0");
		value.put("event_name", "游戏更新");
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);

	}
	public void getServiceToBi(Activity context, JSONObject params){
		String sl_server_id = params.optString("sl_server_id");
		String service_state = params.optString("service_state");
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20004");
		value.put("sl_server_id", sl_server_id);
		value.put("service_state", service_state);
		value.put("event_name", "区服状态请求");
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);

	}
	public void createRoleToBi(Activity context, JSONObject params){

		String role_state = params.optString("creat_role_state");
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20006");
		value.put("creat_role_state", role_state);
		// The failure reason is always sent empty, whatever creat_role_state holds.
		value.put("creat_fail_reason", "");
		value.put("event_name", "角色创建");
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);
	}
	/**
	 * Builds the same 20008 map as logToBI but without phy_balance, and it leaves userInfoMap
	 * untouched. insertCommonParams then overrides the ids given here. If the stored server id is
	 * non-empty, the stored ids replace them; otherwise all three become "0".
	 */
	public void onRegisterToBi(Activity context, JSONObject params){
		String userName = params.optString("userName");
		String role_level = params.optString("level");
		String vip_level = params.optString("vip");
		String coin = params.optString("coin");
		String serverId = params.optString("serverId");
		String userId = params.optString("userId");
		String roleId = params.optString("roleId");

		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20008");
		value.put("role_name", userName);
		value.put("role_level", role_level);
		value.put("vip_level", vip_level);
		value.put("currency_info", coin);
		value.put("server_id", serverId);
		value.put("user_id", userId);
		value.put("role_id", roleId);
		value.put("event_name", "用户信息上报");
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);
	}
	/**
	 * Takes nothing from params. The event has only fixed values plus the common fields.
	 */
	public void onEnterGameToBi(Activity context, JSONObject params){
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_id", "20009");
		value.put("duration_time", "0");
		value.put("event_name", "进入主页事件");
		insertCommonParams(value);
		RecordSDK.getInstance().toRecordAction(value);

	}


	// Fills in defaults, then the last reported user info when a server id is known
	public void insertCommonParams(Map<String,String> params){
		// Any value the caller already put under these keys is overwritten. app_channel_id and
		// role_key are always "0". Only server_id decides whether the stored ids are used, and an
		// empty string counts as unknown.
		params.put("server_id","0");
		params.put("app_channel_id","0");
		params.put("user_id","0");
		params.put("role_id","0");
		params.put("role_key","0");
		if(userInfoMap.get("server_id") != null && !userInfoMap.get("server_id").isEmpty()){
			params.put("server_id", userInfoMap.get("server_id"));
			params.put("user_id", userInfoMap.get("user_id"));
			params.put("role_id", userInfoMap.get("role_id"));
		}

	}

}
