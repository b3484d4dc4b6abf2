/*
 * Gives every statistics callback an empty default, so a concrete component overrides only the
 * lifecycle, analytics or SDK calls it cares about. It inherits a silent no-op for the rest.
 * ComponentStatisticHandler holds instances of subclasses and forwards calls to them.
 */
package com.components;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Declared abstract so it is only used through a subclass, even though every method shown has a
 * body.
 */
public abstract class ComponentStatistics implements StatisticsInterface {

	public void logToBI(Activity activity, JSONObject params) {
	}

	public void onRegisterToBi(Activity c, JSONObject params) {
	}

	public void onEnterGameToBi(Activity c, JSONObject params) {
	}

	public void onUserLevelChangeToBi(Activity c, JSONObject params) {
	}

	public void payBeginToBi(Activity c, JSONObject params) {
	}

	public void paySuccessToBi(Activity c, JSONObject params) {
	}

	public void onCoinChangedToBi(Activity c, JSONObject params) {
	}

	public void onEventToBi(Activity c, JSONObject params) {
	}
	
	public void checkUpdateToBi(Activity c, JSONObject params) {
	}
	
	public void getServiceToBi(Activity c, JSONObject params){
	}
	
	public void createRoleToBi(Activity c, JSONObject params){
	}

	/**
	 * An override here runs on each resume the handler forwards, in registration order alongside
	 * the other components.
	 */
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void sdkInit(final Activity activity, final JSONObject params) {
	}

	public void logIn(final Activity activity, final JSONObject params) {
	}

	public void logOut(final Activity activity, final JSONObject params) {
	}

	public void checkUpdate(final Activity activity, final JSONObject params) {
	}

	public void pay(final Activity activity, final JSONObject params) {
	}

	public void showGameCenter(final Activity activity, final JSONObject params) {
	}

	/** 检查登录 */
	public void checkLogin(final Activity activity, final JSONObject params) {
	}

	/** 切换账号 */
	public void sdkSwitchAccount(final Activity activity,
			final JSONObject params) {
	}


}
