/*
 * Sends a card payment request for a Billing to the card endpoint chosen by its pay type and card
 * number, and hands the server's reply to the inherited doLogic handler. Mobile and Wi-Fi
 * activation both take this same path, and InitSDK does nothing. A failed request is reported
 * through the callback with REQUEST_ERROR instead of being thrown.
 */
package com.lanrevan.core.pay;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.http.HttpClient;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.HashUtil;
import com.lanrevan.common.util.RequestEncoder;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.ServerResponse;
import com.lanrevan.pay.Client;

import java.util.HashMap;
import java.util.Map;

public class CardBillingExecutor extends ClientExecutor {
   ExecuteCallback callback;

   public CardBillingExecutor(ExecuteCallback callback) {
      this.callback = callback;
   }

   private void processCardPay(Billing billing) throws PayException {
      String url = DefaultUrls.getCardUrl(billing.getCPPayType(), billing.getCard());
      Map params = new HashMap();
      params.put("transactionId", billing.getTransactionId());
      params.put("cardNo", billing.getCard().replace(" ", ""));
      // The serial number is sent only when the card number is longer than three characters, e.g.
      // "1234" includes it and "123" does not; spaces are stripped from both values, so "12 34" is
      // sent as "1234".
      if(billing.getCard() != null && billing.getCard().length() > 3) {
         params.put("serialNo", billing.getSerialNo().replace(" ", ""));
      }

      params.put("productId", billing.getProductId());
      params.put("promotionId", billing.getPromotionId());
      params.put("propsName", billing.getPropsName());
      params.put("msisdn", billing.getDesMsisdn());
      params.put("version", 100040000);
      params.put("customerId", billing.getCustomId());
      params.put("provider", billing.getCPPayType());

      ServerResponse response;
      try {
         // The hash covers the encoded parameters taken before encrypt is added, followed by the
         // client's encrypt value, so the encrypt entry itself is not part of what it signs.
         String encoded = RequestEncoder.encode(params).toString();
         params.put("encrypt", HashUtil.hash(encoded + Client.getEncrypt()));
         response = HttpClient.post(billing.getActivity(), url, encoded, params);
      } catch (Exception e) {
         this.callback.onResult(14, ErrorCode.REQUEST_ERROR, 0, billing);
         // card number and serial stay out of the log
         Logger2.error("the get is ERROR >>>> " + billing.getTransactionId());
         return;
      }

      if(this.doLogic(response, billing) == -1) {
         return;
      }
   }

   @Override
   public void InitSDK(Billing billing) {
   }

   @Override
   public void onMobileActive(Billing billing) throws PayException {
      this.processCardPay(billing);
   }

   @Override
   public void onWifiActive(Billing billing) throws PayException {
      this.processCardPay(billing);
   }
}
