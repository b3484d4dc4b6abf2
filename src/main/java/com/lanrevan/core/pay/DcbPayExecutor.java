/*
 * Runs a carrier billing charge for a Billing and reports every outcome through the
 * ExecuteCallback given to the constructor. onMobileActive and onWifiActive both call
 * resolveMsisdn, which takes the phone number from Client, from a device query or from a phone
 * input dialog, stores it on the billing, and then hands off to dispatchDcbRequest.
 * dispatchDcbRequest picks one of two signed charge requests by Client.m_DcbInfo.channelType. A
 * separate verification path shows a dialog with a resend button and a code field, and
 * verifyPinCode and sendPinCodeRequest run their HTTP calls on new threads. codeInput and
 * countDownTimer are static, so every instance shares them.
 */
package com.lanrevan.core.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.net.HttpClient;
import com.lanrevan.common.util.ButtonCountDownTimer;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.common.util.HashUtil;
import com.lanrevan.common.util.PhoneInputDialog;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.ServerResponse;
import com.lanrevan.interfaceClass.StatusCallback;
import com.lanrevan.pay.Client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DcbPayExecutor extends ClientExecutor
{
  public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
  /**
   * Replaced each time showVerifyDialog builds a dialog; the positive button reads it at click
   * time, so it always holds the field of the most recent dialog.
   */
  private static EditText codeInput;
  /**
   * Created only while null, so it stays tied to the resend button of the first dialog built after
   * class load; later dialogs reuse it (60 s total, 1 s ticks).
   */
  private static ButtonCountDownTimer countDownTimer;
  /**
   * Reassigned for each dialog; the resend click listener reads this field when clicked, not the
   * button it was attached to.
   */
  private Button resendButton;

  ExecuteCallback callback;

  public DcbPayExecutor(ExecuteCallback callback)
  {
    this.callback = callback;
  }

  /**
   * Nothing to prepare; the work starts in the network-state entry points below.
   */
  public void InitSDK(Billing billing)
  {
  }

  /**
   * A non-empty Client.phoneNum() is used directly; otherwise msisdnMode decides between an
   * asynchronous device query and manual entry.
   */
  private void resolveMsisdn(final Billing billing)
  {
    if (TextUtils.isEmpty(Client.phoneNum()))
    {
      if (Client.m_DcbInfo.msisdnMode == 0)
        DeviceInfo.queryPhoneNumber(billing.getActivity(), new StatusCallback()
        {
          public void onStatus(int status, String phoneInfo)
          {
            // STATUS_OK continues with the parsed number, STATUS_FAILED falls back to manual
            // entry, and any other status is reported as CANCEL.
            if (status == StatusCallback.STATUS_OK) {
              billing.setDesMsisdn(DeviceInfo.parseMsisdn(phoneInfo));
              String  telcoName =  DeviceInfo.parseTelcoName(phoneInfo);
              Logger2.info("------telcoName:"+telcoName);
              // Client.telcoName is overwritten only by a non-empty parsed name, so an earlier
              // value survives a failed parse.
              if(!TextUtils.isEmpty(telcoName)) Client.telcoName = telcoName;
              dispatchDcbRequest(billing);
            }else if (status == StatusCallback.STATUS_FAILED) {
              requestVerifyCode(billing);
            } else {
              callback.onResult(14, ErrorCode.CANCEL, 0, billing);
            }
          }
        });
      else
        requestVerifyCode(billing);
      // Both asynchronous branches call dispatchDcbRequest themselves; without this return the
      // request would also go out at once with no number set.
      return;
    }
    billing.setDesMsisdn(Client.phoneNum());
    dispatchDcbRequest(billing);

  }

  /**
   * Shows PhoneInputDialog with an empty initial text; the charge continues only from its result
   * callback.
   */
  private void requestVerifyCode(final Billing billing)
  {
    PhoneInputDialog.show(billing.getActivity(), billing, this.callback, "", new PhoneInputDialog.InputCallback()
    {
      @Override
      public void onEvent(int event)
      {
      }

      @Override
      public void onResult(int status, String msisdn)
      {
        // Status 1 accepts the typed number, -1 ends without any callback, and any other status
        // reports CANCEL.
        if (status == 1) {
          billing.setDesMsisdn(msisdn);
          // The telco name is parsed from the typed number string itself.
          String  telcoName =  DeviceInfo.parseTelcoName(msisdn);
          Logger2.info("------telcoName:"+telcoName);
          if(!TextUtils.isEmpty(telcoName)) Client.telcoName = telcoName;
          dispatchDcbRequest(billing);
        }else if (status != -1) {
          callback.onResult(14, ErrorCode.CANCEL, 0, billing);
        }
      }
    });
  }

  /**
   * channelType 4 uses sendDcbRequestAlt and 7 uses sendDcbRequest; the two values exclude each
   * other, so at most one runs, and any other value sends nothing and reports nothing.
   */
  private void dispatchDcbRequest(Billing billing)
  {
    if (Client.m_DcbInfo.channelType == 4)
      sendDcbRequestAlt(billing);
    if (Client.m_DcbInfo.channelType == 7)
      sendDcbRequest(billing);
  }



  /**
   * Runs on the calling thread and blocks it for the HTTP call. The LinkedHashMap keeps insertion
   * order, which is the order buildSignedQuery joins in.
   */
  private void sendDcbRequest(final Billing billing)
  {
    Logger2.info("request the dcb");
    if (billing.getShowUI())
    {
      DeviceInfo.showLoading(billing.getActivity(), "", "");
    }
    final Map<String, Object> dcbParams = new LinkedHashMap<String, Object>();
    Logger2.info("paytype:" + billing.getCPPayType());

    final int price = billing.getPrice();

    dcbParams.put("productId", "" + billing.getProductId());
    dcbParams.put("price", price);
    dcbParams.put("promotionId", billing.getPromotionId());
    dcbParams.put("transactionId", billing.getTransactionId());
    try
    {
      // All seven fields are in the map before signing, so imsi, the number and telco_name are
      // covered by the hash.
      String url = DefaultUrls.getChargeUrl(7);
      dcbParams.put("imsi", Client.m_iIMSI);
      dcbParams.put("",billing.getDesMsisdn());
      dcbParams.put("telco_name",Client.telcoName);

      // The hash is computed before "encrypt" is put, so the signature never covers itself.
      String encryStr = buildSignedQuery(dcbParams, Client.getEncrypt()).toString();
      // A separate hand-built query string is passed to HttpClient.request together with the map.
      String params = "" + dcbParams.get("productId").toString()
          + "&price=" + dcbParams.get("price").toString()
          + "&promotionId="  + dcbParams.get("promotionId").toString()
          + "&transactionId=" +dcbParams.get("transactionId").toString()
          + "&imsi=" + dcbParams.get("imsi").toString()
          + dcbParams.get("") + "&telco_name="
          + dcbParams.get("telco_name");
      dcbParams.put("encrypt", encryStr);

      // doLogic delegates to ClientExecutor; a PayException from the request or from doLogic
      // reports its own code through the callback.
      ServerResponse httpResponse = HttpClient.request(billing.getActivity(), url, params, dcbParams);
      doLogic(httpResponse, billing);
    }
    catch (PayException e)
    {

      billing.desc = e.getMessage();
      callback.onResult(14, e.getCode(), 0, billing);

      e.printStackTrace();
      Logger2.error("the dcb is ERROR >>>> " + dcbParams.toString());
    }
    catch (Exception e) {

      // Any other exception, including the wrapped one thrown by buildSignedQuery, reports
      // ErrorCode.ERROR with the exception message as desc.
      billing.desc = e.getMessage();
      callback.onResult(14, ErrorCode.ERROR, 0, billing);
      e.printStackTrace();
    }
  }



  /**
   * Uses lowercase keys and a different field order from sendDcbRequest, and its signature covers
   * only the four product fields.
   */
  private void sendDcbRequestAlt(Billing billing)
  {
    Logger2.info("request the dcb");
    if (billing.getShowUI())
    {
      DeviceInfo.showLoading(billing.getActivity(), "", "");
    }
    Map<String, Object> dcbParams = new LinkedHashMap<String, Object>();
    Logger2.info("paytype:" + billing.getCPPayType());

    dcbParams.put("productid", "" + billing.getProductId());
    dcbParams.put("price", billing.getPrice());
    dcbParams.put("promotionid", billing.getPromotionId());
    dcbParams.put("transactionid", billing.getTransactionId());
    try {
      String url = DefaultUrls.getChargeUrl(4);
      // Signing happens before imsi and the number are added, so those two values are sent but not
      // hashed.
      String encryStr = buildSignedQuery(dcbParams, Client.getEncrypt()).toString();

      dcbParams.put("imsi", Client.m_iIMSI);
      dcbParams.put("",billing.getDesMsisdn());
       // The query starts with the imsi value and then the number value.
       String params = "" + dcbParams.get("imsi").toString()
        + dcbParams.get("").toString()
        + "&productid="+ dcbParams.get("productid").toString()
        + "&price="+ dcbParams.get("price").toString()
        + "&promotionid="+ dcbParams.get("promotionid").toString()
        + "&transactionid="+ dcbParams.get("transactionid");
      dcbParams.put("encrypt", encryStr);


      ServerResponse httpResponse = HttpClient.request(billing.getActivity(), url, params, dcbParams);

      doLogic(httpResponse, billing);
    }
    catch (Exception e)
    {
      // Every failure here, PayException included, reports ErrorCode.ERROR, whereas sendDcbRequest
      // keeps the PayException code.
      e.printStackTrace();
      Logger2.error("the dcb is ERROR >>>> " + dcbParams.toString());
        billing.desc = e.getMessage();
        callback.onResult(14, ErrorCode.ERROR, 0, billing);
    }
  }



  // Joins the parameters in insertion order as key=value pairs, appends the key and hashes the result
  public String buildSignedQuery(Map<String, Object> params, String token) throws Exception {
        // Example: entries a=1 and b=x with token T give the text "a=1&b=xT", which is passed to
        // HashUtil.hash.
        try {
            StringBuffer query = new StringBuffer();
            for (String key : params.keySet()) {
                String value = String.valueOf(params.get(key));
                if (null == value) {
                    value = "";
                }
                query.append(key + "=" + value + "&");
            }
            // Drops the trailing '&'; an empty map makes substring(0, -1) throw, which the catch
            // rethrows wrapped.
            String unsigned = query.toString().substring(0, query.toString().length() - 1);
            String encryStr = unsigned + token;
            Logger2.info("encry:" + unsigned);
            encryStr = HashUtil.hash(encryStr);
            return encryStr;
        } catch (Exception e) {
            e.printStackTrace();
            // The rethrow is a plain Exception, so callers that catch PayException first handle it
            // in their generic branch.
            throw new Exception(e);
        }
    }

  /**
   * The return value of the super call is discarded and 0 is always returned; a PayException
   * thrown by the super call still propagates to the caller.
   */
  public int doLogic(ServerResponse response, Billing billing)
      throws PayException
  {
      super.doLogic(response, billing);
    return 0;
  }

  /**
   * Called from the resend button with the text of the number field. The signature hashes the
   * hand-built query plus Client.getEncrypt(), so HashMap order does not matter here.
   */
  private void verifyPinCode(final Billing billing, final String pinCode)
  {
    new Thread(
        new Runnable()
        {
          public void run()
          {
            String url = DefaultUrls.getVerifyUrl(5);
            Map params = new HashMap();
            params.put("", pinCode);
            params.put("productid", "" + billing.getProductId());
            params.put("price", billing.getPrice());
            params.put("promotionid", Client.getPromotionId());
            params.put("transactionid", billing.getTransactionId());
            params.put("version", 100040000);
            // In this string the transaction key is written transactionId, while the map key is
            // transactionid.
            String query = "" + params.get("").toString() + "&productid=" + params
                .get("productid").toString() + "&price=" + billing.getPrice() + "&promotionid=" + params.get("promotionid").toString() + "&transactionId=" + params.get("transactionid") + "&version=" + params.get("version");
            try
            {
              params.put("encrypt", HashUtil.hash(query + Client.getEncrypt()));
              ServerResponse serverResponse = HttpClient.request(billing.getActivity(), url, query, params);
              // The HTTP status is checked first, then the JSON "status" field of the body.
              if (serverResponse.getStatus() == 200)
              {
                JsonParser.MapResult mapResult = JsonParser.parseMap(serverResponse.getBody());
                int status = mapResult.getInt("status");
                if (status ==  ErrorCode.SUCCESS)
                {
                  DeviceInfo.dismissLoading();
                  // showVerifyDialog posts its work to the UI thread, so it can be called from
                  // this background thread.
                  showVerifyDialog(billing.getActivity(), billing);

                }
                else {

                  callback.onResult(14, status, 0, billing);
                }

              } else {
                // A non-200 reply reports ERROR, with the HTTP code placed in desc.
                billing.desc = "net work is error.Error code:" + serverResponse.getStatus();
                callback.onResult(14, ErrorCode.ERROR, 0, billing);
              }

            }
            catch (Exception e) {

                e.printStackTrace();
                billing.desc = e.getMessage();
                callback.onResult(14, ErrorCode.ERROR, 0, billing);

            }

          }
        }
    )
        .start();
  }

  private void showVerifyDialog(final Activity activity, final Billing billing)
  {
    if ((activity == null) || (billing == null)) {
      try
      {
        throw new PayException(ErrorCode.ERROR, "", new Object());

      }
      catch (PayException e)
      {
        e.printStackTrace();
        billing.desc = e.getMessage();
        callback.onResult(14, ErrorCode.ERROR, 0, billing);
      }

    }
    // Views must be created on the UI thread, and callers include background threads.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog verifyDialog = builder.create();
        verifyDialog.setCanceledOnTouchOutside(false);
        // The dialog is not cancelable, so only its two buttons end it.
        verifyDialog.setCancelable(false);
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView gameIcon = new ImageView(activity);
        gameIcon.setImageResource(DeviceInfo.getResId(activity, "drawable", "icon"));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = 0;
        gameIcon.setLayoutParams(iconParams);

        ImageView cpPayTypeImg = new ImageView(activity);
        // The logo resource is looked up by name, "bluep_logo_" plus the CP pay type.
        cpPayTypeImg.setImageResource(DeviceInfo.getResId(activity, "drawable", "bluep_logo_"+billing.getCPPayType()));
        LinearLayout.LayoutParams cpPayTypeImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cpPayTypeImgParams.gravity = Gravity.CENTER_HORIZONTAL;
        cpPayTypeImg.setLayoutParams(iconParams);

        final EditText msisdnText = new EditText(activity);
        msisdnText.setText(billing.getDesMsisdn());
        LinearLayout.LayoutParams msisdnTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msisdnTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        msisdnText.setLayoutParams(cpPayTypeImgParams);


        resendButton = new Button(activity);
        resendButton.setText(ErrorMessage.getText((byte) 14));

        // The first dialog starts the countdown; later dialogs rely on the resend click to restart
        // it.
        if (countDownTimer == null) {
          countDownTimer = new ButtonCountDownTimer(60000L, 1000L, billing.getActivity(), resendButton);
          countDownTimer.start();
        }

        LinearLayout optLinearLayout = new LinearLayout(activity);
        optLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeInput = new EditText(activity);
        codeInput.setHint("please input verification code");

        optLinearLayout.addView(msisdnText);
        optLinearLayout.addView(resendButton);


        contentLayout.addView(gameIcon);
        contentLayout.addView(cpPayTypeImg);
        contentLayout.addView(optLinearLayout);
        contentLayout.addView(codeInput);

        // A click disables the button, restarts the shared timer and sends the trimmed number
        // field text to verifyPinCode.
        resendButton.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v) {
                resendButton.setClickable(false);
                countDownTimer.start();
                verifyPinCode(billing, msisdnText.getText().toString().trim());

              }
            }
        );
        verifyDialog.setView(contentLayout);
        // Cancel reports CANCEL; the dialog closes without sending anything.
        verifyDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            callback.onResult(14, ErrorCode.CANCEL, 0, billing);
          }
        });
        // The confirm button sends the trimmed code from the static codeInput to
        // sendPinCodeRequest.
        verifyDialog.setButton(DialogInterface.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            sendPinCodeRequest(billing, codeInput.getText().toString().trim());

          }
        });
        verifyDialog.show();
      }
    });
  }

  /**
   * Runs on a new thread and charges through the URL for the current channelType. The code is sent
   * under the key "pingcode", and the signature is the hash of the query plus Client.getEncrypt().
   */
  private void sendPinCodeRequest(final Billing billing, final String pinCode)
  {
      new Thread(
          new Runnable()
          {
            public void run()
            {

              try {
                DeviceInfo.showLoading(billing.getActivity(), "loading", "");
                ServerResponse serverResponse = null;

                String url = DefaultUrls.getChargeUrl(Client.m_DcbInfo.channelType);
                Map params = new HashMap();
                params.put("", billing.getDesMsisdn());
                params.put("productid", "" + billing.getProductId());
                params.put("price", billing.getPrice());
                params.put("promotionid", Client.getPromotionId());
                params.put("transactionid", billing.getTransactionId());
                params.put("pingcode", pinCode);

                String query = "" + params.get("").toString() + "&productid=" + params
                    .get("productid").toString() + "&price=" + billing.getPrice() + "&promotionid=" + params.get("promotionid").toString() + "&transactionid=" + params.get("transactionid").toString() + "&pingcode=" + params.get("pingcode");

                try
                {
                  params.put("encrypt", HashUtil.hash(query + Client.getEncrypt()));
                  serverResponse = HttpClient.request(billing.getActivity(), url, query, params);
                } catch (Exception e) {
                  e.printStackTrace();
                }
                doLogic(serverResponse, billing);
              }
              catch (PayException payException) {
                billing.desc = payException.getMessage();
                // Errors here go to BlueManager.mExecuteCallback instead of this instance's
                // callback.
                BlueManager.mExecuteCallback.onResult(14, payException.getCode(), 0, billing);
              }

            }
          }
      ).start();
  }

  /**
   * Mobile and Wi-Fi states take the same path.
   */
  public void onMobileActive(Billing billing)
      throws PayException
  {
      resolveMsisdn(billing);
  }

  public void onWifiActive(Billing billing)
      throws PayException
  {
      resolveMsisdn(billing);
  }

}
