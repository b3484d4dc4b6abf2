/*
 * Creates an offline payment-code order for a Billing and shows the code to the user. Both network
 * entry points call prepareOfflinePay, which makes sure a phone number is set, asking through
 * DeviceInfo.inputPhoneNumber if not. submitOfflineOrder then posts a signed request on a
 * background thread. doLogic parses the JSON reply: on PENDING it stores and reports the payment
 * code and, when UI is enabled, opens showOfflinePaymentDialog on the UI thread; any other status
 * is reported as it is.
 */
package com.lanrevan.core.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
  /**
   * Receives every result of this executor.
   */
  ExecuteCallback callback;

  public OfflinePayExecutor(ExecuteCallback callback)
  {
    this.callback = callback;
    init();
  }

  public void InitSDK(Billing billing)
  {
  }

  public void onMobileActive(Billing billing)
      throws PayException
  {
      prepareOfflinePay(billing);

  }

  public void onWifiActive(Billing billing)
      throws PayException
  {
      prepareOfflinePay(billing);
  }

  /**
   * A non-empty number skips the input dialog; any input status other than STATUS_OK reports
   * CANCEL.
   */
  private void prepareOfflinePay(final Billing billing)
  {
    Logger2.info("doTask()");
    if (!TextUtils.isEmpty(billing.getDesMsisdn())) {
      submitOfflineOrder(billing);
    } else {
      DeviceInfo.inputPhoneNumber(billing.getActivity(), "", new StatusCallback() {
        public void onStatus(int status, String msisdn) {
          if (status == StatusCallback.STATUS_OK) {
            billing.setDesMsisdn(msisdn);
            submitOfflineOrder(billing);
          } else {
            callback.onResult(14, ErrorCode.CANCEL, 0, billing);
          }
        }
      });
    }
  }

  /**
   * The loading view is shown on the calling thread before the background thread starts.
   */
  private void submitOfflineOrder(final Billing billing)
  {

    if (billing.getShowUI()) {
      DeviceInfo.showLoading(billing.getActivity(), "", "");
    }
    new Thread(
        new Runnable()
        {
          public void run()
          {
            try
            {
              Map params = new HashMap();
              params.put("transactionid", billing.getTransactionId());
              params.put("productId", billing.getProductId());
              params.put("promotionId", billing.getPromotionId());
              params.put("propsName", billing.getPropsName());
              params.put("", billing.getDesMsisdn());

              params.put("provider", billing.getCPPayType().equals("") ? billing.getCPPayType() : "");

              // atm_permata sends bankType 1 and every other pay type sends 2.
              params.put("bankType", billing.getCPPayType().equals(
                  "atm_permata") ? Integer.valueOf(1) : Integer.valueOf(2));
              params.put("price", Integer.valueOf(billing.getPrice()));
              params.put("customerId", billing.getCustomId());
              params.put("version",  100040000);
              // The encoded string is both the signed text (with Client.getEncrypt() appended) and
              // the query sent; "encrypt" is added afterwards, so the signature does not cover
              // itself.
              String encrypt = RequestEncoder.encode(params).toString();
              params.put("encrypt", HashUtil.hash(encrypt + Client.getEncrypt()));

              ServerResponse serverResponse = HttpClient.request(billing.getActivity(), DefaultUrls.getOfflineUrl(), encrypt, params);
              // -1 means no usable response or a parse failure, which doLogic leaves unreported;
              // every other return has already been reported inside doLogic.
              if (doLogic(serverResponse, billing) == -1) {
                billing.desc = "parse response error!";
                callback.onResult(14, ErrorCode.ERROR, 0, billing);
              }
            }
            catch (PayException payException) {
              // A PayException from the request reports its own code.
              payException.printStackTrace();
              billing.desc = payException.getMessage();
              callback.onResult(14, payException.getCode(), 0, billing);
            }
          }
        }
    )
        .start();
  }
  private void init() {
  }

  /**
   * Returns -1 for null arguments, for a response status other than ErrorCode.SUCCESS, or when
   * parsing throws; otherwise it returns the body's "status" after reporting it.
   */
  public int doLogic(ServerResponse response, Billing billing)
  {
    if ((response == null) || (billing == null)) {
      return -1;
    }
    int status = response.getStatus();

    Logger2.info(response.getBody());
    if (status == ErrorCode.SUCCESS) {
      String resBody = response.getBody();
      try
      {
        JsonParser.MapResult map = JsonParser.parseMap(resBody);
        status = map.getInt("status");
        if (status == ErrorCode.PENDING) {
          String paymentCode = map.getString("payment_code");
          billing.setPaymentCode(paymentCode);
          // The callback gets the payment code before the dialog is posted.
          callback.onResult(14, status, 0, billing);
          // atm_permata and atm_mandiri use atmCharge; a pay type matching none of the compared
          // values leaves charge at 0.
          int charge = 0;
          if ((billing.getCPPayType().equals("")) || (billing.getCPPayType().equals("atm_permata"))
              || (billing.getCPPayType().equals("atm_mandiri"))) {
            charge = Client.m_BankChargeInfo.atmCharge;
          }
          else if (billing.getCPPayType().equals("")) {
            charge = Client.m_BankChargeInfo.counterCharge;
          }

          // Without UI the caller only gets the code through the callback.
          if (billing.getShowUI())
            showOfflinePaymentDialog(billing.getActivity(), charge, billing.getPrice(), paymentCode, billing.getCPPayType());
        }
        else {
          callback.onResult(14, status, 0, billing);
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

  private void showOfflinePaymentDialog(final Activity activity, final int charge, final int price, final String paymentCode, final String payType)
  {
    // Runs on the UI thread because the caller is the background request thread.
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView, so the inflated layout goes into a dialog window
        // that already exists.
        dialog.show();
        // Layouts and views are found by resource name at runtime, so these names must match the
        // app's resources.
        View view = LayoutInflater.from(activity).inflate(DeviceInfo.getResId(activity, "layout", "bluep_tips_offline"), null);

        TextView tvChannel = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "tv_offline_channel"));
        TextView tvPaymentCode = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "tv_offline_paymentcode"));

        TextView tvCharge = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", ""));

        TextView tvPrice = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "tv_offline_price"));
        TextView tvRemindTitle = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "textView1"));
        TextView tvRemind1 = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "textView2"));
        TextView tvRemind2 = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "textView3"));
        TextView tvRemind3 = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "textView4"));
        TextView tvTips = (TextView)view.findViewById(DeviceInfo.getResId(activity, "", "tv_tips"));
        Button btnTips = (Button)view.findViewById(DeviceInfo.getResId(activity, "", "btn_offline_goto_tips"));

        Button btnCancel = (Button)view.findViewById(DeviceInfo.getResId(activity, "", "btn_offline_concel"));
        // Reminder texts come from the ErrorMessage table by index.
        tvRemindTitle.setText(ErrorMessage.getText((byte)27));
        tvRemind1.setText(ErrorMessage.getText((byte)29));
        tvRemind2.setText(ErrorMessage.getText((byte)28));
        tvRemind3.setText(ErrorMessage.getText((byte)26));

        String channelName = payType;
        String provider = "";
        if (payType.equals("")) {
          channelName = payType;
          tvTips.setVisibility(View.GONE);
        }
          else if (payType.equals("atm_mandiri")) {
          // Underscores in the pay type become spaces for the channel label.
          channelName = payType.replace("_", " ").replace("", "");

          provider = "";
          tvTips.setVisibility(View.VISIBLE);
          tvTips.setText("Catatan:Kode Transaksi ini dapat dibayarkan hanya melalui ATM, Mobile Bank, dan Internet Bank mandiri.Kode transaksi ini berlaku selama 6 jam, lebih dari 6 jam silahkan membuat kode transaksi baru");

        }
          else if (payType.equals("atm_permata")) {
          channelName = payType.replace("_", " ").replace("", "");

          provider = "";
          tvTips.setVisibility(View.VISIBLE);
          tvTips.setText("Catatan:Kode Transaksi ini dapat dibayarkan melalui ATM, Mobile Bank, dan Internet Bank permata dan bank lainnya.Bagi pemilik kartu bank selain permata akan dikenakan biaya transaksi antar bank sebesar Rp. 6500.Kode transaksi ini berlaku selama 6 jam, lebih dari 6 jam silahkan membuat kode transaksi baru");

        }
          else if (payType.equals("")) {
          channelName = "";
          provider = "";
          tvTips.setVisibility(View.VISIBLE);
          tvTips.setText("Silahkan pergi ke Alfamart, Alfamidi, Lawson, DAN+DAN untuk melakukan pembayaran");

        }
          else {
          // Pay types without their own branch hide the tip text.
          tvTips.setVisibility(View.GONE);
        }

        tvChannel.setText(channelName);
        tvPaymentCode.setText(DeviceInfo.formatPaymentCode(paymentCode));
        // Charge and price are turned into decimal strings and formatted by
        // DeviceInfo.formatAmount.
        tvCharge.setText("" + DeviceInfo.formatAmount(new StringBuilder().append(charge).append("").toString()));
        tvPrice.setText("" + DeviceInfo.formatAmount(new StringBuilder().append(price).append("").toString()));
        dialog.setContentView(view);
        // The fullscreen flag is set only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // provider is reassigned above, so the inner class needs this copy that is never
        // reassigned.
        String linkProvider = provider;
        btnTips.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            Intent intent = new Intent("android.intent.action.VIEW");
            // When Client.coca is 999, a fixed URL carrying provider and product id is used;
            // otherwise the page is built from BlueManager.statUrl and the pay type, with the
            // payment code and price.
            if (Client.coca == 999)
            {
              intent.setData(Uri.parse("http://test.pay-sandbox.example/bank/offline.php?paymentCode=" + paymentCode + "&price=" + price + "&provider=" + linkProvider + "&productId=" + Client.getProductId()));
            }
            else intent.setData(Uri.parse(BlueManager.statUrl +  "sdk_ui/offline/index_" + payType + ".html?paymentcode=" + paymentCode + "&price=" + price));
            activity.startActivity(intent);
          }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // Only closes the dialog; the result was already reported when the code arrived.
            dialog.dismiss();
          }
        });
      }
    });
  }
}
