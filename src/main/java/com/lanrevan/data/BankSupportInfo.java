/*
 * Holds the bank-payment settings taken from a server result: the bank-charge switch, the SMS
 * center, the offline-payment switch and operator, two extra integer codes and two URLs.
 * parseBankInfo takes the "bankInfo" JSON object from a MapResult and copies each key that is
 * present onto a new instance. Keys that are absent leave their fields at the field defaults.
 */
package com.lanrevan.data;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.base.log.Logger2;
import com.lanrevan.core.pay.MapResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BankSupportInfo {
	public boolean bankSupport;
	public String smsCenter;			//网银充值的短代，及短信上行号码
	public boolean payByOfflineSupport;			
	/**
	 * Starts at 25. Only the parser (when it finds an offline-support entry) or the full
	 * constructor changes it, so the no-argument and two-argument constructors keep 25.
	 */
	public int offlineOperator = 25;
	public int extraCodeA;
	public int extraCodeB;
	public String vtcBankUrl;
	public String inBankUrl;

	public BankSupportInfo() {
		
	}
	
	public BankSupportInfo(boolean bankSupportLocal, String smsCenterLocal) {
		bankSupport = bankSupportLocal;
		smsCenter = smsCenterLocal;
	}
	
	public BankSupportInfo(boolean bankSupportLocal, String smsCenterLocal, boolean payByOfflineSupportLocal, int payOfflineOperator, int extraCodeALocal, int extraCodeBLocal, String url, String inBankUrlVN) {
		bankSupport = bankSupportLocal;
		smsCenter = smsCenterLocal;
		payByOfflineSupport = payByOfflineSupportLocal;
		offlineOperator = payOfflineOperator;
		extraCodeA = extraCodeALocal;
		extraCodeB = extraCodeBLocal;
		vtcBankUrl = url;
		inBankUrl = inBankUrlVN;
	}
	
	/**
	 * make result to BankSupportInfo
	 * @param mapResult
	 * @return
	 */
	public static BankSupportInfo parseBankInfo(MapResult mapResult) {
		BankSupportInfo bankSupportInfo = null;
		JSONObject product = null;
		try {
			product = (JSONObject) mapResult.getObject("bankInfo");
			Logger2.log("BankSupportInfo: " + product.toString());
			if(product != null) {
				bankSupportInfo = new BankSupportInfo();
			}
			// Any positive value counts as supported, so 2 gives true, while 0 or a negative value
			// leaves bankSupport false.
			if(product.has("IsBankSupport") && 0 < product.getInt("IsBankSupport")) {
				bankSupportInfo.bankSupport = true;
			}
			
			if(product.has("SmsCenter")) {
				bankSupportInfo.smsCenter = product.getString("SmsCenter");
			}
			
			if(product.has("IsPayByOfflineSupport")) {
				int isOfflineSupport = product.getInt("IsPayByOfflineSupport");
				// OfflineOperator is read whenever IsPayByOfflineSupport is present, even when
				// that value is 0. The operator can therefore change while payByOfflineSupport
				// stays false.
				bankSupportInfo.offlineOperator = product.getInt("OfflineOperator");
				if(0 < isOfflineSupport) {
					bankSupportInfo.payByOfflineSupport = true;
				}
			}
			
			if(product.has("")) {
				bankSupportInfo.extraCodeA = product.getInt("");
			}
			
			if(product.has("")) {
				bankSupportInfo.extraCodeB = product.getInt("");
			}
			
			if(product.has("VtcBankUrl")) {
				bankSupportInfo.vtcBankUrl = product.getString("VtcBankUrl");
			}
			
			if(product.has("inBankUrl")) {
				bankSupportInfo.inBankUrl = product.getString("inBankUrl");
			}
			
		} catch (PayException e) {       
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a PayException or JSONException the trace is printed and the instance built so far
		// is returned. Fields after the failing key keep their defaults.
		return bankSupportInfo;
	}
	
}
