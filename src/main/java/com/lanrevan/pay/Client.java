/*
 * Keeps the process-wide payment client state in static fields and runs its initialization. init
 * checks its arguments, records device and language details, loads the ref configuration through
 * loadRefFile (which returns at once when setRefInfo already supplied it), reads IMSI and IMEI,
 * then hands off to initClientData. initClientData calls ClientHelper.initPay on a background
 * thread and reports the outcome to the BlueInitCallback on the UI thread. init returns true as
 * soon as that thread is started, so callers must wait for the callback, or for isInitialized,
 * before paying. exit clears the cached tables and ref data so a later init loads them again.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;

import com.lanrevan.base.common.DeviceIdProvider;
import com.lanrevan.base.common.Logger2;
import com.lanrevan.base.util.DeviceInfo;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.AssetConfig;
import com.lanrevan.data.BankSupportInfo;
import com.lanrevan.data.Config;
import com.lanrevan.data.DcbInfo;
import com.lanrevan.data.PriceNode;
import com.lanrevan.data.WalletInfo;
import com.lanrevan.interfaceClass.BlueInitCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class Client {
	/**
	 * Result code passed to the pay result callback when the user cancels; BankActivity sends it
	 * with the cancelled Billing.
	 */
	public static final int C_USER_CANCEL = 603;
	/**
	 * 手机型号
	 */
	public static String m_Model;

	/**
	 * IMSI used for requests; init copies it from m_iIMSI1 and replaces a missing or too short
	 * value with a fixed default.
	 */
	public static String m_iIMSI;
	/**
	 * IMSI as read from the device during init, before the default is applied.
	 */
	public static String m_iIMSI1;

	public static String m_iIMSI2;
	/**
	 * IMEI
	 */
	public static String m_iIMEI;
	/**
	 * 运营商编号
	 */
	public static int m_iOperatorId = 0;
	public static int m_iOperatorId1 = 0;
	public static int m_iOperatorId2 = 0;
	public static int CONTRY_CODE = 0;
	/**
	 * Set through setMsNum and read through phoneNum; empty until set.
	 */
	private static String phoneNumber = "";
	public static String dayLimit = "";
	/**
	 * Device id from DeviceIdProvider, filled at the start of init and returned by getUid.
	 */
	private static String uid;

	/**
	 * 手机的语言
	 */
	public static String lan;

	public static List<Integer> m_uploadErrorCode;

	public static HashMap<String, PriceNode> m_hashChargeList = null;
	public static HashMap<String, PriceNode> m_hashChargeList1 = null;
	public static HashMap<String, PriceNode> m_hashChargeList2 = null;
	public static String telcoName = null;
	public static String telcoName1 = null;
	public static String telcoName2 = null;
	// 价格列表集合
	public static List<Integer> m_hashPriceList = null;
	// 产品名称列表
	public static LinkedHashMap<String, String> m_hashProductList = null;

	public static HashMap<String, String> m_closedList;

	public static HashMap<String, String> m_hashTRFPriceList = null;

	public static WalletInfo m_BlueWallet = null;

	/**
	 * Bank payment settings; BankActivity reads vtcBankUrl or inBankUrl from it to build the bank
	 * page address, so it has to be filled before that screen opens.
	 */
	public static BankSupportInfo m_BankChargeInfo = null;

	/**
	 * Product names without the TAG entry, built from m_hashProductList by loadRefFile and by the
	 * deprecated setRefInfo.
	 */
	public static String[] productNameList = null;// 产品名列表

	/**
	 * Parsed ref configuration supplying product id, promotion id, language and the encrypted key;
	 * the getters below fall back to defaults while it is null.
	 */
	private static AssetConfig refInfo = null;

	/**
	 * When true, loadRefFile returns at once; only setRefInfo sets it and only exit clears it.
	 */
	private static boolean refInfoSet = false;

	/**
	 * Key decrypted from the ref configuration and passed to each initPay attempt; a null result
	 * makes loadRefFile fail.
	 */
	private static String encryptKey = "";

	/**
	 * Set on the background init thread after a successful initPay and read from other threads
	 * through isInitialized, hence volatile.
	 */
	private static volatile boolean initialized = false;

	public static DcbInfo m_DcbInfo = null;

	public static int coca = 0;
	
	public static String scheme;

	/**
	 * Log tag, and also the m_hashProductList key whose value names the default product.
	 */
	public static final String TAG = "LanreVan";

	public static boolean IS_DEBUG = false;
	public static String ApplicationName;

	/**
	 * Network type from DeviceInfo, set during init; holds this default until then.
	 */
	public static String m_iWifiType = "unknow";

	public static boolean init(final Activity activity,
			final BlueInitCallback callback) {

		// Both arguments are required: the failure is reported with code 14 and then thrown rather
		// than passed to the callback, since the callback itself may be the missing one.
		if (activity == null || callback == null) {
			DeviceInfo.reportError(activity, DeviceInfo.getReportTarget(),
					"LanreVan init error|Reason:Activit or callback is null",
					m_iIMSI, 14);
			throw new IllegalArgumentException("Activit" + " or "
					+ "callback can not be null");
		}

		Logger2.info("||---- LanreVan init() ---- Start ----||");

		lan = DeviceInfo.getLanguage(activity);

		Logger2.info(lan);

		try {

			uid = DeviceIdProvider.getUid(activity);
			m_Model = android.os.Build.MODEL;
			ApplicationName = DeviceInfo.getApplicationName(activity);

			IS_DEBUG = DeviceInfo.isDebug();

			// A missing READ_PHONE_STATE permission is only logged and reported; init carries on
			// regardless.
			if (!DeviceInfo.hasPermission(activity,
					android.Manifest.permission.READ_PHONE_STATE)) {
				Log.e(TAG,
						"READ_PHONE_STATE have not granted,Please authorize read phone state permission and try again.");

				final String error = "LanreVan init error|Phone Model:"
						+ m_Model + "|Reason:READ_PHONE_STATE have not granted";
				DeviceInfo.reportError(activity, DeviceInfo.getReportTarget(), error, "", 14);
			}

			// Loads BlueManager's saved settings; initClientData writes statUrl and apiUrl back
			// through saveConfig after a successful initPay.
			BlueManager.loadConfig(activity);

			// support dual sim . read ref file
			if (!loadRefFile(activity, "LanreVan.ref")) {
				DeviceInfo.showMessage(activity, "Have no LanreVan.ref or ref file configure error");
				Logger2.info("||---- LanreVan init() --Error-- End ----||");
				if (callback != null)
					callback.initComplete(LoginResult.LOGIN_FAIL, "miss file LanreVan.ref");
				// Without ref data there is no promotion id or key for initPay, so init stops here
				// and reports failure through the callback before returning false.
				return false;
			}

			m_iIMSI1 = DeviceInfo.getImsi((Context) activity);
			m_iIMSI = m_iIMSI1;

			m_iIMEI = DeviceInfo.getImei(activity);

			Logger2.info("imsi:" + m_iIMSI + "  imei:" + m_iIMEI);

			// 没有检测到运营商 , 给一个默认的
			if (m_iIMSI == null || m_iIMSI.trim().length() < 5) {

				// Example: a null IMSI or "1234" (4 characters after trimming) is replaced by this
				// default, so later requests always carry some value.
				m_iIMSI = "0000000000";
			}

			// The operator id is reset to 0 on every init.
			m_iOperatorId = 0;

			m_iWifiType = DeviceInfo.getNetworkType((Context) activity);

			Logger2.info("productId=" + refInfo.getProductId() + ", promotionId="
					+ refInfo.getPromotionId() + "operatorId=" + m_iOperatorId
					+ "IMSI= " + m_iIMSI);

			Logger2.info(" start ------ get the operator and other paramter! ----||");

			// Starts the network handshake asynchronously; init returns true below before it
			// finishes, and the real result arrives through callback.initComplete.
			initClientData(activity, callback);

			Logger2.info(" End ------ get the operator and other paramter! ----||");

			Logger2.info("||---- LanreVan init() ---- End ----||");
			return true;
		} catch (final Exception e) {
			// Cleared so isInitialized reports false after a failed init.
			initialized = false;

			// Every stack frame is joined with newlines so the reported error carries the whole
			// trace, not just the message.
			final StackTraceElement[] stackTrace = e.getStackTrace();
			final StringBuilder trace = new StringBuilder();
			for (final StackTraceElement frame : stackTrace) {
				trace.append(frame.toString());
				trace.append("\n");
			}

			final String error = "LanreVan init error|Phone Model:" + m_Model
					+ "|Reason:" + trace.toString();
			DeviceInfo.reportError(activity, DeviceInfo.getReportTarget(), error, m_iIMSI, 14);

			// first send error info server,then send status info ;
			if (callback != null)
				callback.initComplete(LoginResult.LOGIN_FAIL, "init()---"
						+ e.getMessage());
			Logger2.info("||---- LanreVan init() ---- End ----||");
			return false;
		}
	}

	/**
	 * Reads the named ref asset into refInfo and decrypts its key; returns false on a parse, read
	 * or other error or a null key, otherwise refreshes productNameList from m_hashProductList and
	 * returns true.
	 */
	private static boolean loadRefFile(final Activity context,
			final String fileName) {
		if (refInfoSet) {
			return true;
		}

		int nameIndex = 0;

		if (m_hashProductList == null)
			m_hashProductList = new LinkedHashMap<String, String>();

		try {
			if (refInfo == null) {
				// An existing refInfo is reused, so the asset is parsed again only after exit has
				// cleared it.
				refInfo = new AssetConfig(context, fileName);
			}
			encryptKey = DeviceInfo.decrypt(refInfo.getEncKey(),
					"ENCRYPT_KEY_PLACEHOLDER");

		} catch (final XmlPullParserException ex) {
			Logger2.error("Ill-formatted " + fileName + " file");
			return false;
		} catch (final IOException ex) {
			Logger2.error("Unable to read " + fileName + " file");
			return false;
		} catch (final Exception ex) {
			Logger2.error(ex.toString());
			return false;
		}

		if (encryptKey == null) {
			return false;

		}

		// A map with one entry yields no names. The array is sized one short of the map to leave
		// out the TAG entry, and is allocated only when still null.
		if (m_hashProductList.size() > 1) {
			if (productNameList == null)
				productNameList = new String[m_hashProductList.size() - 1];

			for (final Object key : m_hashProductList.keySet()) {
				if (!(key.equals(TAG))) {
					productNameList[nameIndex++] = key.toString();
				}
			}
		}

		return true;
	}

	/**
	 * Supplies ref data in code instead of the asset and builds the product tables from nodeList;
	 * afterwards loadRefFile returns at once. An existing refInfo is kept, so refId, productId and
	 * promotionId have no effect when one is already set.
	 */
	@Deprecated
	public static void setRefInfo(final String refId, final String encKey,
			final int productId, final String promotionId,
			final ArrayList<PriceNode> nodeList) {
		if (refInfo == null) {
			refInfo = new AssetConfig(refId.trim(), productId, promotionId);
		}
		encryptKey = DeviceInfo.decrypt(encKey, "ENCRYPT_KEY_PLACEHOLDER");

		if (m_hashProductList == null)
			m_hashProductList = new LinkedHashMap<String, String>();

		// Each node maps its tip key to its price; the first default node seen is also stored as
		// the value of TAG. Example: nodes A (default) then B give, in insertion order, A, TAG
		// holding A, then B.
		for (int i = 0; i < nodeList.size(); i++) {
			final PriceNode node = nodeList.get(i);

			m_hashProductList.put(node.getPriceTipKey(), node.getPrice());

			if (node.isDefault() && m_hashProductList.get(TAG) == null) {
				m_hashProductList.put(TAG, node.getPriceTipKey());
			}
		}

		int nameIndex = 0;

		if (m_hashProductList.size() > 1) {
			// TAG is left out of the names: in the example above the map holds 3 entries and the
			// array becomes ["A", "B"].
			Client.productNameList = new String[m_hashProductList.containsKey(TAG)
					? m_hashProductList.size() - 1 : m_hashProductList.size()];

			for (final Object key : m_hashProductList.keySet()) {
				if (!(key.equals(TAG))) {
					Client.productNameList[nameIndex++] = key.toString();
				}
			}
		}

		refInfoSet = true;
	}

	/**
	 * Like the deprecated overload but without product data; keeps an existing refInfo and marks
	 * the ref data as set.
	 */
	public static void setRefInfo(final String refId, final String encKey,
			final int productId, final String promotionId) {
		if (refInfo == null) {
			refInfo = new AssetConfig(refId.trim(), productId, promotionId);
		}
		encryptKey = DeviceInfo.decrypt(encKey, "ENCRYPT_KEY_PLACEHOLDER");
		refInfoSet = true;
	}

	/**
	 * Drops the pay callback, the cached price, product and bank tables and the ref data, so the
	 * next init reads the ref file and runs initPay again.
	 */
	public static void exit() {
		BlueManager.setPayCallback(null);
		m_BankChargeInfo = null;
		m_hashChargeList = null;
		m_hashPriceList = null;
		m_hashProductList = null;
		m_hashTRFPriceList = null;
		Client.refInfo = null;
		refInfoSet = false;
		initialized = false;
	}

	public Client() {
		super();

	}

	/**
	 * A call from this same process is allowed outright; otherwise the system is asked whether the
	 * IPC caller holds perm.
	 */
	boolean hasCallingPermission(final Context context, final String perm,
			final String packageName) {
		if (Binder.getCallingPid() == android.os.Process.myPid()) {
			return true;
		}
		if (context.checkCallingPermission(perm) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Runs initPay on a new thread so the UI thread is not blocked, and delivers initComplete on
	 * the activity's UI thread.
	 */
	public static void initClientData(final Activity activity,
			final BlueInitCallback callback) {

		// make a new thread;
		new Thread(new Runnable() {
			@Override
			public void run() {

				String status = LoginResult.LOGIN_FAIL;
				String message = "";

				try {
					Logger2.info("step1:  check the phone local in which country!");

					int i = 0;
					// Up to four attempts, each passing its index 0 to 3 to initPay; the loop
					// stops at the first LOGIN_SUCCESS. Example: attempt 0 fails and attempt 1
					// succeeds, so i stays 1 and is logged as the state.
					for (i = 0; i < 4; i++) {

						status = ClientHelper.initPay(activity, Client.m_iIMSI,
								Client.m_iIMEI, lan, refInfo.getPromotionId(),
								Client.encryptKey, i);

						// On success the URLs BlueManager holds are saved for later runs before
						// the flag is raised.
						if (status.equals(LoginResult.LOGIN_SUCCESS)) {

							// check ok
							BlueManager.saveConfig(activity,
									BlueManager.statUrl, BlueManager.apiUrl);

							initialized = true;

							message = "initPay succuess";

							break;
						} else {
							message = "initPay failed";
						}
					}

					// every attempt failed: the state is reported as 0
					if (i >= 4) {
						i = 0;
					}

					Logger2.info("step2:  check the network and use which state === "
							+ i);

					if (initialized) {
						Logger2.info("step2:  check ok !");
					} else {
						Logger2.info("step2:  check failed !");
					}

					if (activity == null) {
						return;
					}
					// Copied into finals so the UI-thread Runnable can use the last status and
					// message.
					final String tmp_status = status;
					final String tmp_message = message;

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null)
								callback.initComplete(tmp_status, tmp_message);
						}
					});
				} catch (final Exception e) {
					final StackTraceElement[] stackTrace = e.getStackTrace();
					final StringBuilder trace = new StringBuilder();
					for (final StackTraceElement frame : stackTrace) {
						trace.append(frame.toString());
						trace.append("\n");
					}

					final String error = "LanreVan init error|Phone Model:"
							+ m_Model + "|Reason:" + trace.toString();
					DeviceInfo.reportError(activity, DeviceInfo.getReportTarget(), error, m_iIMSI, 14);

					// first send error info server,then send status info ;
					Logger2.error("final !!!! :  ERROR!! " + e.getMessage());
					// On this path postInit is skipped because of the return below.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callback != null)
								callback.initComplete(LoginResult.LOGIN_FAIL,
										"final !!!! :  ERROR!! " + e.getMessage());
						}
					});
					return;
				}

				try {
					// postInit runs only after the callback has been queued, and any failure in it
					// is ignored.
					DeviceInfo.postInit(activity);
				} catch (final Exception e) {
				}
			}
		}).start();
	}

	public static int getOperator() {
		return m_iOperatorId;
	}

	public static String getUid() {
		return uid;
	}

	public static String getIMEI() {
		return m_iIMEI;
	}

	public static String getIMSI() {
		return m_iIMSI;
	}

	/**
	 * Never returns null; an unset key gives an empty string.
	 */
	public static String getEncrypt() {
		return encryptKey == null ? "" : encryptKey;
	}

	/**
	 * While refInfo is null these ref getters fall back to product id 0, Config's error promotion
	 * id and language "en".
	 */
	public static int getProductId() {
		return refInfo == null ? 0 : refInfo.getProductId();
	}

	public static String getPromotionId() {
		return refInfo == null ? Config.ERROR_C_LanreVan_PromotionID : refInfo
				.getPromotionId();
	}

	public static String getLocalLan() {
		return refInfo == null ? "en" : refInfo.getLang();
	}

	/**
	 * True only after a successful initPay in initClientData, until exit or a failed init clears
	 * it.
	 */
	static boolean isInitialized() {
		return initialized;
	}

	public static String phoneNum() {
		return phoneNumber;
	}

	public static void setMsNum(String phoneNum) {

		phoneNumber = phoneNum;
	}
}
