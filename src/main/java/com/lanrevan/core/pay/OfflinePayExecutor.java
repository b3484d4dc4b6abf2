package com.lanrevan.core.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.net.HttpClient;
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
import com.lanrevan.interfaceClass.StatusCallback;
import com.lanrevan.pay.Client;

import java.util.HashMap;
import java.util.Map;

public class OfflinePayExecutor extends ClientExecutor
{
  ExecuteCallback callback;

  public OfflinePayExecutor(ExecuteCallback paramExecuteCallback)
  {
    this.callback = paramExecuteCallback;
    init();
  }

  public void InitSDK(Billing paramBilling)
  {
  }

  public void onMobileActive(Billing paramBilling)
      throws PayException
  {
      prepareOfflinePay(paramBilling);

  }

  public void onWifiActive(Billing paramBilling)
      throws PayException
  {
      prepareOfflinePay(paramBilling);
  }

  private void prepareOfflinePay(final Billing paramBilling)
  {
    Logger2.info("doTask()");
    if (!TextUtils.isEmpty(paramBilling.getDesMsisdn())) {
      submitOfflineOrder(paramBilling);
    } else {
      DeviceInfo.inputPhoneNumber(paramBilling.getActivity(), "", new StatusCallback() {
        public void onStatus(int paramAnonymousInt, String paramAnonymousString) {
          if (paramAnonymousInt == 1) {
            paramBilling.setDesMsisdn(paramAnonymousString);
            submitOfflineOrder(paramBilling);
          } else {
            callback.onResult(14, ErrorCode.CANCEL, 0, paramBilling);
          }
        }
      });
    }
  }

  private void submitOfflineOrder(final Billing paramBilling)
  {

    if (paramBilling.getShowUI()) {
      DeviceInfo.showLoading(paramBilling.getActivity(), "", "");
    }
    new Thread(
        new Runnable()
        {
          public void run()
          {
            try
            {
              Map localHashMap = new HashMap();
              localHashMap.put("transactionid", paramBilling.getTransactionId());
              localHashMap.put("productId", paramBilling.getProductId());
              localHashMap.put("promotionId", paramBilling.getPromotionId());
              localHashMap.put("propsName", paramBilling.getPropsName());
              localHashMap.put("", paramBilling.getDesMsisdn());

              localHashMap.put("provider", paramBilling.getCPPayType().equals("") ? paramBilling.getCPPayType() : "");

              localHashMap.put("bankType", paramBilling.getCPPayType().equals(
                  "atm_permata") ? Integer.valueOf(1) : Integer.valueOf(2));
              localHashMap.put("price", Integer.valueOf(paramBilling.getPrice()));
              localHashMap.put("customerId", paramBilling.getCustomId());
              localHashMap.put("version",  100040000);
              String encrypt = RequestEncoder.encode(localHashMap).toString();
              localHashMap.put("encrypt", HashUtil.hash(encrypt + Client.getEncrypt()));

              ServerResponse serverResponse = HttpClient.request(paramBilling.getActivity(), DefaultUrls.getOfflineUrl(), encrypt, localHashMap);
              if (doLogic(serverResponse, paramBilling) == -1) {
                paramBilling.desc = "parse response error!";
                callback.onResult(14, ErrorCode.ERROR, 0, paramBilling);
              }
            }
            catch (PayException payException) {
              payException.printStackTrace();
              paramBilling.desc = payException.getMessage();
              callback.onResult(14, payException.getCode(), 0, paramBilling);
            }
          }
        }
    )
        .start();
  }
  private void init() {
  }

  public int doLogic(ServerResponse paramServerResponse, Billing paramBilling)
  {
    if ((paramServerResponse == null) || (paramBilling == null)) {
      return -1;
    }
    int status = paramServerResponse.getStatus();

    Logger2.info(paramServerResponse.getBody());
    if (status == ErrorCode.SUCCESS) {
      String resBody = paramServerResponse.getBody();
      try
      {
        JsonParser.MapResult map = JsonParser.parseMap(resBody);
        status = map.getInt("status");
        if (status == ErrorCode.PENDING) {
          String paymentCode = map.getString("payment_code");
          paramBilling.setPaymentCode(paymentCode);
          callback.onResult(14, status, 0, paramBilling);
          int charge = 0;
          if ((paramBilling.getCPPayType().equals("")) || (paramBilling.getCPPayType().equals("atm_permata"))
              || (paramBilling.getCPPayType().equals("atm_mandiri"))) {
            charge = Client.m_BankChargeInfo.atmCharge;
          }
          else if (paramBilling.getCPPayType().equals("")) {
            charge = Client.m_BankChargeInfo.counterCharge;
          }

          if (paramBilling.getShowUI())
            showOfflinePaymentDialog(paramBilling.getActivity(), charge, paramBilling.getPrice(), paymentCode, paramBilling.getCPPayType());
        }
        else {
          callback.onResult(14, status, 0, paramBilling);
        }
        return status;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return -1;
      }
    }
    return -1;
  }

  private void showOfflinePaymentDialog(final Activity paramActivity, final int paramInt1, final int paramInt2, final String paramString1, final String paramString2)
  {
    paramActivity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AlertDialog localAlertDialog = new AlertDialog.Builder(paramActivity).create();
        localAlertDialog.show();
        View localView = LayoutInflater.from(paramActivity).inflate(DeviceInfo.getResId(paramActivity, "layout", "bluep_tips_offline"), null);

        TextView tvChannel = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "tv_offline_channel"));
        TextView tvPaymentCode = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "tv_offline_paymentcode"));

        TextView tvCharge = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", ""));

        TextView tvPrice = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "tv_offline_price"));
        TextView tvRemindTitle = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "textView1"));
        TextView tvRemind1 = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "textView2"));
        TextView tvRemind2 = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "textView3"));
        TextView tvRemind3 = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "textView4"));
        TextView tvTips = (TextView)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "tv_tips"));
        Button btnTips = (Button)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "btn_offline_goto_tips"));

        Button btnCancel = (Button)localView.findViewById(DeviceInfo.getResId(paramActivity, "", "btn_offline_concel"));
        tvRemindTitle.setText(ErrorMessage.getText((byte)27));
        tvRemind1.setText(ErrorMessage.getText((byte)29));
        tvRemind2.setText(ErrorMessage.getText((byte)28));
        tvRemind3.setText(ErrorMessage.getText((byte)26));

        String str1 = paramString2;
        String str2 = "";
        if (paramString2.equals("")) {
          str1 = paramString2;
          tvTips.setVisibility(8);
        }
          else if (paramString2.equals("atm_mandiri")) {
          str1 = paramString2.replace("_", " ").replace("", "");

          str2 = "";
          tvTips.setVisibility(0);
          tvTips.setText("Catatan:Kode Transaksi ini dapat dibayarkan hanya melalui ATM, Mobile Bank, dan Internet Bank mandiri.Kode transaksi ini berlaku selama 6 jam, lebih dari 6 jam silahkan membuat kode transaksi baru");

        }
          else if (paramString2.equals("atm_permata")) {
          str1 = paramString2.replace("_", " ").replace("", "");

          str2 = "";
          tvTips.setVisibility(0);
          tvTips.setText("Catatan:Kode Transaksi ini dapat dibayarkan melalui ATM, Mobile Bank, dan Internet Bank permata dan bank lainnya.Bagi pemilik kartu bank selain permata akan dikenakan biaya transaksi antar bank sebesar Rp. 6500.Kode transaksi ini berlaku selama 6 jam, lebih dari 6 jam silahkan membuat kode transaksi baru");

        }
          else if (paramString2.equals("")) {
          str1 = "";
          str2 = "";
          tvTips.setVisibility(0);
          tvTips.setText("Silahkan pergi ke Alfamart, Alfamidi, Lawson, DAN+DAN untuk melakukan pembayaran");

        }
          else {
          tvTips.setVisibility(8);
        }

        tvChannel.setText(str1);
        tvPaymentCode.setText(DeviceInfo.formatPaymentCode(paramString1));
        tvCharge.setText("" + DeviceInfo.formatAmount(new StringBuilder().append(paramInt1).append("").toString()));
        tvPrice.setText("" + DeviceInfo.formatAmount(new StringBuilder().append(paramInt2).append("").toString()));
        localAlertDialog.setContentView(localView);
        if (Build.VERSION.SDK_INT >= 19) {
          localAlertDialog.getWindow().setFlags(1024, 1024);
        }

        String finalStr2 = str2;
        btnTips.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View paramAnonymous2View)
          {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            if (Client.coca == 999)
            {
              localIntent.setData(Uri.parse("http://test.pay-sandbox.example/bank/offline.php?paymentCode=" + paramString1 + "&price=" + paramInt2 + "&provider=" + finalStr2 + "&productId=" + Client.getProductId()));
            }
            else localIntent.setData(Uri.parse(BlueManager.statUrl +  "sdk_ui/offline/index_" + paramString2 + ".html?paymentcode=" + paramString1 + "&price=" + paramInt2));
            paramActivity.startActivity(localIntent);
          }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View paramAnonymous2View)
          {
            localAlertDialog.dismiss();
          }
        });
      }
    });
  }
}
