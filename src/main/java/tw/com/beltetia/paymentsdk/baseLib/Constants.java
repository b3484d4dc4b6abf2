package tw.com.beltetia.paymentsdk.baseLib;

public final class Constants
{
	/**
	 * Constants for HandlerMsg
	 */
	static public final class HandlerMsg
	{
		public static final int MSG_DOWNING = 0;
		public static final int MSG_UNDOWN  = -1;
		public static final int MSG_FINISH  = 1;
		public static final int MSG_FAILURE = 2;
		public static final int MSG_UPDATE  = 3;
	}

	/**
	 * Payment 參數名稱定義，
	 */
	static public final class ParamTitle
	{
		// isTest @ Boolean TestClient Or ReleaseClient ，默認為 true
		public static final String isTest = "isTest";
		// Ver @ String ，apk 的版本名稱
		public static final String Ver = "Ver";
		// Count @ int ，參數數量
		public static final String Count = "Count";
		// AuthCode @ String ，本次SDK所使用的必要參數。
		public static final String AuthCode = "AuthCode";
		// Other @ String ，其他訊息，例如 "Beta" 時使用測試的下載位址。
		public static final String Other = "Other";
		// Tag @ String ，自定義參數名稱的前綴。
		public static final String Tag = "Param";
	}

	/**
	 * 網站的Domain Name, or IP
	 */
	static public final class CheckVerAPI
	{
		public static final String TestSvr = "http://test.api.payments.example/MyBillingPaySDKAuthApi/";
		public static final String BetaSvr = "https://api.payments.example/MyBillingPaySDKAuthApibeta/";
		public static final String RealSvr = "https://api.payments.example/MyBillingPaySDKAuthApi/";
	}

	/**
	 * 網站的API資訊
	 */
	static public final class API_NAME
	{
		public static final String Ver = "Ver";
	}

	/**
	 * 前往連線的網址 PaymentApp.apk 位置
	 */
	static public final class download
	{
		public static final String Url             = "https://api.payments.example/" + "MyCardApkBeta/";
		public static final String RealSvr         = Url.replace("Beta", "") + "PaymentApp.apk";
		public static final String TestWithBetaSvr = Url + "PaymentApp.apk";
		public static final String FileName        = "PaymentApp.apk";
	}
}
