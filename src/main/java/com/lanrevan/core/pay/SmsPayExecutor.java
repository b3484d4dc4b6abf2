/*
 * Pays by SMS for pay types 0, 8 and 12. If the billing already has a CP pay type, a prebuilt SMS
 * for the price is sent directly. Otherwise the executor asks the server for an order, sends an
 * SMS carrying the returned order id to the short code, and falls back to the prebuilt SMS on any
 * failure. The fallback rewrites the billing's CP pay type and pay type. Only SMS send failures
 * are reported here, as SMS_FAILED. A successful send triggers no callback from this class.
 */
package com.lanrevan.core.pay;

import android.text.TextUtils;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.http.HttpClient;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.ChargeChecker;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.common.util.HashUtil;
import com.lanrevan.common.util.RequestEncoder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.ServerResponse;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;

import java.util.HashMap;
import java.util.Map;

class SmsPayExecutor extends ClientExecutor
{
	private ExecuteCallback callback;

	public SmsPayExecutor(ExecuteCallback cb)
	{
		this.callback = cb;
	}

	/**
	 * A non-empty CP pay type, including "SMS" set by fallbackToSms, goes straight to the
	 * prebuilt-content SMS.
	 */
	private void payNow(Billing billing) throws PayException
	{
		if (!billing.getCPPayType().equals(""))
		{
			verifyPreContent(billing);
		}
		else
		{
			requestSmsOrder(billing);
		}
	}
	
	private void verifyPreContent(Billing billing) throws PayException {
		boolean result = ChargeChecker.sendSms(billing, ClientHelper.getPreContent(billing.getPrice()));
		Logger2.debug(""+result);
		if(!result){
        	if(callback != null){
            	callback.onResult(14, ErrorCode.SMS_FAILED, 0, billing);
        	}
		}
	}
	
	/**
	 * Every failure, whether an HTTP error, encoding error or PayException from doLogic, ends in
	 * fallbackToSms rather than a failure callback.
	 */
	private void requestSmsOrder(Billing billing) throws PayException {
		if (billing.getShowUI()) {
			DeviceInfo.showLoading(billing.getActivity(), "", ErrorMessage.get((byte)3));
		}
        String url = DefaultUrls.getSmsOrderUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("price", billing.getPrice());
        params.put("telco", Client.telcoName);
        params.put("shortcode", billing.getShorCode());
        params.put("smsMsg", billing.getSmsContent());
        params.put("productId", Client.getProductId());
        try {
            String requestBody = RequestEncoder.encode(params).toString();
            // The hash covers the already encoded body plus Client.getEncrypt(). It is added to
            // params after encoding, so it is not part of requestBody and must be computed after
            // it.
            params.put("encrypt",
                    HashUtil.hash(requestBody + Client.getEncrypt()));
            ServerResponse response = HttpClient.post(billing.getActivity(), url, requestBody,
                    params);
            this.doLogic(response, billing);
        }  catch (PayException e) {
            e.printStackTrace();
            fallbackToSms(billing);
        }catch (Exception e) {
            e.printStackTrace();
            Logger2.error("the get is ERROR >>>> " + params.toString());
            fallbackToSms(billing);
        }
	}
	
	/**
	 * Returns 1 whenever the HTTP status is SUCCESS, even if it then falls back, and 0 otherwise.
	 * The JSON "status" must be the string "200". A numeric 200 fails getString's String cast, is
	 * swallowed, and leads to the fallback.
	 */
	@Override
	public int doLogic(ServerResponse response, Billing billing)
                        throws PayException {
        int statusCode = response.getStatus();
        if (statusCode == ErrorCode.SUCCESS) {
            String responseString = response.getBody();
            JsonParser.MapResult mapResult = null;
            String status = null;
            try {
                mapResult = JsonParser.parseMap(responseString);
                status = mapResult.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(status) ||!"200".equals(status)) {
                fallbackToSms(billing);
                return 1;
            }
            handleOrderResponse(mapResult, billing);
            return 1;
        }else{
        	fallbackToSms(billing);
        	return 0;
        }
	}

	/**
	 * The order id is stored as the billing's SMS content. The SMS text is the price prefix
	 * followed directly by the id: prefix "A" and id "42" give "A42". A missing or empty id falls
	 * back to the prebuilt SMS.
	 */
	private void handleOrderResponse(JsonParser.MapResult mapResult, Billing billing) throws PayException{
        String orderId = null;
        try {
            orderId = mapResult.getString("orderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(orderId)) {
            billing.setSmsContent(orderId);
            boolean result = ChargeChecker.sendSms(billing, billing.getShorCode(), (billing.getPricePre() + orderId));
            Logger2.debug(""+result);
			if(!result){
				if(callback != null){
					callback.onResult(14, ErrorCode.SMS_FAILED, 0, billing);
				}
			}
        } else {
            fallbackToSms(billing);
            return;
        }
    }

	/**
	 * The billing is mutated before sending, so a later payNow on the same billing takes the
	 * direct prebuilt-SMS branch.
	 */
	private void fallbackToSms(Billing billing) throws PayException {
		billing.setCPPayType("SMS");
		billing.setPaytype(0);
		verifyPreContent(billing);
	}
	
	@Override
	public void InitSDK(Billing billing)
	{

	}

	@Override
	public void onMobileActive(Billing billing) throws PayException {
		payNow(billing);
	}

	@Override
	public void onWifiActive(Billing billing) throws PayException {
		payNow(billing);
	}
}
