/*
 * Most pay entry points follow one path: report phone and SIM details, check the arguments, turn
 * the price text into an int, then pass everything to placeOrder, which builds a Billing2, picks a
 * pay type from the publisher code, registers the order with BlueManager and starts it, or first
 * asks the user to confirm. payByUI instead hands a PayEntry to PayUIActivity, and payByOffline
 * with "atm" first shows a two-option dialog whose buttons call placeOrder. Checked failures are
 * caught as PayException and reported through DeviceInfo.notifyPayFailed rather than thrown, while
 * a null activity or callback escapes as a RuntimeException. State is shared through static Client
 * and BlueManager fields and this class's static flags and checkNum.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.base.log.Logger2;
import com.lanrevan.base.util.DeviceInfo;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.data.Billing;
import com.lanrevan.data.PayEntry;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.data.Billing2;
import com.lanrevan.data.RequestCodeBuilder;
import com.lanrevan.interfaceClass.SafeClickListener;
import com.lanrevan.ui.PayUIActivity;

import java.util.Calendar;

/**
 * LanreVan ：接口主类, 开放支付相关接口.
 * */
public class LanreVan {
	/**
	 * Static, so each setting applies to every later payment in the process until it is changed
	 * again.
	 */
	private static boolean landscape = false; // 横屏竖屏
	private static boolean showCardLoading = false; // loading
	private static boolean showResult; // 展示结果页面
	/**
	 * Passed to every Billing2 that placeOrder builds; payBySMSV2 and submitSmsPayment reset it to
	 * 6, so a value set by setCheckNum lasts only until one of those paths runs.
	 */
	private byte checkNum = 6;
	/**
	 * Public and writable, so code that assigns it changes what getInstance returns.
	 */
	public static LanreVan mLanreVan = null;
	public final String TAG = "LanreVan";
	public final int SHOWDIALOG_NO = 0;
	public final int SHOWDIALOG_PORTRAIT = 1;
	public final int SHOWDIALOG_LANDSCAPE = 2;

	private LanreVan() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static LanreVan getInstance() {// 静态方法返回该类类型的实例
		if (mLanreVan == null) {
			mLanreVan = new LanreVan();
		}
		return mLanreVan;
	}

	/**
	 * 设置页面横屏或竖屏（默认竖屏）
	 */
	public static void setLandscape(boolean landscape) {
		LanreVan.landscape = landscape;
	}

	public static boolean getLandscape() {
		return landscape;
	}

	/**
	 * 切换账户页面是否显示loading（默认不显示） true:显示 false：不显示
	 */
	public static void setShowCardLoading(boolean showCardLoading) {
		LanreVan.showCardLoading = showCardLoading;
	}

	public static boolean getShowCardLoading() {
		return showCardLoading;
	}

	/**
	 * 计费操作完成后，是否跳转到支付结果页面（默认以Dialog的形式显示支付结果）
	 * true:跳转到支付结果页面; false:以Dialog的形式显示支付结果
	 */
	public static void setShowResult(boolean showResult) {
		LanreVan.showResult = showResult;
	}

	public static boolean getShowResult() {
		return showResult;
	}

	/**
	 * @param aCheckNum
	 *            计费校验位数，默认为6
	 */
	public void setCheckNum(byte aCheckNum) {
		// Applies to this instance's later placeOrder calls, not to orders already built.
		this.checkNum = aCheckNum;
	}
	
	/**
	 * Always returns true; success or failure reaches the caller only through the callback and
	 * notifyPayFailed. The price stays 0 and is used both in the report and as the order price.
	 */
	public boolean payByCashcard(Activity activity,String customId,String transactionId,String propsName,String publisher,String cardNumber, String pinNumber,IPayCallback aCallback) {
		int price = 0;
		try {

			// Runs before validation, so rejected calls are logged as well.
			reportPhoneInfo( activity, transactionId,
					"price:" + price, "payByCashcard|"+publisher);

			// Passes smsId 0 and an empty scheme so those checks pass, and registers aCallback
			// before any check can fail.
			validateParams(activity, aCallback,customId, transactionId, propsName,
					cardNumber, pinNumber, 0,publisher ,"",Client.phoneNum());

			// Happy 改为 dtac
			if ("happy".equals(publisher)) {
				// The rename happens after validation, so the caller's value must pass
				// PublisherCode, while the renamed value goes into the order and into any failure
				// report.
				publisher = "dtac";
			}

			// Currency is fixed to "TRF". Nulls become empty strings. Unless the publisher matches
			// a code listed in placeOrder, the order takes the card branch and stores the card and
			// pin.
			placeOrder(activity, customId == null ? "" : customId, transactionId,
					"TRF", propsName == null ? "" : propsName, cardNumber == null ? "" : cardNumber,
							pinNumber == null ? "":pinNumber, price, 0, publisher, "", Client.phoneNum(), false, aCallback);
		} catch (PayException e) {
			DeviceInfo.notifyPayFailed(activity, transactionId, "" + price, e.getCode(), publisher, e.getMessage());
		}
		return true;
	}


	/**
	 * Any exception inside, including one thrown by the execute callback, becomes PayException
	 * FAILED with a fixed message; the original is only printed as a stack trace.
	 */
	private void placeOrder(Activity activity, String customId, String transactionId,
			String currency, String propsName, String cardNumber, String pinNumber,int price,int smsId,
			String publisher,String scheme,String MSISDN,boolean noNeedResult,IPayCallback aCallback) throws PayException {

		try{
			// pType is handed to onExecuteResult as the pay type. moneyType 0 marks the non-card
			// branches and is the only case where the confirmation dialog can appear. cardType
			// stays 0 on every path.
			int pType = 0;
			int moneyType = 0;
			int cardType = 0;
			String desc = null;

			Logger2.info("pay");
			// Registers the callback again, so the one given to this call is current even on paths
			// that skipped validateParams.
			BlueManager.setPayCallback(aCallback);
			RequestCodeBuilder rqc = new RequestCodeBuilder(Client.m_iOperatorId,
					Client.getProductId(), 2, price, Client.getPromotionId());
			/**
			 * 创建计费实例
			 * */
			Billing2 order = new Billing2(activity, customId,
					Client.getProductId(), Client.getPromotionId(),
					transactionId, MSISDN, propsName, rqc, noNeedResult,Client.m_iOperatorId);

			order.setSmsId(smsId);
			// The chain is checked top to bottom. For example, "atm_permata" falls through to
			// pType 7 and moneyType 0. A null publisher throws here, and the catch below turns
			// that into PayException FAILED.
			if (publisher.equals("SMS")
					|| publisher.equals("bankcharge")) {// 短信计费
				pType = 0;
				moneyType = 0;
			}else if(publisher.equals("SMSV2")){//短信计费2.0版本
				pType = 9;
				moneyType = 0;
			}else if(isDcbChannel(publisher) || publisher.equals("telenor")){ //dcb
				pType = 5;
				moneyType = 0;
			}else if(publisher.equals("line") || publisher.equals("vnbank") || publisher.equals("idbank")){//line
				pType = 6;
				moneyType = 0;
				// The scheme is stored only for the three publisher codes of this branch.
				order.setScheme(scheme);
			}else if(publisher.equals("atm") || publisher.equals("otc") || publisher.equals("atm_permata")|| publisher.equals("atm_mandiri")){
				pType = 7;
				moneyType = 0;
			}else if(publisher.equals("huawei")){
				pType = 8;
				moneyType = 0;
			} else {
				// Any publisher not named above is treated as a card payment: card and serial are
				// stored, pType is 3 and moneyType is 1.
				order.setCard(cardNumber);
				order.setSerialNo(pinNumber);
				pType = 3;
				moneyType = 1;
			}

			order.setCPPayType(publisher);
			order.setCheckNum(checkNum);
			order.setCurrency(currency);
			order.setPrice(price);
			// Checked after the order is built but before it is registered. An uninitialized
			// client gets a FAILED result through the execute callback, and no pending order is
			// added.
			if(!Client.isInitialized()){//sdk还没初始化
				order.desc = ErrorMessage.getText((byte) 7);
				BlueManager.mExecuteCallback.onExecuteResult(14,	ErrorCode.FAILED, cardType, order);
				return ;
			}
			// If BlueManager refuses the order, failure is reported under this transactionId and
			// nothing is executed.
			if (!BlueManager.addPendingOrder(transactionId, order)) {
				// 订单加入订单列表失败
				DeviceInfo.notifyPayFailed(activity, transactionId, "" + price,
						ErrorCode.FAILED, publisher, "order insert into order list error");
				return ;
			}
			Logger2.info("begin to deal billing");

			// billing is passed to DialogClickListener, which takes a Billing2, so Billing is a
			// Billing2.
			final Billing billing = new Billing(order);

			// A confirmation appears only when the BlueManager flag is set and the branch is not
			// card. The positive button goes through DialogClickListener; the negative one reports
			// USER_CANCEL with first argument 14.
			if (BlueManager.g_bIsShowSecondDialog && moneyType == 0) {
				desc = ErrorMessage.getText((byte) 15);
				DeviceInfo.showDialog(billing.getActivity(), "TIPS", desc,
						new DialogClickListener(billing, pType,0),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						BlueManager.mExecuteCallback.onExecuteResult(14, ErrorCode.USER_CANCEL, 0, billing);
					}
				});
			} else {
				// Without confirmation, the order starts at once with first argument 0 and the
				// chosen pType.
				BlueManager.mExecuteCallback.onExecuteResult(0, pType, cardType, billing);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			throw new PayException(ErrorCode.FAILED, "ERROR:do pay get an error.");
		}
	}

	/**
	 * Every failure here is reported with publisher "SMS", whichever channel was chosen below.
	 */
	public void payBySMS(Activity activity,String transactionId,
			String currency, String price, int smsId, String propsName,boolean noNeedResult,IPayCallback callback){
		try{
			reportPhoneInfo( activity, transactionId,
					"price:" + price, "payBySMS|SMS");

			validateParams(activity, callback,"", transactionId, propsName, "", "", smsId, "SMS","",Client.phoneNum());

			// Throws TELCO_CLOSED or NO_SERVICE before any currency or price work is done.
			checkChargeAvailable();
			// Currency and SIM country must agree. For example, "IDR" with CONTRY_CODE 66 throws,
			// while 62 or 86 passes. With code 86, only THB, IDR, VND or TRF are accepted.
			if(currency.equals("THB") && Client.CONTRY_CODE != 66 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'THB',SIM must be China or Thailand.");
			}else if (currency.equals("IDR") && Client.CONTRY_CODE != 62 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'IDR',SIM must be China or Indonesia.");
			}else if (currency.equals("VND") && Client.CONTRY_CODE != 84 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'VND',SIM must be China or Vietnam.");
			}else if (Client.CONTRY_CODE == 86 && !currency.equals("THB") && !currency.equals("IDR") && !currency.equals("VND")&& !currency.equals("TRF")){
				throw new PayException(ErrorCode.FAILED, "Currency error:currency " + currency + " is not support in China.");
			}

			Logger2.info("begin to deal order:"+transactionId);

			String publisher = null;
			// payChannel 1 takes the older SMS path and returns. Channels 2 and 3 pick dcb codes,
			// and 4, 6 and 7 share one code. Any other value, or no DcbInfo, leaves publisher
			// null, and placeOrder then reports a failure.
			if (Client.m_DcbInfo != null) {
				switch (Client.m_DcbInfo.payChannel) {
				case 1: //original channel
					Logger2.info("begin trade use original channel");
					submitSmsPayment(activity, transactionId, currency,
							price, smsId, propsName, noNeedResult,callback);
					return;
				case 2: //dcb
					publisher = "dcb";
					break;
				case 3: //dcb indosat
					publisher = "dcb_indosat";
					break;
				case 4:
				case 6:
				case 7:
					publisher = "huawei";
					break;
				default:
					break;
				}
			}
			// Uses the currency-aware getSafePrice directly, not resolvePrice; only a positive
			// result places an order.
			int priceInt = Billing2.getSafePrice(currency, price);
			if (priceInt > 0) {
				placeOrder(activity, "", transactionId, currency == null ? ""
						: currency, propsName == null ? "" : propsName, "",
						"", priceInt, smsId, publisher, "", Client.phoneNum(), noNeedResult, callback);
			} else {
				// Message 12 is filled with the price text, logged, then thrown with the same
				// text, so the catch below reports it.
				String desc = ErrorMessage.getText((byte) 12);
				Object[] ds = new Object[] { "price=" + price + " error!" };
				Logger2.error(ErrorMessage.format(desc, ds));
				throw new PayException(ErrorCode.FAILED, ErrorMessage.format(
						ErrorMessage.getText((byte) 12),
						new Object[] { "price=" + price + " error!" }));
			}
		}catch(PayException e){
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, transactionId, price,	
					e.getCode(), "SMS", e.getMessage());
		}
	}

	/**
	 * @param activity 调用支付接口所在的activity
	 * */

	public void payBySMSV2(final Activity activity,String transactionId,String currency,String price,
			int smsId,String propsName,String telcoName,boolean noNeedResult,IPayCallback aCallback){

		// Stays 0 until getSafePrice runs, so a failure before that point still reports the
		// caller's price string.
		int priceInt = 0;

		try{
			reportPhoneInfo( activity, transactionId,
					"price:" + price, "payBySMSV2|SMSV2");

			validateParams(activity, aCallback, "",transactionId,
					propsName, "", "", smsId,"SMSV2", "", Client.phoneNum());

			checkChargeAvailable();

			if(currency.equals("THB") && Client.CONTRY_CODE != 66 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'THB',SIM must be China or Thailand.");
			}else if (currency.equals("IDR") && Client.CONTRY_CODE != 62 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'IDR',SIM must be China or Indonesia.");
			}else if (currency.equals("VND") && Client.CONTRY_CODE != 84 && Client.CONTRY_CODE != 86){
				throw new PayException(ErrorCode.FAILED, "SIM error:currency is 'VND',SIM must be China or Vietnam.");
			}else if (Client.CONTRY_CODE == 86 && !currency.equals("THB") && !currency.equals("IDR") && !currency.equals("VND")&& !currency.equals("TRF")){
				throw new PayException(ErrorCode.FAILED, "Currency error:currency " + currency + " is not support in China.");
			}
			// Validation above ran with "SMSV2". When CONTRY_CODE is 62, the order is sent under a
			// different publisher code that maps to pType 8, and a non-empty telcoName overwrites
			// the shared Client.telcoName. checkChargeAvailable has already read the earlier name.
			String cp_type = "SMSV2";
			if(Client.CONTRY_CODE == 62){
				cp_type = "huawei";
				if(!TextUtils.isEmpty(telcoName)){
					Client.telcoName = telcoName;
				}
			}
			
			Logger2.info("begin to deal order:"+transactionId);

			priceInt = Billing2.getSafePrice(currency, price);
			if(priceInt <= 0){
				throw new PayException(ErrorCode.FAILED, "price error:"+price);
			}
			
			// Resets the singleton's checkNum, which also affects later calls of other pay
			// methods.
			setCheckNum((byte)6);
			// customId is fixed to "000000SMSV2" whatever the caller sent.
			placeOrder(activity, "000000SMSV2", transactionId, currency, propsName == null ? "" : propsName , "", "", priceInt, smsId, cp_type, "", Client.phoneNum(), noNeedResult, aCallback);
		}catch(PayException e){
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, transactionId,
					price, e.getCode(), "SMSV2", e.getMessage());
		}
	}

	/**
	 * Reached only from payBySMS channel 1, after validateParams, so propsName is known to be
	 * non-empty. It orders under "SMS" with pType 0 and customId "000000SMS".
	 */
	private void submitSmsPayment(Activity activity,String transactionId,String currency,String price,int smsId,String propsName,boolean noNeedResult,IPayCallback aCallback) throws PayException{
		int priceInt = Billing2.getSafePrice(currency, price);
		if(priceInt <= 0){
			throw new PayException(ErrorCode.FAILED, "price error:"+price);
		}
		setCheckNum((byte)6);
		placeOrder(activity, "000000SMS", transactionId, currency, propsName, "", "", priceInt, smsId, "SMS", "", Client.phoneNum(), noNeedResult, aCallback);
	}

	/**
	 * Argument order to validateParams differs from the other methods: transactionID is checked as
	 * customId, "1" as transactionId and detail as propsName. Every failure here is reported with
	 * transactionId "1".
	 */
	public void payByUI(Activity activity,String currency, String transactionID, String price,
			String detail, int smsId, String scheme,IPayCallback aCallback) {

		try {

			validateParams(activity, aCallback,transactionID, "1",
					detail, "", "", smsId, "ui",scheme == null ? "" : scheme, Client.phoneNum());

			// Only the exact text "0" is rejected here; the parse below decides everything else.
			if("0".equals(price)){
				throw new PayException(ErrorCode.FAILED, "price can not be 0");
			}

		} catch (Exception e) {
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, "1", price, ErrorCode.FAILED, "UI2", e.getMessage());
			return ;
		}
		
		try{

			// The parsed value is discarded; a non-integer such as "1.5" goes to the catch, is
			// reported, and ends the call.
			Integer.parseInt(price);

		}catch(Exception e){

			try {
				// The exception is created only to report its message in the catch just below.
				throw new PayException(ErrorCode.FAILED, "parse to int error.price error:"+price);
			} catch (Exception e2) {

				e2.printStackTrace();

				DeviceInfo.notifyPayFailed(activity, "1", price, ErrorCode.FAILED, "UI2", e2.getMessage());

				return ;
			}

		}

		try{
			Intent intent = new Intent();
			// Shared static flag, set before PayUIActivity starts.
			BlueManager.isPayByUI = true;
			intent.setClass(activity, PayUIActivity.class);

			// price already parsed as an int above, so resolvePrice returns
			// Integer.parseInt(price) here and its getSafePrice fallback is not reached.
			int priceInt = resolvePrice(currency, price);
			PayEntry payEntry = new PayEntry(Client.getProductId(),
					Client.getPromotionId(), "1", transactionID,
					String.valueOf(priceInt), smsId, detail,currency,Client.getOperator());

			// Null or empty scheme is replaced with the fixed default before being stored in the
			// entry.
			if(TextUtils.isEmpty(scheme)){
				scheme = "lanrevan://best.lanrevan.asia";
			}
			payEntry.scheme = scheme;

			intent.putExtra("entry", payEntry);

			// The callback is registered just before the activity starts; this path never calls
			// placeOrder.
			BlueManager.setPayCallback(aCallback);
			activity.startActivity(intent);

		}catch(Exception e){
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, "1", price, ErrorCode.FAILED, "UI2", e.getMessage());

		}
	}

	/**
	 * Neither reports phone info nor validates, so the callback is first registered inside
	 * placeOrder, and failures reported before that do not register it here.
	 */
	public void payByBank(Activity activity,String transactionId,String currency, String price,
			String propsName,String bankChargeType,boolean noNeedResult, IPayCallback aCallback) {
		try{
			if("bankcharge".equals(bankChargeType)){
				// Only for "bankcharge": an empty IMSI, or one equal to the literal compared here,
				// is rejected with NO_SERVICE.
				if(TextUtils.isEmpty(Client.m_iIMSI) || Client.m_iIMSI.equals("0000000000")){
					throw new PayException(ErrorCode.NO_SERVICE, ErrorCode.getMessage(ErrorCode.NO_SERVICE));
				}
			}

			// m_BankChargeInfo is read only for "bankcharge"; other types skip both checks.
			if("bankcharge".equals(bankChargeType) && !Client.m_BankChargeInfo.enabled){
				throw new PayException(ErrorCode.FAILED, "Bank charge not support");
			}
			
			// For example, "5000" parses to 5000 directly, and text that does not parse goes to
			// getSafePrice with the currency.
			int priceInt = resolvePrice(currency, price);
			if(priceInt > 0){
				placeOrder(activity, "", transactionId,
						currency == null ? "" : currency, propsName == null ? "" : propsName, "", "", priceInt, 0, bankChargeType, "", Client.phoneNum(), noNeedResult, aCallback);
			}else{
				throw new PayException(ErrorCode.FAILED, "price error:"+price);
			}
		}catch(PayException e){
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, transactionId, price,	
					e.getCode(), bankChargeType, e.getMessage());
		}
	}

	/**
	 * price must be a plain integer of at least 10000. For example, "9999" fails, and "15000" with
	 * "atm" opens the bank choice dialog.
	 */
	public void payByOffline(final Activity activity,
			final String transactionId, final String customId,
			final String currency, String price, final String propsName,
			String bankChargeType, final boolean noNeedResult,
			final IPayCallback callback) {
		try {
			reportPhoneInfo(activity, transactionId, "price:"
					+ price, "payByOffline|" + bankChargeType);

			validateParams(activity, callback, customId, transactionId,
					propsName, "", "", 0, bankChargeType, "",
					Client.phoneNum());

			int priceInt = 0;
			try {
				priceInt = Integer.parseInt(price);
			} catch (Exception e) {
				throw new PayException(ErrorCode.FAILED,
						"parse to int error.price error:" + price);
			}
			
			if (priceInt > 0) {
				// Values 1 to 9999 are rejected here; zero and negatives fall to the message-12
				// branch.
				if (priceInt < 10000) {// 低于1W，不允许接入
					throw new PayException(ErrorCode.FAILED, "price must more than 10000");
				}

				// Only "atm" goes through the dialog, which later orders under one of two
				// bank-specific codes. Other types order directly.
				if(bankChargeType.equals("atm")){
					showOfflineDialog(activity, transactionId, customId,
							currency, priceInt, propsName, "123456", noNeedResult, callback);
				}else {
					// The order carries the literal "123456" as MSISDN, while validation above
					// checked Client.phoneNum().
					placeOrder(activity, customId,
							transactionId, currency, 
							propsName, null, null, priceInt,0, bankChargeType,
							"", "123456", noNeedResult,callback);
				}
			} else {
				String desc = ErrorMessage.getText((byte) 12);
				Object[] ds = new Object[] { "price=" + price + " error!" };
				Logger2.error(ErrorMessage.format(desc, ds));
				throw new PayException(ErrorCode.FAILED, ErrorMessage.format(
						ErrorMessage.getText((byte) 12),
						new Object[] { "price=" + price + " error!" }));
			}
		} catch (PayException e) {
			e.printStackTrace();
			DeviceInfo.notifyPayFailed(activity, transactionId, price,
					e.getCode(), bankChargeType, e.getMessage());
		}
	}

	public void payByWallet(Activity activity,String customId,String transactionId,String currency,
			String price,String propsName,String publisher, String scheme,
			boolean noNeedResult,IPayCallback aCallback) {

		int priceInt = 0;

		try{
			reportPhoneInfo( activity, transactionId,
					"price:" + price, "payByWallet|"+publisher);

			validateParams(activity, aCallback,customId, transactionId,
					propsName, "", "", 0, publisher, scheme, Client.phoneNum());

			priceInt = resolvePrice(currency, price);
			if (priceInt <= 0) {
				throw new PayException(ErrorCode.FAILED, "price error;" + price);
			}
			// Card number and pin are null, so placeOrder's card branch would store nulls if the
			// publisher is not one of the listed codes.
			placeOrder(activity, customId, transactionId,
					currency, propsName, null, null, priceInt, 0,
					publisher, scheme, Client.phoneNum(), noNeedResult,aCallback);
		}catch (PayException e) {
			e.printStackTrace();
			// Unlike the other methods, the report always uses ErrorCode.FAILED, not e.getCode().
			DeviceInfo.notifyPayFailed(activity, transactionId, price,	
					ErrorCode.FAILED, publisher, e.getMessage());
		}

	}
	
	
	/**
	 * Both branches build the same text apart from the single or double label. The log entry joins
	 * model, pay type, price text and telco, under type code 15.
	 */
	private void reportPhoneInfo(Activity activity, String transactionId , String priceInfo, String payByType){
		String imsi = Client.m_iIMSI;
		String simInfo = null;
		if(DeviceInfo.isSingleSim()){
			simInfo = "single sim|imsi1:" + Client.m_iIMSI1+"|imsi2:"+ Client.m_iIMSI2 + "|send_imsi:" + Client.m_iIMSI;
		}else {
			simInfo = "double sim|imsi1:" + Client.m_iIMSI1+"|imsi2:"+ Client.m_iIMSI2 + "|send_imsi:" + Client.m_iIMSI;
		}
		DeviceInfo.reportLog(activity, transactionId, "|Phone Model:"+Client.m_Model+"|"+payByType+"|"+priceInfo+"|"+Client.telcoName, simInfo, 15);
	}

	/** 支付结果查询
	 * @param activity 所在activity
	 * @param aCallback 回调实例
	 */
	public void queryTrans(Activity activity,IPayCallback aCallback,String customeId,String transactionId,int operatorId){
		// Delegates straight to DeviceInfo.queryTrans with the same arguments.
		DeviceInfo.queryTrans(activity, aCallback, customeId, transactionId, operatorId);    		
	}
	

	/**
	 * A null activity or callback throws RuntimeException, which the callers' PayException
	 * handlers do not catch, so it reaches the app. The callback is registered before the
	 * remaining checks, so their failures can be delivered to it.
	 */
	private void validateParams(Activity activity, IPayCallback aCallback, String customId, String transactionId,
            String propsName, String cardNo, String serialNo, int smsId, String publisher, String scheme, String MSISDN) throws PayException{

		if(null == activity){
			throw new RuntimeException("activity can not be null");
		}

		if(null == aCallback){
			throw new RuntimeException("callback can not be null");
		}

		BlueManager.setPayCallback(aCallback);

		// Accepted smsId range is 0 to 99 inclusive.
		if(smsId < 0 || smsId > 99){
			throw new PayException(ErrorCode.PARAM_ERROR, "smsID should just between 100 and 0");
		}
		
		if(TextUtils.isEmpty(propsName)){
			throw new PayException(ErrorCode.PARAM_ERROR, "propsName is null");
		}
		
		if(TextUtils.isEmpty(transactionId)){
			throw new PayException(ErrorCode.PARAM_ERROR, "transactionId is null");
		}
		
		// transactionId must be 1 to 50 characters; customId may be empty but at most 50 when
		// present.
		if(transactionId.length() > 50){
			throw new PayException(ErrorCode.PARAM_ERROR, "transactionId length more than 50");
		}
		
		if(!TextUtils.isEmpty(customId) && customId.length() > 50){
			throw new PayException(ErrorCode.PARAM_ERROR, "customId length more than 50");
		}
		
		// scheme must not be null here; payByUI swaps null for empty before calling, while
		// payByWallet passes the caller's value as is.
		if(scheme.length() > 200){
			throw new PayException(ErrorCode.PARAM_ERROR, "scheme length more than 200");
		}
		
		if(propsName.length() > 50){
			throw new PayException(ErrorCode.PARAM_ERROR, "propsName length more than 50");
		}
		
		if(!TextUtils.isEmpty(MSISDN) && MSISDN.length() > 15){
			throw new PayException(ErrorCode.PARAM_ERROR, "msisdn length more than 15");
		}
		
		// Empty card and serial values skip these limits: card at most 25 characters, serial at
		// most 20.
		if(!TextUtils.isEmpty(cardNo) && cardNo.length() > 25 ){
			throw new PayException(ErrorCode.PARAM_ERROR, "cardNo length must be less  than 25");
		}
		
		if(!TextUtils.isEmpty(serialNo) && serialNo.length() > 20){
			throw new PayException(ErrorCode.PARAM_ERROR, "SerialNo length must be less than 20");
		}
		
		if(!PublisherCode.isPublisherValid(publisher)){
			throw new PayException(ErrorCode.PARAM_ERROR, "publisher error: " +publisher);
		}

	}

	/**
	 * Never returns false: a closed telco throws TELCO_CLOSED with the map's text, and a null or
	 * empty charge list throws NO_SERVICE.
	 */
	private boolean checkChargeAvailable() throws PayException{
		if(Client.m_closedList.containsKey(Client.telcoName)){
			throw new PayException(ErrorCode.TELCO_CLOSED, Client.m_closedList.get(Client.telcoName));
		}
		if(Client.m_hashChargeList == null || Client.m_hashChargeList.size() < 1){
			throw new PayException(ErrorCode.NO_SERVICE, ErrorCode.getMessage(ErrorCode.NO_SERVICE));
		}
		return true;

	}

	/**
	 * Plain integers parse directly; anything else, such as "12.50", is left to
	 * Billing2.getSafePrice with the currency.
	 */
	private int resolvePrice(String currency, String price){
		int priceInt;
		try {
            priceInt = Integer.parseInt(price);
        } catch (Exception ex) {
        	priceInt = Billing2.getSafePrice(currency, price);
        }
		return priceInt;
	}

	/**
	 * Matches exactly the four dcb codes; a null cp_type throws.
	 */
	private static boolean isDcbChannel(String cp_type){
		return cp_type.equals("dcb") || cp_type.equals("dcb_indosat")|| cp_type.equals("dcb_smartfren") || cp_type.equals("dcb_xl");
	}
	
	/**
	 * One instance is made per confirmation dialog in placeOrder, so the click timer starts fresh
	 * for each dialog.
	 */
	class DialogClickListener implements DialogInterface.OnClickListener {
		
		private long lastClickTime = 0;
		/**
		 * 60 * 1000 = 60000 ms. Any click within 60 seconds of the last accepted one is ignored,
		 * even the negative button. Since lastClickTime starts at 0, the first click always
		 * passes.
		 */
		public static final int MIN_CLICK_DELAY_TIME = 60*1000;
		Billing2 order;
		int extraCode;
		int payType;

		public DialogClickListener(Billing2 order, int payType, int extraCode ) {
			this.order = order;
			this.payType = payType;
			this.extraCode = extraCode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
				return;
			}
			// Updated before the switch, so a negative click also blocks a positive one for the
			// next minute.
			lastClickTime = currentTime;

			switch(which)
			{
			case DialogInterface.BUTTON_POSITIVE: // 如果继续，则执行跳转
				// Starts the same execution placeOrder would run without confirmation, with
				// cardType 0.
				BlueManager.mExecuteCallback.onExecuteResult(0, payType, 0, order);
				break;

			case DialogInterface.BUTTON_NEGATIVE: // 如果取消，则直接关闭对话框
				dialog.dismiss();
				break;
			}

		}
	}

	/**
	 * All UI work runs inside the Runnable on the UI thread, so placeOrder failures are handled in
	 * the button listeners, not thrown from this method. Each view is looked up by resource name,
	 * and the layout must contain every id used here.
	 */
	private void showOfflineDialog(final Activity activity,
			final String transactionId, final String customId,
			final String currency, final int price, final String propsName,
			final String msisdn, final boolean noNeedResult,
			final IPayCallback callback) throws PayException {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog mAlertDialog;
				mAlertDialog = new AlertDialog.Builder(activity).create();
				// The custom layout is set further down, after show() has built the dialog, so it
				// replaces the default content.
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);

				int linear3 = DeviceInfo.getResourceId(activity,
						"id",
						"linear3");

				int bluep_tips_offline = DeviceInfo.getResourceId(activity,
						"layout",
						"bluep_tips_offline");

				View tips = LayoutInflater.from(activity).inflate(
						bluep_tips_offline, null);

				LinearLayout ll = (LinearLayout) tips.findViewById(linear3);
				// The section under "linear3" is hidden, and the "paybyNo" image is shown as the
				// close control.
				ll.setVisibility(View.GONE);

				TextView mTextViewTitle = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(activity,
								"id", "textView1"));

				TextView textView2 = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(activity,
								"id", "textView2"));

				TextView mTextViewDetail = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(activity,
								"id", "textView4"));

				TextView tv_fee = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(activity,
								"id", "tv_offline_fee"));

				TextView tv_price = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(activity,
								"id", "tv_offline_price"));

				TextView tv_paymentcode = (TextView) tips
						.findViewById(DeviceInfo.getResourceId(
								activity, "id", "tv_offline_paymentcode"));


				Button btn_gototips = (Button) tips
						.findViewById(DeviceInfo.getResourceId(
								activity, "id", "btn_offline_goto_tips"));
				Button btn_cancel = (Button) tips
						.findViewById(DeviceInfo.getResourceId(
								activity, "id", "btn_offline_concel"));
				final ImageView btn_pan_bankno = (ImageView) tips
						.findViewById(DeviceInfo.getResourceId(activity, "id", "paybyNo"));
				btn_pan_bankno.setVisibility(View.VISIBLE);

				mTextViewDetail.setText(ErrorMessage.getText((byte) 26));

				mTextViewTitle.setText(ErrorMessage.getText((byte) 27));

				textView2.setText("Jumlah Tagihan");

				tv_fee.setText("Rp."+DeviceInfo.formatAmount(Client.m_BankChargeInfo.fee+""));

				tv_price.setText("Rp."+DeviceInfo.formatAmount(price+""));

				// fee * 1 + price is computed as a number before the string concatenation. For
				// example, fee 2500 and price 15000 give "17500", then formatAmount.
				tv_paymentcode.setText("Rp."+(DeviceInfo.formatAmount(Client.m_BankChargeInfo.fee*1
						+ price + "")));

				mAlertDialog.setContentView(tips);

				btn_gototips.setText("Mandiri");

				// Closing reports a user cancel under "atm"; no order is placed.
				btn_pan_bankno.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						DeviceInfo.notifyPayFailed(activity, transactionId, ""
								+ price,
								Client.C_USER_CANCEL,"atm",ErrorMessage.getText((byte) 10));
					}
				});
				// The first bank button places the order under its own publisher code. The dialog
				// closes after placeOrder returns, whether it succeeded or failed.
				btn_gototips.setOnClickListener(new SafeClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						try {
							placeOrder(activity, customId,
									transactionId, currency, propsName, null,
									null, price, 0,
									"atm_mandiri", "",msisdn,
									noNeedResult, callback);
						} catch (PayException e) {
							DeviceInfo.notifyPayFailed(activity, transactionId,
									"" + price, ErrorCode.FAILED, "atm_mandiri",
									e.getMessage());
						}

						mAlertDialog.dismiss();
					}
				});
				// This view is relabelled as the second bank option and orders under its code; it
				// does not cancel.
				btn_cancel.setText("Permata");
				btn_cancel.setOnClickListener(new SafeClickListener() {
					@Override
					public void onNoDoubleClick(View v) {
						try {
							placeOrder(activity, customId,
									transactionId, currency, propsName, null,
									null, price, 0,
									"atm_permata", "",msisdn,
									noNeedResult, callback);
						} catch (PayException e) {
							DeviceInfo.notifyPayFailed(activity, transactionId,
									"" + price, ErrorCode.FAILED, "atm_permata",
									e.getMessage());
						}
						mAlertDialog.dismiss();// 隐藏对话框
					}
				});
			}
		});
	}

}
