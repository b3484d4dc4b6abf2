/*
 * Handles SMS billing. When PayManager2 is enabled, a mobile activation posts the charge details
 * to the SMS endpoint. Wi-Fi activation, and mobile activation with it disabled, only run a local
 * ChargeChecker verification. Failures are reported through the callback with code 14 and an
 * ErrorCode. A successful verification, and a successful post while BlueManager is not processing,
 * produce no callback here. InitSDK does nothing.
 */
package com.lanrevan.core.pay;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.http.HttpClient;
import com.lanrevan.common.util.ChargeChecker;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.common.util.RequestEncoder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;

import java.util.HashMap;
import java.util.Map;

class SmsBillingExecutor extends ClientExecutor {
   private ExecuteCallback callback;

   public SmsBillingExecutor(ExecuteCallback callback) {
      this.callback = callback;
   }

   private void processMobilePay(Billing billing) throws PayException {
      // The charge list is keyed by the price as a string, e.g. a price of 600 looks up "600"; an
      // unknown price fails before any request is made.
      if(!Client.m_hashChargeList.containsKey("" + billing.getPrice())) {
         billing.desc = "PRICE IS ERROR!";
         this.callback.onResult(14, ErrorCode.FAILED, 0, billing);
      } else {
         if(BlueManager.isProcessing() && billing.isShowLoading2Dialog()) {
            DeviceInfo.showLoadingDialog(billing.getActivity(), (CharSequence) "",
                  (CharSequence) ErrorMessage.getMessage((byte)5, new Object[]{"5"}));
         }

         String url = DefaultUrls.getSmsUrl();
         String transactionId = billing.getTransactionId();
         String referenceId = billing.getReference().getReferenceId(transactionId);
         String desMsisdn = billing.getDesMsisdn();
         String uid = Client.getUid();
         int smsId = billing.getSmsId();
         String upNum = Client.m_hashChargeList.get("" + billing.getPrice()).getUpNum();
         // The signature covers referenceId, transactionId, msisdn, uid and smsId in that order,
         // the same values sent alongside it.
         String encrypt = RequestEncoder.encode(referenceId, transactionId, desMsisdn, uid, String.valueOf(smsId));
         Map<String, Object> params = new HashMap<>();
         params.put("referenceId", referenceId);
         params.put("transactionId", transactionId);
         params.put("msisdn", desMsisdn);
         params.put("deviceId", uid);
         params.put("smsId", smsId);
         params.put("dest", upNum);
         params.put("encrypt", encrypt);

         try {
            HttpClient.post(url, params);
         } catch (Exception e) {
            this.callback.onResult(14, ErrorCode.FAILED, 0, billing);
            return;
         }

         if(BlueManager.isProcessing()) {
            // While BlueManager is processing, a billing with no checks left (a check count below
            // 1, e.g. 0) is reported as CHECK_EXHAUSTED; otherwise it is reported as
            // CHECK_PENDING.
            if(billing.getCheckNum() < 1) {
               billing.desc = ErrorMessage.getMessage((byte)8);
               this.callback.onResult(14, ErrorCode.CHECK_EXHAUSTED, 0, billing);
               return;
            }

            this.callback.onResult(14, ErrorCode.CHECK_PENDING, 0, billing);
            return;
         }
      }

   }

   private void verifyBilling(Billing billing) throws PayException {
      // The billing is compared with the pre-content stored for its price; only a mismatch
      // triggers a callback.
      if(!ChargeChecker.check(billing, ClientHelper.getPreContent(billing.getPrice()))) {
         this.callback.onResult(14, ErrorCode.FAILED, 0, billing);
      }

   }

   @Override
   public void InitSDK(Billing billing) {
   }

   @Override
   public void onMobileActive(Billing billing) throws PayException {
      if(PayManager2.enabled) {
         this.processMobilePay(billing);
      } else {
         this.verifyBilling(billing);
      }

   }

   @Override
   public void onWifiActive(Billing billing) throws PayException {
      this.verifyBilling(billing);
   }
}
