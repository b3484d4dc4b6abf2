/*
 * Fans app lifecycle, channel setup and analytics ("ToBi") calls out to every registered
 * ComponentStatistics, so callers talk to one StatisticsInterface object instead of each
 * component. Components are kept in a list filled through addComponent, and each forwarding method
 * walks that list in insertion order. The Activity and JSONObject are passed along unchanged. The
 * account, payment and SDK calls (sdkInit, logIn, pay and the like) have empty bodies here, so
 * they reach no component.
 */
package com.components;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Is itself a StatisticsInterface, so it can be used wherever a single statistics target is
 * expected.
 */
public class ComponentStatisticHandler implements StatisticsInterface {
	/**
	 * Registration order is call order, and the list only grows because nothing here removes
	 * entries.
	 */
	private List<ComponentStatistics> components;

	public ComponentStatisticHandler() {
		components = new ArrayList<ComponentStatistics>();
	}

	/**
	 * Duplicates are kept, so an instance added twice receives every forwarded call twice. Adding
	 * from inside a forwarded callback would break the running iteration with a
	 * ConcurrentModificationException.
	 */
	public void addComponent(ComponentStatistics comp) {
		components.add(comp);
	}

	/**
	 * With no components registered the loop does nothing. An exception thrown by one component
	 * stops the loop, so components later in the list miss that call.
	 */
	public void onResume(Activity activity) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onPause(activity);
		}
	}

	/**
	 * The same channel string goes to every component, and no per-component filtering happens
	 * here.
	 */
	public void initChannel(Activity activity, String channel) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.initChannel(activity, channel);
		}
	}

	/**
	 * No body: unlike the BI and lifecycle methods, this call is not passed on to the components.
	 */
	public void sdkInit(Activity activity, JSONObject params) {
	}

	public void showGameCenter(Activity activity, JSONObject params) {
	}

	public void checkLogin(Activity activity, JSONObject params) {
	}

	public void logIn(Activity activity, JSONObject params) {
	}

	/**
	 * params is the same JSONObject instance for every component, so a change one component makes
	 * to it is seen by the ones after it.
	 */
	public void logToBI(Activity activity, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.logToBI(activity, params);
		}
	}

	public void sdkSwitchAccount(Activity activity, JSONObject params) {
	}

	public void logOut(Activity activity, JSONObject params) {
	}

	public void pay(Activity activity, JSONObject params) {
	}

	public void checkUpdate(Activity activity, JSONObject params) {
	}

	public void onRegisterToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onRegisterToBi(c, params);
		}
	}

	public void onEnterGameToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onEnterGameToBi(c, params);
		}
	}

	public void onUserLevelChangeToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onUserLevelChangeToBi(c, params);
		}
	}

	public void payBeginToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.payBeginToBi(c, params);
		}
	}

	public void paySuccessToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.paySuccessToBi(c, params);
		}
	}

	public void onCoinChangedToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onCoinChangedToBi(c, params);
		}
	}

	public void onEventToBi(Activity c, JSONObject params) {
		Iterator<ComponentStatistics> iterator = components.iterator();
		while (iterator.hasNext()) {
			ComponentStatistics entity = iterator.next();
			entity.onEventToBi(c, params);
		}
	}
	
	public void createRoleToBi(Activity c, JSONObject params){
		Iterator<ComponentStatistics> iterator = components.iterator();
		while(iterator.hasNext()){
			ComponentStatistics entity = iterator.next();
			entity.createRoleToBi(c, params);
		}
	}
	
	public void checkUpdateToBi(Activity c, JSONObject params){
		Iterator<ComponentStatistics> iterator = components.iterator();
		while(iterator.hasNext()){
			ComponentStatistics entity = iterator.next();
			entity.checkUpdateToBi(c, params);
		}
	}
	
	/**
	 * Like the other ToBi methods, this is a plain fan-out: nothing is returned and no results are
	 * gathered.
	 */
	public void getServiceToBi(Activity c, JSONObject params){
		Iterator<ComponentStatistics> iterator = components.iterator();
		while(iterator.hasNext()){
			ComponentStatistics entity = iterator.next();
			entity.getServiceToBi(c, params);
		}
	}

}
