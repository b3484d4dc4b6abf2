/*
 * Holds the data of one billing request: customer, product, promotion, transaction, price, SMS,
 * operator, card, currency and display settings, plus a RequestCodeBuilder that encodes request
 * codes. Each constructor fills a different subset of fields. The rest keep Java defaults or their
 * field initializers, so which getters can return null depends on the constructor used. Getters
 * and setters then read and change fields one at a time. A static helper looks up a price in the
 * charge tables held by Client.
 */
package com.lanrevan.data;

import android.app.Activity;

import com.lanrevan.base.util.DeviceInfo;
import com.lanrevan.pay.Client;

import java.io.Serializable;

public class Billing2 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Placeholder stored when a transaction id or props name is missing.
	 */
	protected static final String DEFAULT_ZERO = "0";
	protected String currency; 
	protected final Activity activity; 
	protected String customId;            
	protected int productId;              
	protected String promotionId;         
	protected String transactionId;       
	protected int price;                  
	protected int smsId;                  
	protected String propsName;           
	protected RequestCodeBuilder reference;
	protected int operator;               
	protected String desMsisdn;           
	protected String card;                
	protected boolean showUI;            
	protected String serialNo;            
	protected String cpPayType;           
	/**
	 * Starts at 6 and is read by isShowLoading2Dialog.
	 */
	protected int checkNum = 6;            

	/**
	 * Only activity and reference are set here; every String field, including currency, stays
	 * null.
	 */
	public Billing2(Activity activity,RequestCodeBuilder requestCode) {
		this.activity = activity;
		this.reference = requestCode;
	}

	public String desc = "";	

	public Billing2(Activity activity, String customId, int productId, String promotionId, String transId,
					String desMsisdn, String purchaseDesc, RequestCodeBuilder reference, boolean showUI, int operator) {
		this.activity = activity;
		this.customId = customId;
		this.productId = productId;
		this.promotionId = promotionId;
		// Both null and "0" become DEFAULT_ZERO, so this constructor never stores a null
		// transaction id.
		this.transactionId = "0".equals(transId) || transId == null ? DEFAULT_ZERO : transId;
		this.price = 0;
		this.smsId = 0;
		this.propsName = "0".equals(purchaseDesc) || purchaseDesc == null ? DEFAULT_ZERO: purchaseDesc;
		this.reference = reference;
		this.operator = operator;
		this.desMsisdn = desMsisdn;
		// The card is fixed to "00000" here, while the SMS-style constructor below uses an empty
		// string.
		this.card = "00000";
		this.showUI = showUI;
		this.currency = "THB";
	}

	public Billing2(Activity activity,String transId, int price, int smsId, String propsName) {
		this.activity = activity;
		this.customId = "";
		this.productId = 0;
		this.promotionId = "1000";
		this.transactionId = transId == null ? DEFAULT_ZERO : transId;
		this.price = price;
		this.smsId = smsId;
		this.propsName = propsName == null ? DEFAULT_ZERO : propsName;
		// Builds its own reference from Client's static operator, product and promotion values,
		// with pay type 2 and this price. Those Client values must therefore be set before this
		// constructor runs. The stored promotionId "1000" is separate from the one inside the
		// reference.
		this.reference = new RequestCodeBuilder(Client.m_iOperatorId, Client.getProductId()
				,2, price, Client.getPromotionId());
		this.operator = 0;
		this.desMsisdn = "";
		this.card = "";
		this.showUI = false;
		this.currency = "THB";
	}

	public Billing2(Activity activity,RequestCodeBuilder requestCode, String PAYTYPE){
		this.activity = activity;
		this.customId = "";
		this.productId = 0;
		// The promotion id is not assigned here, so it stays null.
		this.transactionId = DEFAULT_ZERO;
		this.price = 0;
		this.smsId = 0;
		this.propsName = DEFAULT_ZERO;
		this.reference = requestCode;
		this.operator = 0;
		this.desMsisdn = "";
		this.card = "";
		this.showUI = false;
		this.currency = "THB";
	}

	/**
	 * refID becomes the transaction id, and the reference is null. Callers of getReference must
	 * expect null, and customId, promotionId, propsName and card also stay null.
	 */
	public Billing2(Activity activity,String currency,int price,String refID) {
		this.activity = activity;
		this.currency = currency;
		this.price = price;
		this.transactionId = refID;
		this.reference = null;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Setters that copy through new String throw NullPointerException when given null.
	 */
	public void setCustomId(String customId) {
		this.customId = new String(customId);
	}

	public String getCustomId() {
		return customId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getProductId() {
		return this.productId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionId() {
		return this.promotionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = new String(transactionId);
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return this.price;
	}

	public void setSmsId(int smsId) {
		this.smsId = smsId;
	}

	public int getSmsId() {
		return this.smsId;
	}

	public void setPropsName(String propsName) {
		this.propsName = new String(propsName);
	}

	public String getPropsName() {
		return this.propsName;
	}

	public void setReference(RequestCodeBuilder reference) {
		this.reference = reference;
	}

	public RequestCodeBuilder getReference() {
		return this.reference;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public int getOperator() {
		return this.operator;
	}

	public void setDesMsisdn(String msisdn) {
		this.desMsisdn = new String(msisdn);
	}

	public String getDesMsisdn() {
		return this.desMsisdn;
	}

	public void setShowUI(boolean showUI) {
		this.showUI = showUI;
	}

	public boolean getShowUI() {
		return this.showUI;
	}

	public void setCard(String card) {
		this.card = new String(card);
	}

	public String getCard() {
		return this.card;
	}

    public void setSerialNo(String serialNo) {
        this.serialNo = new String(serialNo);
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setCPPayType(String cpPayType) {
        this.cpPayType = new String(cpPayType);
    }

    public String getCPPayType() {
        return cpPayType;
    }

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}

	public int getCheckNum() {
		return checkNum;
	}

	protected String scheme;
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * True only when showUI is set and checkNum is above 2. With the default checkNum of 6, this
	 * equals showUI.
	 */
	public boolean isShowLoading2Dialog(){
		return showUI && checkNum > 2;
	}

	/**
	 * For type "TRF", the operator first maps through m_hashTRFPriceList to a charge-list key, and
	 * that entry's price string is parsed. For any other type, the operator is looked up directly
	 * in m_hashChargeList. Every missed lookup returns 0, and so does a null TRF table.
	 */
	public static int getSafePrice(String type,String operator) {
		if ("TRF".equals(type)) {
			if (Client.m_hashTRFPriceList == null){
				return 0;
			}

			if (Client.m_hashTRFPriceList.size() > 0 && Client.m_hashTRFPriceList.containsKey(""+operator)) {
				String key = Client.m_hashTRFPriceList.get(""+operator);
				if (Client.m_hashChargeList.containsKey(key)) {
					// Example: the TRF table maps "1" to "T30", and the "T30" charge entry has
					// price "30". That string goes to DeviceInfo.parseInt with 0 as the fallback
					// argument.
					return DeviceInfo.parseInt(Client.m_hashChargeList.get(""+key).getPrice(), 0);
				}
			}
		} else {
			if (Client.m_hashChargeList.containsKey(""+operator)) {
				return DeviceInfo.parseInt(Client.m_hashChargeList.get(""+operator).getPrice(), 0);
			}
		}

		return 0;
	}

}
