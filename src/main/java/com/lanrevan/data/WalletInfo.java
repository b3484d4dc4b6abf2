/*
 * Holds wallet settings: a scheme, an extra name, an Android URL, a coin tip value and a
 * card-number length. parseWalletInfo reads the "BlueWallet" JSON object from a MapResult and
 * returns null when that object is absent. Otherwise it copies each key that is present onto a new
 * instance, and missing keys leave null or 0.
 */
package com.lanrevan.data;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.core.pay.MapResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletInfo {
	public String scheme;
	public String extraName;
	public String urlAndroid;
	public int blueCoinsTip;
	public int cardNoLength;
	
	public WalletInfo() {
		
	}
	
	public WalletInfo(String schemeValue, String extraNameValue, String urlAndroidValue, int coinsTip, int cardLength) {
		scheme = schemeValue;
		extraName = extraNameValue;
		urlAndroid = urlAndroidValue;
		blueCoinsTip = coinsTip;
		cardNoLength = cardLength;
	}
	
	/**
	 * make result to WalletInfo
	 * @param result
	 * @return
	 */
	public static WalletInfo parseWalletInfo(MapResult result) {
		WalletInfo walletInfo = null;
		JSONObject product = null;
		try {
			product = (JSONObject) result.getObject("BlueWallet");
			if(product != null) {
				walletInfo = new WalletInfo();
			} else {
				return walletInfo;
			}
			if(product.has("scheme")) {
				walletInfo.scheme = product.getString("scheme");
			}
			if(product.has("")) {
				walletInfo.extraName = product.getString("");
			}
			
			// Reads the key exactly as it is spelled here.
			if(product.has("urlAndrdoid")) {
				walletInfo.urlAndroid = product.getString("urlAndrdoid");
			}
			if(product.has("blueCoinsTip")) {
				walletInfo.blueCoinsTip = product.getInt("blueCoinsTip");
			}
			if(product.has("cardNOLength")) {
				walletInfo.cardNoLength = product.getInt("cardNOLength");
			}
		} catch (PayException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a PayException or JSONException the trace is printed. The instance is returned
		// holding only the fields read before the failure.
		return walletInfo;
	}
	
}
