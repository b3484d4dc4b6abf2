package com.lanrevan.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lanrevan.base.common.Logger;
import com.lanrevan.base.common.PrefStore;
import com.lanrevan.base.exception.BlueException;
import com.lanrevan.base.http.HttpHelper;
import com.lanrevan.base.util.EncryptUtil;
import com.lanrevan.base.util.ParamUtil;
import com.lanrevan.base.util.simSlot;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.pay.JsonParser;
import com.lanrevan.core.pay.JsonParser.MapResult;
import com.lanrevan.core.pay.PayManager2;
import com.lanrevan.data.BankSupportInfo;
import com.lanrevan.data.ChargeListFactory;
import com.lanrevan.data.DcbInfo;
import com.lanrevan.data.ErrorCodes;
import com.lanrevan.data.ErrorMessages;
import com.lanrevan.data.PriceNode;
import com.lanrevan.data.UrlConfig;
import com.lanrevan.data.WalletInfo;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public abstract class ClientHelper {
	/**
	 * Shared by every call, so it is only used inside the synchronized generateSystemTime, because
	 * SimpleDateFormat is not thread-safe.
	 */
	private static final DateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
	private static HashMap<String, String[]> telcoMap = new HashMap<String, String[]>();
	private static HashMap<String, String> smsUrlMap = new HashMap<String, String>();

	/**
	 * Returns "200" or "404" as strings. On attempts other than 3, failures return "404" without a
	 * report; on attempt 3, most failures go through fallbackInit, which always yields "200".
	 */
	public static String initPay(Context context, String iIMSI, String iIMEI, String iLan, String promationId, String encrypt, int initTimes) {
		String initUrl = UrlConfig.getInitUrl(initTimes, iLan);
		Map<String, Object> params = new HashMap<String, Object>();
		if (iLan != null && iLan.length() > 0) {
			params.put("lan", iLan);
		}
		params.put("productid", Client.getProductId());
		params.put("imsi", iIMSI);
		// The second IMSI and the default slot are only sent when a second IMSI exists and differs
		// from the first.
		if (Client.m_iIMSI2 != null && !iIMSI.equals(Client.m_iIMSI2)) {
			params.put("imsi2", Client.m_iIMSI2);
			params.put("defaultsim", simSlot.defaultSim);
		}
		params.put("imei", iIMEI);
		params.put("promotionId", promationId);
		params.put("v", 100040000);
		params.put("rv", simSlot.getRevision());
		params.put("model", Client.m_Model);
		if(!Client.m_iWifiType.equals("unknow")){
			params.put("networktype", Client.m_iWifiType);
		} 
		String url = null;
		try {
			// The signature covers the query built before "encrypt" is put into params, so the
			// signature never includes itself; adding "encrypt" earlier would change what gets
			// signed.
			url = ParamUtil.buildQuery(params).toString();
			params.put("encrypt", EncryptUtil.encrypt(url + encrypt));
		} catch (BlueException e) {
			String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|Reason:encrypt error";
			simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
			// An encrypt failure returns "404" on every attempt, including attempt 3, so it never
			// reaches fallbackInit.
			return HttpURLConnection.HTTP_NOT_FOUND + "";

		}
		String exception = null;
		try {
			String json;
			try {
				json = HttpHelper.request(context, initUrl, url, params).getBody();
			} catch (BlueException e) {
				e.printStackTrace();
				if (initTimes == 3) {
					String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|Reason:connect error "
							+ e.getCode() + " " + buildGetUrl(initUrl, url, params);
					simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
				}
				return fallbackInit(context, initTimes, iIMSI);
			}
			try {
				MapResult map = JsonParser.parseMap(json);
				try {
					// A "400" or "401" entry in the response rejects init outright, even on
					// attempt 3, and nothing is cached. Both keys are optional, so a response
					// without them is still applied.
					String result400 = map.optString("400");
					if (!TextUtils.isEmpty(result400)) {
						Logger.info("init---" + result400);
						String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|Reason:400";
						simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
						return HttpURLConnection.HTTP_NOT_FOUND + "";
					}
						
					String result401 = map.optString("401");
					if (!TextUtils.isEmpty(result401)) {
						Logger.info("init---" + result401);
						String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|Reason:401";
						simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
						return HttpURLConnection.HTTP_NOT_FOUND + "";
					}
						
				}
				catch(Exception e) {
					//ignore exception
				}
				// The response is applied before it is stored. If applyResponseConfig throws, the
				// JSON is never cached, so fallbackInit cannot later replay a response that failed
				// to apply.
				applyResponseConfig(map);
				PrefStore.init(context, "LanreVan");
				PrefStore.putString("init_json", json);
				PrefStore.commit();
				String success = "PaySdk script init success|num:" + initTimes;
				simSlot.report(context, simSlot.getReportTag(), success, Client.m_iIMSI, 12);
				return HttpURLConnection.HTTP_OK + "";
			} catch (BlueException e) {
				exception = e.getMessage();
			}
		} catch (BlueException e) {
			// building the request url for the connect error report failed
			exception = e.getMessage();
		} catch (Exception e) {
			
			if(initTimes == 3){
				StackTraceElement[] stack = e.getStackTrace();
				StringBuilder errorBuilder = new StringBuilder();
				for (StackTraceElement stackTraceElement : stack) {
					errorBuilder.append(stackTraceElement.toString());
					errorBuilder.append("\n");
				}
				String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|num:" + initTimes + "|Reason:" + errorBuilder.toString();
				simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
			}
			Logger.info("init---" + e.getMessage());
			return fallbackInit(context, initTimes, iIMSI);
		}
		
		// Reached when parsing or applying the response threw BlueException.
		if(initTimes == 3){
			String error = "PaySdk init error|Phone Model:" + Client.m_Model + "|num:" + initTimes + "|Reason:" + exception;
			simSlot.report(context, simSlot.getReportTag(), error, Client.m_iIMSI, 14);
		}
		Logger.info("init---" + exception);
		return fallbackInit(context, initTimes, iIMSI);

	}
	
	// On the last attempt, use the cached init response or the built-in operator defaults.
	private static String fallbackInit(Context context, int initTimes, String iIMSI) {
		if(initTimes == 3) {
			PrefStore.init(context, "LanreVan");
			String json = PrefStore.getString("init_json", "");
			if(TextUtils.isEmpty(json)) {
				applyOperatorByImsiWithSms(iIMSI);
				String success = "PaySdk sdk init success|num:" + initTimes;
				simSlot.report(context, simSlot.getReportTag(), success, Client.m_iIMSI, 12);
				return HttpURLConnection.HTTP_OK + "";
			}
			// If a cached response no longer parses or applies, the built-in table is used
			// instead. Both paths report success with code 12.
			try {
				MapResult map = JsonParser.parseMap(json);
				applyResponseConfig(map);
				String success = "PaySdk shareprefence init success|num:" + initTimes;
				simSlot.report(context, simSlot.getReportTag(), success, Client.m_iIMSI, 12);
				return HttpURLConnection.HTTP_OK + "";
			} catch (BlueException e) {
				e.printStackTrace();
				applyOperatorByImsiWithSms(iIMSI);
				String success = "PaySdk sdk init success|num:" + initTimes;
				simSlot.report(context, simSlot.getReportTag(), success, Client.m_iIMSI, 12);
				return HttpURLConnection.HTTP_OK + "";
			}
		}
		else
			return HttpURLConnection.HTTP_NOT_FOUND + "";
	}

	/**
	 * Keys read with getString or getInt are required, and any failure aborts the rest of the
	 * assignments. The keys chargeList2, telco2, coca and operator2 are optional and wrapped in
	 * their own try blocks.
	 */
	private static void applyResponseConfig(MapResult map) throws BlueException {
		Client.m_hashChargeList1 = PriceNode.getPriceNodeList(map, "chargeList");
		try {
			Client.m_hashChargeList2 = PriceNode.getPriceNodeList(map, "chargeList2");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// The first charge list and the first telco name are the active defaults. A failed
		// chargeList2 or telco2 read leaves the previous value in place.
		Client.m_hashChargeList = Client.m_hashChargeList1;
		Client.m_hashTRFPriceList = map.getMap("tariffList", "id", "price");
		simSlot.loadConfig(map);
		Client.m_DcbInfo = DcbInfo.parse(map);
		Client.m_BankChargeInfo = BankSupportInfo.parseBankInfo(map);
		Client.m_uploadErrorCode = simSlot.parseUploadErrorCodes(map);
		Client.setMsNum(map.optString("msisdn"));
		// A missing cfmFlag defaults to 1, so the second dialog stays on. A missing dtac3GMode
		// defaults to 0, which leaves it off.
		BlueManager.g_bIsShowSecondDialog = simSlot.parseInt(map.optString("cfmFlag"), 1) > 0;
		BlueManager.apiUrl = map.getString("apiUrl");
		BlueManager.statUrl = map.getString("statUrl");
		BlueManager.queryTransUrl = map.getString("queryUrl");
		BlueManager.smsUrl = map.getString("smsUrl");
		BlueManager.spliteFlag = map.optString("delimiter");
		Client.CONTRY_CODE = map.getInt("CountryCode");
		PayManager2.enabled = simSlot.parseInt(map.optString("dtac3GMode"), 0) > 0;
		Client.telcoName1 = map.getString("telco");
		try {
			Client.telcoName2 = map.getString("telco2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Client.telcoName = Client.telcoName1;
		Client.m_BlueWallet = WalletInfo.parseWalletInfo(map);
		BlueManager.apiUrlMap = map.getMap("apiUrls", "country", "url");
		BlueManager.userCentreUrl = map.getString("userCentreUrl");
		int mask = 0;
		try {
			mask = map.getInt("coca");
		}
		catch(Exception e) {
			
		}
		Client.coca = mask;
		// Only a coca value of exactly 999 enables debug logging. A missing or unparsable value
		// leaves mask at 0 and disables it.
		if(mask == 999)
			Logger.enableDebug();
		else
			Logger.disableDebug();
		
		// Operator ids are taken from the response only while still 0, so an id already set on the
		// client is kept.
		if (Client.m_iOperatorId1 == 0)
			Client.m_iOperatorId1 = simSlot.parseInt(map.optString("operator"), 0);
		try {
			if (Client.m_iOperatorId2 == 0)
				Client.m_iOperatorId2 = simSlot.parseInt(map.optString("operator2"), 0);
		} catch (Exception e) {
		}
		Client.m_iOperatorId = Client.m_iOperatorId1;
		simSlot.simSlot = simSlot.defaultSim;
		// With defaultSim being 0 or 1, this picks the other slot, for example 0 gives 1.
		simSlot.otherSimSlot = 1 - simSlot.defaultSim;
		Client.m_closedList = simSlot.parseClosedList(map);
	}
	
	/**
	 * Keyed by the first five IMSI digits. Each value holds the country tag, which must match the
	 * keys in apiUrlMap and smsUrlMap, followed by the telco name. The table is cleared first, so
	 * repeated calls do not accumulate entries.
	 */
	private static void initTelcoTable() {
		telcoMap.clear();
		telcoMap.put("52005", new String[] { "TH", "dtac" });
		telcoMap.put("52018", new String[] { "TH", "dtac" });
		telcoMap.put("52001", new String[] { "TH", "ais" });
		telcoMap.put("52003", new String[] { "TH", "ais" });
		telcoMap.put("52023", new String[] { "TH", "ais" });
		telcoMap.put("52004", new String[] { "TH", "true" });
		telcoMap.put("52025", new String[] { "TH", "true" });
		telcoMap.put("52099", new String[] { "TH", "true" });
		telcoMap.put("52000", new String[] { "TH", "true" });
		telcoMap.put("52002", new String[] { "TH", "true" });

		telcoMap.put("46000", new String[] { "CN", "chinamobile" });
		telcoMap.put("46001", new String[] { "CN", "chinamobile" });
		telcoMap.put("46002", new String[] { "CN", "chinamobile" });
		telcoMap.put("46003", new String[] { "CN", "chinatelecom" });
		telcoMap.put("46004", new String[] { "CN", "chinatelecom" });
		telcoMap.put("46005", new String[] { "CN", "chinatelecom" });
		telcoMap.put("46006", new String[] { "CN", "chinaunicom" });
		telcoMap.put("46007", new String[] { "CN", "chinamobile" });
		telcoMap.put("46009", new String[] { "CN", "chinaunicom" });
		telcoMap.put("46011", new String[] { "CN", "chinatelecom" });
		telcoMap.put("46020", new String[] { "CN", "chinamobile" });
		telcoMap.put("45412", new String[] { "CN", "chinamobile" });

		telcoMap.put("51001", new String[] { "ID", "indosat" });
		telcoMap.put("51003", new String[] { "ID", "indosat" });
		telcoMap.put("51021", new String[] { "ID", "indosat" });
		telcoMap.put("51007", new String[] { "ID", "telkomsel" });
		telcoMap.put("51010", new String[] { "ID", "telkomsel" });
		telcoMap.put("51020", new String[] { "ID", "telkomsel" });
		telcoMap.put("51020", new String[] { "ID", "telkomsel" });
		telcoMap.put("51008", new String[] { "ID", "xl" });
		telcoMap.put("51011", new String[] { "ID", "xl" });
		telcoMap.put("51009", new String[] { "ID", "smartfren" });
		telcoMap.put("51028", new String[] { "ID", "smartfren" });
		telcoMap.put("51089", new String[] { "ID", "hutchison" });
		telcoMap.put("45404", new String[] { "ID", "hutchison" });

		telcoMap.put("45201", new String[] { "VN", "mobifone" });
		telcoMap.put("45202", new String[] { "VN", "vinaphone" });
		telcoMap.put("45204", new String[] { "VN", "viettel" });
		telcoMap.put("45206", new String[] { "VN", "viettel" });
		telcoMap.put("45208", new String[] { "VN", "viettel" });
		telcoMap.put("45205", new String[] { "VN", "vietnammobile" });
		telcoMap.put("45207", new String[] { "VN", "gmobile" });

		telcoMap.put("41006", new String[] { "PAK", "telenor" });
	}

	private static void initApiUrls() {
		// This replaces the whole map, discarding any apiUrls map previously loaded from a server
		// response.
		BlueManager.apiUrlMap = new HashMap<String, String>();
		BlueManager.apiUrlMap.put("TH", "http://203.0.113.1");
		BlueManager.apiUrlMap.put("CN", "http://203.0.113.2:8160");
		BlueManager.apiUrlMap.put("VN", "http://203.0.113.3:8160");
		BlueManager.apiUrlMap.put("ID", "http://203.0.113.4:8160");
		BlueManager.apiUrlMap.put("PAK", "http://203.0.113.5");
		
		smsUrlMap.clear();
		smsUrlMap.put("CN", "http://203.0.113.2:8160");
		smsUrlMap.put("TH", "http://thapi.example");
		smsUrlMap.put("VN", "http://203.0.113.3:8160");
		smsUrlMap.put("ID", "http://203.0.113.4:8160");
		smsUrlMap.put("PAK", "http://203.0.113.5");
	}

	/**
	 * iIMSI must be non-null and at least five characters long, or substring throws.
	 */
	private static void applyOperatorByImsi(String iIMSI) {
		initTelcoTable();
		// An unknown prefix leaves countryCode as "CN", so the API and SMS URLs still resolve to
		// that entry even though the operator is 0.
		String countryCode = "CN";
		if (!telcoMap.containsKey(iIMSI.substring(0, 5))) {
			Client.m_iOperatorId = 0;
			Client.CONTRY_CODE = 0;
			Client.telcoName = "";
			Client.m_hashChargeList = new HashMap<>();
			Client.m_BankChargeInfo = new BankSupportInfo();
			Client.m_DcbInfo = new DcbInfo();
		} else {
			String[] telcoData = telcoMap.get(iIMSI.substring(0, 5));
			countryCode = telcoData[0];
			Client.telcoName = telcoData[1];
			// Set before the branch. Telco names that exist in the table but have no branch here
			// reset it to an empty DcbInfo and operator 0, keeping the table's country tag.
			Client.m_DcbInfo = new DcbInfo(1);
			if (Client.telcoName.equals("true")) {
				Client.m_iOperatorId = 1;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getTrueCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4192007");
			} else if (Client.telcoName.equals("ais")) {
				Client.m_iOperatorId = 2;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getAisCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4192034");
			} else if (Client.telcoName.equals("dtac")) {
				Client.m_iOperatorId = 3;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getDtacCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4078005");
			} else if (Client.telcoName.equals("chinamobile")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "10000000000");
			} else if (Client.telcoName.equals("chinaunicom")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "10000000000");
			} else if (Client.telcoName.equals("chinatelecom")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_BankChargeInfo = new BankSupportInfo(true, "10000000000");
			} else {
				Client.m_iOperatorId = 0;
				Client.CONTRY_CODE = 0;
				Client.m_hashChargeList = new HashMap<>();
				Client.m_DcbInfo = new DcbInfo();
				Client.m_BankChargeInfo = new BankSupportInfo();
			}
		}
		initApiUrls();
		BlueManager.apiUrl = BlueManager.apiUrlMap.get(countryCode);
		BlueManager.smsUrl = smsUrlMap.get(countryCode);
		BlueManager.spliteFlag = "@";
		Client.m_BlueWallet = new WalletInfo("walletapp://open.businessAppView.api?appid=sdk&type=coins&do=buy",
				"https://apps.example/app/wallet-topup-game/id0000000000?mt=8",
				"https://store.example/store/apps/details?id=com.example.wallet", 1, 16);

		// Double-brace initialisation creates an anonymous ArrayList subclass. The UID is declared
		// because ArrayList is Serializable.
		Client.m_uploadErrorCode = new ArrayList<Integer>() {
			private static final long serialVersionUID = 1L;

			{
				add(Integer.valueOf(400));
				add(Integer.valueOf(401));
				add(Integer.valueOf(403));
				add(Integer.valueOf(405));
				add(Integer.valueOf(501));
				add(Integer.valueOf(603));
			};
		};
		Client.m_closedList = new HashMap<>();
	}

	/**
	 * This is the fallback-init variant. Unlike applyOperatorByImsi it also resets the SIM slot,
	 * sets userCentreUrl and covers more telcos. The same precondition applies: iIMSI must be
	 * non-null and at least five characters long.
	 */
	private static void applyOperatorByImsiWithSms(String iIMSI) {
		initTelcoTable();
		String countryCode = "CN";
		if (!telcoMap.containsKey(iIMSI.substring(0, 5))) {
			Client.m_iOperatorId = 0;
			Client.CONTRY_CODE = 0;
			Client.telcoName = "";
			BlueManager.spliteFlag = "@";
			Client.m_hashChargeList = new HashMap<>();
			Client.m_BankChargeInfo = new BankSupportInfo();
			Client.m_DcbInfo = new DcbInfo();
		} else {
			String[] telcoData = telcoMap.get(iIMSI.substring(0, 5));
			countryCode = telcoData[0];
			Client.telcoName = telcoData[1];
			BlueManager.spliteFlag = "@";
			simSlot.resetSimSlot();
			// This one map is shared by every DcbInfo built below.
			HashMap<String, String> closeList = new HashMap<String, String>();
			closeList.put("xl", "xxxx");
			closeList.put("indosat", "BELI xxx");
			closeList.put("hutchison", "BUY xxxx");
			if (Client.telcoName.equals("true")) {
				Client.m_iOperatorId = 1;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getTrueChargesWithSms();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4192007");
			} else if (Client.telcoName.equals("ais")) {
				Client.m_iOperatorId = 2;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getAisChargesWithSms();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4192034");
			} else if (Client.telcoName.equals("dtac")) {
				Client.m_iOperatorId = 3;
				Client.CONTRY_CODE = 66;
				Client.m_hashChargeList = ChargeListFactory.getDtacChargesWithSms();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "4078005");
			} else if (Client.telcoName.equals("chinamobile")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", true, 25, 5500, 4500, "http://vn.webpay.example/bank/index.php", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("chinaunicom")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", true, 25, 5500, 4500, "http://vn.webpay.example/bank/index.php", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("chinatelecom")) {
				Client.m_iOperatorId = 9;
				Client.CONTRY_CODE = 86;
				Client.m_hashChargeList = ChargeListFactory.getChinaCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", true, 25, 5500, 4500, "http://vn.webpay.example/bank/index.php", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("telkomsel")) {
				Client.m_iOperatorId = 6;
				Client.CONTRY_CODE = 62;
				Client.m_hashChargeList = ChargeListFactory.getTelkomselCharges();
				Client.m_DcbInfo = new DcbInfo(1, "080000000000", new String[0], "", "", 1, 0, 0, closeList);
				Client.m_BankChargeInfo = new BankSupportInfo(false, "0000000", true, 25, 5500, 4500, "", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("indosat")) {
				Client.m_iOperatorId = 27;
				Client.CONTRY_CODE = 62;
				Client.m_hashChargeList = ChargeListFactory.getIndosatCharges();
				Client.m_DcbInfo = new DcbInfo(6, "080000000000", new String[] { "Ketik_BELI_anda" }, "99231", "8", 1, 0, 0, closeList);
				Client.m_BankChargeInfo = new BankSupportInfo(false, "0000000", true, 25, 5500, 4500, "", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("xl")) {
				Client.m_iOperatorId = 27;
				Client.CONTRY_CODE = 62;
				Client.m_hashChargeList = ChargeListFactory.getIndosatCharges();
				Client.m_DcbInfo = new DcbInfo(6, "080000000000", new String[] { "Kamu_menyelesaikan_ CS:" }, "99888", "4", 1, 0, 0, closeList);
				Client.m_BankChargeInfo = new BankSupportInfo(false, "0000000", true, 25, 5500, 4500, "", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("hutchison")) {
				Client.m_iOperatorId = 27;
				Client.CONTRY_CODE = 62;
				Client.m_hashChargeList = ChargeListFactory.getIndosatCharges();
				Client.m_DcbInfo = new DcbInfo(6, "080000000000", new String[] { "Kamu_BUY_. CS:" }, "96333", "8", 1, 0, 0, closeList);
				Client.m_BankChargeInfo = new BankSupportInfo(false, "0000000", true, 25, 5500, 4500, "", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("smartfren")) {
				Client.m_iOperatorId = 16;
				Client.CONTRY_CODE = 62;
				Client.m_hashChargeList = ChargeListFactory.getSmartfrenCharges();
				Client.m_DcbInfo = new DcbInfo(4, "080000000000", new String[0], "", "", 1, 0, 0, closeList);
				Client.m_BankChargeInfo = new BankSupportInfo(false, "0000000", true, 25, 5500, 4500, "", "http://in.webpay.example/bank/index.php");
			} else if (Client.telcoName.equals("mobifone")) {
				Client.m_iOperatorId = 13;
				Client.CONTRY_CODE = 84;
				Client.m_hashChargeList = ChargeListFactory.getMobifoneCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", false, 0, 0, 0, "http://vn.webpay.example/bank/index.php", "");
				// These three branches override the "@" delimiter set above with "/".
				BlueManager.spliteFlag = "/";
			} else if (Client.telcoName.equals("vinaphone")) {
				Client.m_iOperatorId = 14;
				Client.CONTRY_CODE = 84;
				Client.m_hashChargeList = ChargeListFactory.getVinaphoneCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", false, 0, 0, 0, "http://vn.webpay.example/bank/index.php", "");
				BlueManager.spliteFlag = "/";
			} else if (Client.telcoName.equals("viettel")) {
				Client.m_iOperatorId = 12;
				Client.CONTRY_CODE = 84;
				Client.m_hashChargeList = ChargeListFactory.getViettelCharges();
				Client.m_DcbInfo = new DcbInfo(1);
				Client.m_BankChargeInfo = new BankSupportInfo(true, "0000000", false, 0, 0, 0, "http://vn.webpay.example/bank/index.php", "");
				BlueManager.spliteFlag = "/";
			} else {
				Client.m_iOperatorId = 0;
				Client.CONTRY_CODE = 0;
				Client.m_hashChargeList = new HashMap<>();
				Client.m_DcbInfo = new DcbInfo();
				Client.m_BankChargeInfo = new BankSupportInfo();
			}
		}
		initApiUrls();
		BlueManager.apiUrl = BlueManager.apiUrlMap.get(countryCode);
		BlueManager.smsUrl = smsUrlMap.get(countryCode);
		BlueManager.userCentreUrl = "http://203.0.113.6:8085";
		Client.m_BlueWallet = new WalletInfo("walletapp://open.businessAppView.api?appid=sdk&type=coins&do=buy",
				"https://apps.example/app/wallet-topup-game/id0000000000?mt=8",
				"https://store.example/store/apps/details?id=com.example.wallet", 1, 16);
		Client.m_uploadErrorCode = new ArrayList<Integer>() {
			private static final long serialVersionUID = 1L;

			{
				add(Integer.valueOf(400));
				add(Integer.valueOf(401));
				add(Integer.valueOf(403));
				add(Integer.valueOf(405));
				add(Integer.valueOf(501));
				add(Integer.valueOf(603));
			};
		};
		Client.m_closedList = new HashMap<>();
	}

	/**
	 * Builds the GET form only for error reports. A missing "encrypt" entry is appended as the
	 * text "null".
	 */
	private static String buildGetUrl(String path, String query, Map<String, Object> urlParams) throws BlueException {
		StringBuilder sb = new StringBuilder(path);
		sb.append("?");
		sb.append(query);
		if (urlParams != null) {
			try {
				sb.append("&");
				sb.append("encrypt=");
				Object encrypt = urlParams.get("encrypt");
				sb.append(encrypt);

			} catch (Exception e) {
				Logger.error("Http get ERROR! getUrl 1 " + ErrorMessages.get((byte) 11, new Object[] { e.getMessage() }));
				throw new BlueException(e, ErrorCodes.GET_URL_FAILED, ErrorMessages.get((byte) 11), new Object[] { e.getMessage() });
			}
		}
		return sb.toString();
	}

	/**
	 * The id is up to the first four characters of the encrypt key, then a 14-digit timestamp,
	 * then two random letters. With a six-character key that is 4 + 14 + 2 = 20 characters. Within
	 * one second, uniqueness rests on the letters: 52 × 52 = 2704 combinations.
	 */
	public static synchronized String generateTid() {
		SimpleDateFormat sdf = null;
		StringBuffer buffer = new StringBuffer();
		try {
			sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String tid = sdf.format(new Date());
			Logger.info("generate tid:" + tid);
			if (Client.getEncrypt().length() > 4)
				buffer.append(Client.getEncrypt().subSequence(0, 4)).append(tid);
			else
				buffer.append(Client.getEncrypt()).append(tid);
			return appendRandomSuffix(buffer.toString());
		} catch (Exception e) {
			// Any failure returns a fixed twelve-zero id, so ids from this path are not unique.
			return "000000000000";
		}
	}

	public static synchronized int generateSystemTime() {
		try {
			// The result is the 10-digit yyyyMMddHH value parsed as an int. Once that value
			// exceeds 2147483647, parsing throws and 0 is returned.
			return Integer.valueOf(hourFormat.format(new Date())).intValue();
		} catch (Exception e) {
		}
		return 0;
	}

	private static String appendRandomSuffix(String orgStr) {
		String str = orgStr;
		Random r = new Random();
		for (int i = 0; i < 2; i++) {
			str = str + randomLetter(r);
		}
		return str;
	}

	// Random letter from A-Z or a-z.
	private static char randomLetter(Random r) {
		// 65 and 97 are 'A' and 'a'. The coin flip comes first, so each of the 52 letters has
		// probability 1/52.
		return (char) (r.nextInt(2) == 0 ? r.nextInt(26) + 65 : r.nextInt(26) + 97);
	}
	
	/**
	 * Always returns an empty string; action is not read.
	 */
	public static String getPreContent(int action) {
		return "";
	}
	
	public static int timeDelayed() {
		return 5000;
	}
	
	public static String getExploreContent() {
		StringBuilder sb = new StringBuilder();
		// Layout is "50", then the operator id padded to 3, the IMSI padded to 15 and the IMEI
		// padded to 15. Operator 9 becomes "009", and full-length values give 2 + 3 + 15 + 15 = 35
		// characters. An empty IMSI or IMEI makes padLeft return null, which appends as "null".
		sb.append("50").append(padLeft(String.valueOf(Client.m_iOperatorId), 3)).append(padLeft(Client.m_iIMSI, 15)).append(padLeft(Client.m_iIMEI, 15));
		return sb.toString();
	}
	
	// Pads the value with leading zeros up to totalLen; null for an empty value or zero length.
	private static String padLeft(String str, int totalLen) {
		if (totalLen != 0 && !TextUtils.isEmpty(str)) {
			StringBuilder sb = new StringBuilder();
			// A value longer than totalLen gets no padding and is not truncated. For example,
			// padLeft("27", 3) gives "027", while padLeft("1234", 3) stays "1234".
			int sufLen = totalLen - str.length();
			for (int i = 0; i < sufLen; i++) {
				sb.append(0);
			}
			sb.append(str);
			return sb.toString().trim();
		} else {
			return null;
		}
	}


}
