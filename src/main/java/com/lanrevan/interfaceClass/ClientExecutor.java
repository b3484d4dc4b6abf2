/*
 * Base for executors that initialize an SDK and handle Wi-Fi or mobile activation. It supplies
 * doLogic, which turns a server response into a payment status and reports failures through
 * BlueManager's callback with action 14.
 */
package com.lanrevan.interfaceClass;

import com.lanrevan.base.exception.PayException;
import com.lanrevan.base.log.Logger2;
import com.lanrevan.core.pay.BlueManager;
import com.lanrevan.core.pay.JsonParser;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.pay.IPayCallback;

public abstract class ClientExecutor {
	IPayCallback payCallback;
	public abstract void InitSDK(Billing billing);
	public abstract void onWifiActive(Billing billing) throws PayException;
	public abstract void onMobileActive(Billing billing) throws PayException;

	/**
	 * Returns -1 with no callback for null inputs. It returns -1 after a callback for a non-OK
	 * response status, an unparsable body or a missing "status". Otherwise it returns the parsed
	 * status, and any status other than pending or success is also reported through the callback.
	 */
	public int doLogic(ServerResponse resp, Billing billing) throws PayException {
        if (resp == null || billing == null) {
            return -1;
        }

        if (resp.getStatus() != ErrorCode.REQUEST_OK) {
            BlueManager.mExecuteCallback.onResult(14, ErrorCode.NETWORK_ERROR, 0, billing);
            return -1;
        }
		Logger2.log(resp.getBody());
		String data = resp.getBody();
		int status = ErrorCode.DATA_ERROR;
		try {

            JsonParser.MapResult resultMap = JsonParser.parseMap(data);

            try {
                status = resultMap.getInt("status");
            } catch (PayException e) {
                billing.desc = data;
                BlueManager.mExecuteCallback.onResult(14, ErrorCode.DATA_ERROR, 0, billing);
                return -1;
            }

			// The "price" field is optional; when it is absent, the billing price is left
			// unchanged.
			try{
				billing.setPrice(resultMap.getInt("price"));
			}catch (PayException e){
			}

			if(status != ErrorCode.PAY_PENDING && status != ErrorCode.PAY_SUCCESS){
				BlueManager.mExecuteCallback.onResult(14, status, 0, billing);
			}

		} catch (PayException e) {
            billing.desc = e.getMessage();
            BlueManager.mExecuteCallback.onResult(14, ErrorCode.DATA_ERROR, 0, billing);
            return -1;
        }
		return status;
	}
}
