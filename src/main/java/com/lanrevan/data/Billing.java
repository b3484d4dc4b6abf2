/*
 * Adds per-order state for an SMS payment flow to the base billing record: a sequence id, a
 * process flag, the pay type, price and SMS indexes, a result flag and an order id. Constructors
 * copy a Billing2 and reset that state, clone a Billing at a new price and keep the state, or
 * delegate to a matching Billing2 constructor. getShorCode, getSmsContent and getPricePre choose
 * their output by cpPayType and by the price. They read lookup tables held statically on Client.
 */
package com.lanrevan.data;

import android.app.Activity;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.pay.Client;

import java.io.Serializable;

public class Billing extends Billing2 implements Serializable
{
	public final static String PUBLISHER_HUAWEI = "";
	
	private static final long serialVersionUID = -6919461967497580385L;	
		
	private int sequenceId;
	private int processFlag;	
	private int payType;
	private int priceIndex;
	private int smsIndex;
	private boolean getResult;

	private String orderTid;
	
	/**
	 * Copies the shown fields of the source and makes new String copies of desc, card, serialNo
	 * and cpPayType. When card, serialNo or cpPayType is null it falls back to "", so the later
	 * cpPayType.equals calls do not hit a null.
	 */
	public Billing(Billing2 billing)
	{
		super(billing.getActivity(), billing.getReference());
		customId = billing.getCustomId();
		productId = billing.getProductId();
		promotionId = billing.getPromotionId();
		transactionId = billing.getTransactionId();
		price = billing.getPrice();
		smsId = billing.getSmsId();
		propsName = billing.getPropsName();		
		operator = billing.getOperator();
		desMsisdn = billing.getDesMsisdn();
		card = billing.getCard();
		showUI= billing.getShowUI();
		currency = billing.getCurrency();
		checkNum = billing.getCheckNum();
		scheme = billing.getScheme();
		if (billing.desc != null)
			desc = new String(billing.desc);
		if (billing.card != null)
			card = new String(billing.card);
		else card = "";
		if (billing.serialNo != null)
			serialNo = new String(billing.serialNo);
		else serialNo = "";		
		if (billing.cpPayType !=null)
			cpPayType = new String(billing.cpPayType);
		else cpPayType = "";		
		// The order id starts as the source's transaction id; setOrderTID can replace it later.
		orderTid = billing.getTransactionId();
		
		// Resets the flow state: processFlag 2 makes isFinalSms true, and the SMS count starts at
		// 0.
		sequenceId = 0;
		processFlag = 2;
		payType = 0;
		smsIndex = 0;
		getResult = false;
	}
	
	/**
	 * Clones a Billing at another price and carries over its flow state and order id. cpPayType,
	 * serialNo and scheme are not assigned here, so they keep whatever the super constructor
	 * leaves.
	 */
	public Billing(Billing billing, int currentPrice)
	{
		super(billing.getActivity(), billing.getReference());
		customId = billing.getCustomId();
		productId = billing.getProductId();
		promotionId = billing.getPromotionId();
		transactionId = billing.getTransactionId();
		price = currentPrice;
		smsId = billing.getSmsId();
		propsName = billing.getPropsName();		
		operator = billing.getOperator();
		desMsisdn = billing.getDesMsisdn();
		card = billing.getCard();
		showUI= billing.getShowUI();
		currency = billing.getCurrency();		
		checkNum = billing.getCheckNum();
		if (billing.desc != null)
			desc = new String(billing.desc);
		
		sequenceId = billing.getSequenceId();
		processFlag = billing.getProcessFlag();
		payType = billing.getPayType();
		smsIndex = billing.getSMSIndex();
		getResult = billing.isGetResult();
		orderTid = billing.getOrderTID();
	}

	public Billing(Activity activity, JsonParser reference, String cpPayTypeParam)
	{
		super(activity, reference, cpPayTypeParam);
		
		sequenceId = 0;
		processFlag = 2;
		payType = 0;
		smsIndex = 0;
		getResult = false;
	}

	public Billing(Activity activity, String productIdParam, int priceParam,
			String propsNameParam, String  operatorParam,
			String  smsIdParam, String serialNoParam,JsonParser reference, boolean showUIParam,
			int checkNumParam) 
	{
		super(activity, productIdParam, priceParam, propsNameParam, operatorParam , smsIdParam, 
				serialNoParam, reference, showUIParam, checkNumParam);
		sequenceId = 0;
		processFlag = 2;
		payType = 0;
		smsIndex = 0;
		getResult = false;
	}

	public Billing(Activity activity, String productIdParam, int priceParam, int checkNumParam, String currencyParam) {
		super(activity, productIdParam, priceParam, checkNumParam, currencyParam);
		sequenceId = 0;
		processFlag = 2;
		payType = 0;
		smsIndex = 0;
		getResult = false;
	}

	/**
	 * This constructor does not reset the flow fields, so they keep Java defaults. processFlag is
	 * then 0, which makes isFinalSms return false.
	 */
	public Billing(Activity activity, String titleParam, int priceParam, String currencyParam) {
		super(activity, titleParam, priceParam, currencyParam);
	}
	
	public void setPaytype(int payTypeParam)
	{
		payType = payTypeParam;
	}
	
	public int getPayType()
	{
		return payType;
	}	
	
	public int getSequenceId() 
	{
		return sequenceId;
	}
	
	public void setSequenceId(int seqId) 
	{
		sequenceId =seqId;
	}
	
	public int getProcessFlag() 
	{
		return processFlag;
	}
	
	public void setProcessFlag(int processFlagParam)
	{
		processFlag = processFlagParam;
	}	
	
	public int getPriceIndex()
	{
		return priceIndex;
	}
	
	public void setPriceIndex(int priceIndexParam)
	{
		priceIndex = priceIndexParam;		
	}

	public void addSMSIndex()
	{
		smsIndex++;
	}
	
	public int getSMSIndex()
	{
		return smsIndex;
	}
	
	public void setOrderTID(String orderTID)
	{
		// new String(orderTID) throws NullPointerException when the argument is null.
		orderTid = new String(orderTID);		
	}
	
	public String getOrderTID()
	{
		return orderTid;
	}
	
	/**
	 * Returns true only when processFlag is 2, which every constructor except the (Activity,
	 * String, int, String) one sets.
	 */
	public boolean isFinalSms()
	{
		if(processFlag == 2)
			return true;
		else
			return false;
	}
	
	
	public void copyOrder(Billing2 order) 
	{
	}
	
	/**
	 * Sets the flag that the no-argument isGetResult returns.
	 */
	public void isGetResult(boolean resultParam)
	{
		getResult = resultParam;
	}
	
	public boolean isGetResult()
	{
		return getResult;
	}
	
	private String paymentCode;
	
	public String getPaymentCode()
	{
		return paymentCode;
	}
	
	public void setPaymentCode(String paymentCodeParam)
	{
		paymentCode = paymentCodeParam;
	}
	
	private String shortCode;
	
	/**
	 * Picks the destination number in a fixed order. For "bankcharge" it uses the smsCenter of
	 * Client.m_BankChargeInfo. In the branch where Client.m_DcbInfo.chargeType is 1 it uses the
	 * value last passed to setShorCode. Otherwise it uses the upNum of the entry keyed by the
	 * price text, so price 500 looks up "500".
	 */
	public String getShorCode() throws PayException
	{
		if(cpPayType.equals("bankcharge"))
		{
			shortCode = Client.m_BankChargeInfo.smsCenter;
			return shortCode;
		}
		
		if(cpPayType.equals("") && Client.m_DcbInfo.chargeType == 1)
		{
			return shortCode;
		}
		
		if(!Client.m_hashChargeList.containsKey(""+price))
		{
			// A price with no table entry fails with PRICE_NOT_FOUND and the price text instead of
			// returning null.
			throw new PayException(ErrorCode.PRICE_NOT_FOUND, ""+price);
		}
		PriceNode price_node = Client.m_hashChargeList.get(""+price);
		
		// When the key exists but maps to null, shortCode keeps its previous value.
		if (price_node != null)
		{
			shortCode = price_node.getUpNum();
		}
		
		return shortCode;
	}
	
	public void setShorCode(String shortCodeParam)
	{
		shortCode = shortCodeParam;
	}
	
	private String smsContent;
	
	public void setSmsContent(String smsContentParam)
	{
		smsContent = smsContentParam;
	}
	
	/**
	 * For "bankcharge" the body is the record from buildPayInfo. In every other case the result
	 * joins a base string, smsId, promotionId and the fixed number 100040000, each followed by
	 * BlueManager.spliteFlag. For "SMS" the base comes from requestCode.isTrueString(orderTid).
	 */
	public String getSmsContent()
	{
		String sms_content = null;		
		JsonParser requestCode = getReference();
		StringBuilder sms = new StringBuilder();
		
		if(cpPayType.equals("bankcharge"))
		{
			sms_content = buildPayInfo(this, BlueManager.spliteFlag);		
			
			return sms_content;
		}
		if(cpPayType.equals("SMS") || cpPayType.equals(""))
		{
			sms_content = requestCode.isTrueString(orderTid);
		}
		else if(cpPayType.equals("") && Client.m_DcbInfo.chargeType == 1)
		{
			return smsContent;
		}
		else if(cpPayType.equals("") && Client.m_DcbInfo.chargeType == 0)
		{
			sms_content = requestCode.isTrueString(orderTid);
		}
		// When no branch set sms_content, StringBuilder appends the text "null" as the base.
		String name = sms.append(sms_content).append(BlueManager.spliteFlag).append(smsId).
				append(BlueManager.spliteFlag).append(promotionId).append(BlueManager.spliteFlag).
				  append(100040000).append(BlueManager.spliteFlag).toString();
		return name;
	}
	
	public String getPricePre()
	{
		// Returns "" both when the price has no entry and when its entry is null.
		if(Client.m_hashChargeList.containsKey(""+price))
		{
			PriceNode price_node = Client.m_hashChargeList.get(""+price);
			if (price_node != null)
				return price_node.getStringPre();
		}
		
		return "";
	}
	
	// Built from this billing's own fields; the order argument is not read.
	private String buildPayInfo(Billing order, String splitFlag)
	{
		// Joins the mapped transaction id, promotion id, price, IMSI and IMEI with splitFlag, in
		// that order.
		return getReference().parseMap(transactionId) + splitFlag + promotionId + splitFlag + price
				+ splitFlag + Client.getIMSI() + splitFlag + Client.getIMEI();
	}

	
}
