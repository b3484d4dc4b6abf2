/*
 * Handles every pay type not mapped to another executor. It sends the prebuilt SMS for the price
 * and then always reports a failure: ErrorCode.ERROR with a fixed description if the SMS went out,
 * CLIENT_UNDOWN if it did not.
 */
package com.lanrevan.core.pay;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.util.ChargeChecker;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.pay.ClientHelper;

class UndownPayExecutor extends ClientExecutor
{
    ExecuteCallback callback;

    public UndownPayExecutor(ExecuteCallback cb)
    {
        this.callback = cb;
    }

	/**
	 * Network type makes no difference: both entry points run this same check.
	 */
	private void checkPayResult(Billing billing) throws PayException {
        boolean result = ChargeChecker.sendSms(billing, ClientHelper.getPreContent(billing.getPrice()));
        if (result) {
            billing.desc = "unknow error:ClientUndown";
            callback.onResult(14, ErrorCode.ERROR, 0, billing);
            return;
        } 
		callback.onResult(14, ErrorCode.CLIENT_UNDOWN, 0, billing);
	}

	@Override
	public void InitSDK(Billing billing) {
		
	}

	@Override
	public void onMobileActive(Billing billing) throws PayException {
		checkPayResult(billing);
	}

	@Override
	public void onWifiActive(Billing billing) throws PayException {
		checkPayResult(billing);
	}
}
