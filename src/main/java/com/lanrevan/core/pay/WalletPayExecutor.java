/*
 * Starts wallet payments for pay type 7. An empty or "idbank" CP pay type opens BankActivity with
 * a PayEntry built from the billing. Any other CP pay type posts a signed order to that type's pay
 * URL. doLogic then reads the numeric "status" from the response. On success it dismisses the
 * loading UI and, for the "line" type, opens the returned payment URL in an external app and
 * reports PENDING. Failures are reported through the callback with ERROR, NETWORK_ERROR or the
 * server's status code.
 */
package com.lanrevan.core.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.common.util.HashUtil;
import com.lanrevan.common.util.PayUtil;
import com.lanrevan.common.util.RequestEncoder;
import com.lanrevan.common.http.HttpClient;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.data.PayEntry;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.ServerResponse;
import com.lanrevan.pay.Client;
import com.lanrevan.ui.BankActivity;
import com.lanrevan.wallet.WalletResultWatcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletPayExecutor extends ClientExecutor
{

    ExecuteCallback callback;

    public WalletPayExecutor(ExecuteCallback cb)
    {
        this.callback = cb;
    }

    @Override
    public void onMobileActive(Billing billing) throws PayException {
        requestPayment(billing);
    }

    @Override
    public void onWifiActive(Billing billing) throws PayException {
        requestPayment(billing);
    }

    private void requestPayment(final Billing billing) {
        if(!"".equals(billing.getCPPayType()) && !"idbank".equals(billing.getCPPayType())){
			Map<String, Object> map = new HashMap<String, Object>();
			if(!TextUtils.isEmpty(Client.phoneNum())){
				map.put("", billing.getDesMsisdn());
			}else{
				map.put("", billing.getDesMsisdn());
			}
			map.put("productid", "" + billing.getProductId());
			if("line".equals(billing.getCPPayType())){
				// Price is sent in hundredths. For "line" the division is integer, so 1999 becomes
				// 19; otherwise it is float, giving 19.99. A price that is not an integer makes
				// Integer.parseInt throw NumberFormatException. That is not caught here and
				// reaches PayManager2's generic catch.
				map.put("price",(Integer.parseInt(""+billing.getPrice()) / 100));
			}else{
				map.put("price",(Float.parseFloat(""+billing.getPrice()) / 100));
			}
			String currency = billing.getCurrency();
			if(currency.equals("") && Client.CONTRY_CODE == 66 ){
				currency = "";
			}else if(currency.equals("") && Client.CONTRY_CODE == 62 ){
				currency = "";
			}else if(currency.equals("") && Client.CONTRY_CODE == 84 ){
				currency = "";
			}else if(currency.equals("") && Client.CONTRY_CODE == 86 ){
				currency = "";
			}
			
			map.put("promotionid",Client.getPromotionId());
			map.put("transactionid", billing.getTransactionId());
			map.put("currency", currency);
			map.put("propsName", billing.getPropsName());
			map.put("schema", billing.getScheme());
			map.put("version", 100040000);
			// Side effect: the billing's scheme is kept on Client as well as in the request.
			Client.scheme = billing.getScheme();
			try {
				String body = RequestEncoder.encode(map);
				// The hash covers the encoded body plus Client.getEncrypt(). It is added to map
				// after encoding, so it is sent alongside the body, not inside it.
				map.put("encrypt", HashUtil.hash(body + Client.getEncrypt()));
				String url = DefaultUrls.getPayUrl(billing.getCPPayType());
				ServerResponse serverResponse;
				serverResponse = HttpClient.post(billing.getActivity(), url, body, map);
				this.doLogic(serverResponse, billing);
			} catch (PayException e) {
				e.printStackTrace();
				billing.desc = "http error";
				BlueManager.mExecuteCallback.onResult(14, ErrorCode.ERROR, 0, billing);
			}
		}else{
			openBankActivity(billing);
		}
	}
    
    @Override
    public int doLogic(ServerResponse response, Billing billing) {
        int statusCode = response.getStatus();
        Logger2.debug("request code:"+statusCode);
        if (statusCode == ErrorCode.SUCCESS) {
            try {
                String responseString = response.getBody();
                JsonParser.MapResult mapResult = JsonParser.parseMap(responseString);
                statusCode = mapResult.getInt("status");
                Logger2.debug("status:"+statusCode);
                if (statusCode == ErrorCode.SUCCESS) {
                    billing.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DeviceInfo.dismissLoading();
                        }
                    });
                    // For any CP pay type other than "line", a successful status only dismisses
                    // the loading UI and reports nothing here.
                    if("line".equals(billing.getCPPayType())){
                    	openLinePay(billing,mapResult);
                    }
                } else {
                	callback.onResult(14, statusCode, 0, billing);
                }
            } catch (PayException e) {
                billing.desc= "wallet error:response result parse error";
				callback.onResult(14, ErrorCode.ERROR, 0, billing);
            }
        } else {
			callback.onResult(14, ErrorCode.NETWORK_ERROR, 0, billing);
        }
		return 0;
    }

	/**
	 * Copies the billing into a PayEntry, passed as the "entry" extra. The bank screen starts from
	 * the billing's activity, and the payment continues there.
	 */
	private void openBankActivity(Billing billing) {
		PayEntry payEntry = new PayEntry(Client.getProductId(),
				Client.getPromotionId(), billing.getTransactionId(),
				billing.getCustomId(), String.valueOf(billing.getPrice()),
				billing.getSmsId(), billing.getPropsName(),
				billing.getCurrency(), Client.getOperator());
		payEntry.scheme = billing.getScheme();
		payEntry.setPublisher(billing.getCPPayType());
		Intent intent = new Intent();
		intent.setClass(billing.getActivity(), BankActivity.class);
		intent.putExtra("entry", payEntry);
		billing.getActivity().startActivity(intent);
	}

	private void openLinePay(Billing billing, JsonParser.MapResult mapResult)
			throws PayException {
		// MapResult holds only top-level keys, so this looks up a key literally named
		// "info.paymentUrl.app". If it is missing, getString returns an empty URL.
		final String paymentUrl = mapResult.getString("info.paymentUrl.app");
		// Requires the external app at version 230 or later. Otherwise the user gets a toast and
		// the callback receives ERROR.
		if (!DeviceInfo.isAppInstalled(billing.getActivity(), "jp.naver.line.android", 230)) {
			Logger2.debug("please install linepay");
			billing.desc = ErrorMessage.get((byte) 16);
			DeviceInfo.showToast(billing.getActivity(), billing.desc);
			callback.onResult(14, ErrorCode.ERROR, 0, billing);
			return;
		}
		// Starting the activity must run on the UI thread. PENDING only means the external payment
		// was opened, not that it completed.
		billing.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(paymentUrl));
				billing.getActivity().startActivityForResult(intent, 1);
				callback.onResult(14, ErrorCode.PENDING, 0, billing);
			}
		});
	}

    /**
     * Requires the wallet app at version 3018 or later, and opens the app store instead if it is
     * missing. The response field "msg" gets the prefix "2_" and is decrypted with a key derived
     * from Client.getEncrypt(). The result must be JSON carrying "schema" and "mid". Any exception
     * in the outer block is only printed and no callback fires.
     */
    private void openWalletPay(Billing billing, JsonParser.MapResult result)
            throws PayException {
        if (!DeviceInfo.isAppInstalled(billing.getActivity(), "asia.lanrevan.client", 3018)) {
        	PayUtil.openAppStore(billing.getActivity(), "asia.lanrevan.client");
            return;
        }
        try {
        	final String schema;
            String msg = result.getRequiredString("msg");
            msg = new StringBuilder().append("2_").append(msg).toString();
            String key = PayUtil.deriveKey(Client.getEncrypt());
            msg = DeviceInfo.decrypt(msg, key);
            if (TextUtils.isEmpty(msg)) {
                Logger2.debug("decrypt for wallet from charge failed");
                callback.onResult(14, ErrorCode.WALLET_ERROR, 0, billing);
                return;
            }

            JsonParser.MapResult resultRedirect = JsonParser.parseMap(msg);

            schema = resultRedirect.getString("schema");

            String mid = resultRedirect.getString("mid");
            mid = PayUtil.decode(mid);
            String encrypt = resultRedirect.getString("");
            // The checksum is the hash of "mid=<mid>&encrypt=<encrypt>" with the signature token
            // appended directly after it.
            String raw = "mid=" + mid + "&encrypt=" + encrypt;

            String token = PayUtil.sign(raw);

            raw = raw + token;

            String hashed_raw = HashUtil.hash(raw);

            // LinkedHashMap keeps the payload in insertion order (mid, encrypt, checksum,
            // version). Entries with null values are left out of the JSON.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("mid", mid);
            params.put("encrypt", encrypt);
            params.put("checksum", hashed_raw);
            params.put("version", 100040000);

            JSONObject payload = new JSONObject();

            String paramName;

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                paramName = entry.getKey();
                Object obj = entry.getValue();
                if (obj == null)
                    continue;
                payload.put(paramName, obj);
            }
            final String json = payload.toString();
            billing.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();

                        Logger2.debug(json);

                        intent.setAction(Intent.ACTION_VIEW);
                        intent.putExtra("asia.lanrevan.PAY.DATA_KEY", json);
                        intent.setData(Uri.parse(schema));

                        billing.getActivity().startActivity(intent);

                        // After the wallet app is launched, the watcher receives the billing and
                        // callback so it can report the outcome.
                        new WalletResultWatcher(billing, callback);
                    } catch (Exception ex) {
                        Logger2.debug("call wallet error");
                        callback.onResult(14, ErrorCode.WALLET_ERROR, 0, billing);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void InitSDK(Billing billing) {

    }

	
}
