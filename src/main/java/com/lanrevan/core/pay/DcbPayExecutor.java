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
  private static EditText codeInput;
  private static ButtonCountDownTimer countDownTimer;
  private Button resendButton;

  ExecuteCallback callback;

  public DcbPayExecutor(ExecuteCallback paramExecuteCallback)
  {
    this.callback = paramExecuteCallback;
  }

  public void InitSDK(Billing paramBilling)
  {
  }

  private void resolveMsisdn(final Billing paramBilling)
  {
    if (TextUtils.isEmpty(Client.phoneNum()))
    {
      if (Client.m_DcbInfo.msisdnMode == 0)
        DeviceInfo.queryPhoneNumber(paramBilling.getActivity(), new StatusCallback()
        {
          public void onStatus(int paramInt, String paramString)
          {
            if (paramInt == 1) {
              paramBilling.setDesMsisdn(DeviceInfo.parseMsisdn(paramString));
              String  telcoName =  DeviceInfo.parseTelcoName(paramString);
              Logger2.info("------telcoName:"+telcoName);
              if(!TextUtils.isEmpty(telcoName)) Client.telcoName = telcoName;
              dispatchDcbRequest(paramBilling);
            }else if (paramInt == -1) {
              requestVerifyCode(paramBilling);
            } else {
              callback.onResult(14, ErrorCode.CANCEL, 0, paramBilling);
            }
          }
        });
      else
        requestVerifyCode(paramBilling);
      return;
    }
    paramBilling.setDesMsisdn(Client.phoneNum());
    dispatchDcbRequest(paramBilling);

  }

  private void requestVerifyCode(final Billing paramBilling)
  {
    PhoneInputDialog.show(paramBilling.getActivity(), paramBilling, this.callback, "", new PhoneInputDialog.InputCallback()
    {
      @Override
      public void onEvent(int paramInt)
      {
      }

      @Override
      public void onResult(int paramInt, String paramString)
      {
        if (paramInt == 1) {
          paramBilling.setDesMsisdn(paramString);
          String  telcoName =  DeviceInfo.parseTelcoName(paramString);
          Logger2.info("------telcoName:"+telcoName);
          if(!TextUtils.isEmpty(telcoName)) Client.telcoName = telcoName;
          dispatchDcbRequest(paramBilling);
        }else if (paramInt != -1) {
          callback.onResult(14, ErrorCode.CANCEL, 0, paramBilling);
        }
      }
    });
  }

  private void dispatchDcbRequest(Billing paramBilling)
  {
    if (Client.m_DcbInfo.channelType == 4)
      sendDcbRequestAlt(paramBilling);
    if (Client.m_DcbInfo.channelType == 7)
      sendDcbRequest(paramBilling);
  }



  private void sendDcbRequest(final Billing paramBilling)
  {
    Logger2.info("request the dcb");
    if (paramBilling.getShowUI())
    {
      DeviceInfo.showLoading(paramBilling.getActivity(), "", "");
    }
    final Map<String, Object> dcbParams = new LinkedHashMap<String, Object>();
    Logger2.info("paytype:" + paramBilling.getCPPayType());

    final int price = paramBilling.getPrice();

    dcbParams.put("productId", "" + paramBilling.getProductId());
    dcbParams.put("price", price);
    dcbParams.put("promotionId", paramBilling.getPromotionId());
    dcbParams.put("transactionId", paramBilling.getTransactionId());
    try
    {
      String url = DefaultUrls.getChargeUrl(7);
      dcbParams.put("imsi", Client.m_iIMSI);
      dcbParams.put("",paramBilling.getDesMsisdn());
      dcbParams.put("telco_name",Client.telcoName);

      String encryStr = buildSignedQuery(dcbParams, Client.getEncrypt()).toString();
      String params = "" + dcbParams.get("productId").toString()
          + "&price=" + dcbParams.get("price").toString()
          + "&promotionId="  + dcbParams.get("promotionId").toString()
          + "&transactionId=" +dcbParams.get("transactionId").toString()
          + "&imsi=" + dcbParams.get("imsi").toString()
          + dcbParams.get("") + "&telco_name="
          + dcbParams.get("telco_name");
      dcbParams.put("encrypt", encryStr);

      ServerResponse httpResponse = HttpClient.request(paramBilling.getActivity(), url, params, dcbParams);
      doLogic(httpResponse, paramBilling);
    }
    catch (PayException localPayException1)
    {

      paramBilling.desc = localPayException1.getMessage();
      callback.onResult(14, localPayException1.getCode(), 0, paramBilling);

      localPayException1.printStackTrace();
      Logger2.error("the dcb is ERROR >>>> " + dcbParams.toString());
    }
    catch (Exception e) {

      paramBilling.desc = e.getMessage();
      callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);
      e.printStackTrace();
    }
  }



  private void sendDcbRequestAlt(Billing paramBilling)
  {
    Logger2.info("request the dcb");
    if (paramBilling.getShowUI())
    {
      DeviceInfo.showLoading(paramBilling.getActivity(), "", "");
    }
    Map<String, Object> dcbParams = new LinkedHashMap<String, Object>();
    Logger2.info("paytype:" + paramBilling.getCPPayType());

    dcbParams.put("productid", "" + paramBilling.getProductId());
    dcbParams.put("price", paramBilling.getPrice());
    dcbParams.put("promotionid", paramBilling.getPromotionId());
    dcbParams.put("transactionid", paramBilling.getTransactionId());
    try {
      String url = DefaultUrls.getChargeUrl(4);
      String encryStr = buildSignedQuery(dcbParams, Client.getEncrypt()).toString();

      dcbParams.put("imsi", Client.m_iIMSI);
      dcbParams.put("",paramBilling.getDesMsisdn());
       String params = "" + dcbParams.get("imsi").toString()
        + dcbParams.get("").toString()
        + "&productid="+ dcbParams.get("productid").toString()
        + "&price="+ dcbParams.get("price").toString()
        + "&promotionid="+ dcbParams.get("promotionid").toString()
        + "&transactionid="+ dcbParams.get("transactionid");
      dcbParams.put("encrypt", encryStr);


      ServerResponse httpResponse = HttpClient.request(paramBilling.getActivity(), url, params, dcbParams);

      doLogic(httpResponse, paramBilling);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Logger2.error("the dcb is ERROR >>>> " + dcbParams.toString());
        paramBilling.desc = localException.getMessage();
        callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);
    }
  }



  // Joins the parameters in insertion order as key=value pairs, appends the key and hashes the result
  public String buildSignedQuery(Map<String, Object> params, String token) throws Exception {
        try {
            StringBuffer query = new StringBuffer();
            for (String key : params.keySet()) {
                String value = String.valueOf(params.get(key));
                if (null == value) {
                    value = "";
                }
                query.append(key + "=" + value + "&");
            }
            String unsigned = query.toString().substring(0, query.toString().length() - 1);
            String encryStr = unsigned + token;
            Logger2.info("encry:" + unsigned);
            encryStr = HashUtil.hash(encryStr);
            return encryStr;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }
    }

  public int doLogic(ServerResponse paramServerResponse, Billing paramBilling)
      throws PayException
  {
      super.doLogic(paramServerResponse, paramBilling);
    return 0;
  }

  private void verifyPinCode(final Billing paramBilling, final String pinCode)
  {
    new Thread(
        new Runnable()
        {
          public void run()
          {
            String url = DefaultUrls.getVerifyUrl(5);
            Map params = new HashMap();
            params.put("", pinCode);
            params.put("productid", "" + paramBilling.getProductId());
            params.put("price", paramBilling.getPrice());
            params.put("promotionid", Client.getPromotionId());
            params.put("transactionid", paramBilling.getTransactionId());
            params.put("version", 100040000);
            String query = "" + params.get("").toString() + "&productid=" + params
                .get("productid").toString() + "&price=" + paramBilling.getPrice() + "&promotionid=" + params.get("promotionid").toString() + "&transactionId=" + params.get("transactionid") + "&version=" + params.get("version");
            try
            {
              params.put("encrypt", HashUtil.hash(query + Client.getEncrypt()));
              ServerResponse serverResponse = HttpClient.request(paramBilling.getActivity(), url, query, params);
              if (serverResponse.getStatus() == 200)
              {
                JsonParser.MapResult mapResult = JsonParser.parseMap(serverResponse.getBody());
                int status = mapResult.getInt("status");
                if (status ==  ErrorCode.SUCCESS)
                {
                  DeviceInfo.dismissLoading();
                  showVerifyDialog(paramBilling.getActivity(), paramBilling);

                }
                else {

                  callback.onResult(14, status, 0, paramBilling);
                }

              } else {
                paramBilling.desc = "net work is error.Error code:" + serverResponse.getStatus();
                callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);
              }

            }
            catch (Exception localException3) {

                localException3.printStackTrace();
                paramBilling.desc = localException3.getMessage();
                callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);

            }

          }
        }
    )
        .start();
  }

  private void showVerifyDialog(final Activity paramActivity, final Billing paramBilling)
  {
    if ((paramActivity == null) || (paramBilling == null)) {
      try
      {
        throw new PayException(ErrorCode.ERROR, "", new Object());

      }
      catch (PayException localPayException)
      {
        localPayException.printStackTrace();
        paramBilling.desc = localPayException.getMessage();
        callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);
      }

    }
    paramActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        final AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramActivity, 3);
        final AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.setCanceledOnTouchOutside(false);
        localAlertDialog.setCancelable(false);
        LinearLayout localLinearLayout1 = new LinearLayout(paramActivity);
        localLinearLayout1.setOrientation(1);

        ImageView gameIcon = new ImageView(paramActivity);
        gameIcon.setImageResource(DeviceInfo.getResId(paramActivity, "drawable", "icon"));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
        iconParams.leftMargin = 0;
        gameIcon.setLayoutParams(iconParams);

        ImageView cpPayTypeImg = new ImageView(paramActivity);
        cpPayTypeImg.setImageResource(DeviceInfo.getResId(paramActivity, "drawable", "bluep_logo_"+paramBilling.getCPPayType()));
        LinearLayout.LayoutParams cpPayTypeImgParams = new LinearLayout.LayoutParams(-2, -2);
        cpPayTypeImgParams.gravity = Gravity.CENTER_HORIZONTAL;
        cpPayTypeImg.setLayoutParams(iconParams);

        final EditText msisdnText = new EditText(paramActivity);
        msisdnText.setText(paramBilling.getDesMsisdn());
        LinearLayout.LayoutParams msisdnTextParams = new LinearLayout.LayoutParams(-1, -2);
        msisdnTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        msisdnText.setLayoutParams(cpPayTypeImgParams);


        resendButton = new Button(paramActivity);
        resendButton.setText(ErrorMessage.getText((byte) 14));

        if (countDownTimer == null) {
          countDownTimer = new ButtonCountDownTimer(60000L, 1000L, paramBilling.getActivity(), resendButton);
          countDownTimer.start();
        }

        LinearLayout optLinearLayout = new LinearLayout(paramActivity);
        optLinearLayout.setOrientation(0);
        codeInput = new EditText(paramActivity);
        codeInput.setHint("please input verification code");

        optLinearLayout.addView(msisdnText);
        optLinearLayout.addView(resendButton);


        localLinearLayout1.addView(gameIcon);
        localLinearLayout1.addView(cpPayTypeImg);
        localLinearLayout1.addView(optLinearLayout);
        localLinearLayout1.addView(codeInput);

        resendButton.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View paramView) {
                resendButton.setClickable(false);
                countDownTimer.start();
                verifyPinCode(paramBilling, msisdnText.getText().toString().trim());

              }
            }
        );
        localAlertDialog.setView(localLinearLayout1);
        localAlertDialog.setButton(-2, "Cancel", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            callback.onResult(14, ErrorCode.CANCEL, 0, paramBilling);
          }
        });
        localAlertDialog.setButton(-1, "", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            sendPinCodeRequest(paramBilling, codeInput.getText().toString().trim());

          }
        });
        localAlertDialog.show();
      }
    });
  }

  private void sendPinCodeRequest(final Billing paramBilling, final String pinCode)
  {
      new Thread(
          new Runnable()
          {
            public void run()
            {

              try {
                DeviceInfo.showLoading((Activity) paramBilling.getActivity(), "loading", "");
                ServerResponse serverResponse = null;

                String url = DefaultUrls.getChargeUrl(Client.m_DcbInfo.channelType);
                Map params1 = new HashMap();
                params1.put("", paramBilling.getDesMsisdn());
                params1.put("productid", "" + paramBilling.getProductId());
                params1.put("price", paramBilling.getPrice());
                params1.put("promotionid", Client.getPromotionId());
                params1.put("transactionid", paramBilling.getTransactionId());
                params1.put("pingcode", pinCode);

                String query = "" + params1.get("").toString() + "&productid=" + params1
                    .get("productid").toString() + "&price=" + paramBilling.getPrice() + "&promotionid=" + params1.get("promotionid").toString() + "&transactionid=" + params1.get("transactionid").toString() + "&pingcode=" + params1.get("pingcode");

                try
                {
                  params1.put("encrypt", HashUtil.hash(query + Client.getEncrypt()));
                  serverResponse = HttpClient.request(paramBilling.getActivity(), url, query, params1);
                } catch (Exception localException) {
                  localException.printStackTrace();
                }
                doLogic(serverResponse, paramBilling);
              }
              catch (PayException payException) {
                paramBilling.desc = payException.getMessage();
                BlueManager.mExecuteCallback.onResult(14, payException.getCode(), 0, paramBilling);
              }

            }
          }
      ).start();
  }

  public void onMobileActive(Billing paramBilling)
      throws PayException
  {
      resolveMsisdn(paramBilling);
  }

  public void onWifiActive(Billing paramBilling)
      throws PayException
  {
      resolveMsisdn(paramBilling);
  }

}
