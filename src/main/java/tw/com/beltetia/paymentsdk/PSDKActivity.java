/*
 * Bridges the caller to a plugin payment APK: it makes sure the APK file is on disk and current,
 * loads it, and launches its MainActivity with the caller's extras. onCreate either runs a request
 * task when the file already exists or downloads it, and onResult and onDownloaded, reached
 * through ApiCallback, both lead to launchPaymentApp. An archive older than the remote version is
 * deleted and downloaded again. The plugin's result string is relayed back to the caller in
 * onActivityResult, and the plugin is unloaded there and again in onDestroy.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.http.NameValuePair;

import tw.com.beltetia.paymentsdk.baseLib.ApiCallback;
import tw.com.beltetia.paymentsdk.baseLib.ApiRequestTask;
import tw.com.beltetia.paymentsdk.baseLib.ApkDownloadTask;
import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.baseLib.Constants;
import tw.com.beltetia.sdk.libs.PSDKApplication;

public class PSDKActivity extends Activity implements ApiCallback
{
	private ProgressDialog progressDialog;
	private boolean testMode = true;

	private ApkDownloadTask downloadTask;
	private ApiRequestTask launchTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LinearLayout mainPanel = new LinearLayout(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setBackgroundColor(Color.WHITE);
		setContentView(mainPanel);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("加載中...");
		progressDialog.setMax(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		// 是否为测试服务器，是：true 否：false
		testMode = getIntent().getBooleanExtra(Constants.ParamTitle.isTest, true);

		// 已有apk時先執行檢查，否則下載apk
		downloadTask = new ApkDownloadTask(this);
		// The download branch reports back through onDownloaded on success or onError on failure.
		if (downloadTask.apkExists())
		{
			launchTask = new ApiRequestTask(this);
			launchTask.execute(new NameValuePair[0]);
		}
		else
		{
			downloadTask.execute(new NameValuePair[0]);
		}
	}

	/**
	 * 启动支付程序
	 * 
	 */
	private void launchPaymentApp()
	{
		// If the application cannot load the plugin, onError shows a toast and closes this screen
		// without setting a result.
		if (!((PSDKApplication) getApplication()).loadPluginApk())
		{
			onError();
			return;
		}

		try
		{
			// 打开支付软件包 (利用class name)
			Class<?> clazz = getClassLoader().loadClass("soft_world.mycard.paymentapp.ui.MainActivity");

			Intent intent = new Intent(this, clazz);
			intent.putExtra(Constants.ParamTitle.AuthCode, getIntent().getStringExtra(Constants.ParamTitle.AuthCode));
			intent.putExtra(Constants.ParamTitle.Other, getIntent().getStringExtra(Constants.ParamTitle.Other));
			intent.putExtra(Constants.ParamTitle.isTest, testMode);
			intent.putExtra(Constants.ParamTitle.Ver, downloadTask.getApkVersionName());
			
			// Defaults to 0 when the caller sent no Count, so no Param extras are copied; keys are
			// Tag plus index, matching the Param0, Param1 names MyCardSDK writes.
			int count = getIntent().getIntExtra(Constants.ParamTitle.Count, 0);
			if (count != 0)
			{
				intent.putExtra(Constants.ParamTitle.Count, count);
				
				for (int i = 0; i < count; i++)
				{
					intent.putExtra(Constants.ParamTitle.Tag + i, getIntent().getStringExtra(Constants.ParamTitle.Tag + i));
				}
			}
			
			startActivityForResult(intent, Config.Payment_RequestCode);
		}
		catch (ClassNotFoundException e)
		{
			new StringBuilder("openPaymentSDK: ClassNotFoundException").append(e.getMessage().toString());
			e.printStackTrace();

			// A fresh task is needed because an AsyncTask instance runs only once; the unloadable
			// APK is deleted so the new download replaces it, and success re-enters
			// launchPaymentApp via onDownloaded.
			downloadTask = new ApkDownloadTask(this);
			// 如果出现載入错误，刪除apk，重新下載
			downloadTask.deleteApk();
			downloadTask.execute(new NameValuePair[0]);
		}
	}

	/**
	 * 下載版本檢查回傳
	 */
	@Override
	public final void onResult(int remoteVersion)
	{
		// isUpdateNeeded is also true when the stored archive cannot be parsed, so an unreadable
		// file is replaced rather than launched.
		if (downloadTask.isUpdateNeeded(remoteVersion))
		{
			downloadTask = new ApkDownloadTask(this);
			downloadTask.deleteApk();
			// 呼叫下載檔案
			downloadTask.execute(new NameValuePair[0]);
		}
		else
		{
			launchPaymentApp();
		}
	}

	/**
	 * 下載完成後呼叫的函式
	 */
	@Override
	public final void onDownloaded()
	{
		launchPaymentApp();
	}

	/**
	 * 出現錯誤訊息
	 */
	@Override
	public final void onError()
	{
		Toast.makeText(this, "加載失敗，請重新操作。", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		((PSDKApplication) getApplication()).removePluginApk();

		// The plugin is unloaded above for every request code; only the payment request finishes
		// this screen, and a non-OK result leaves the caller with the default canceled result.
		if (requestCode == Config.Payment_RequestCode)
		{
			if (resultCode == RESULT_OK)
			{
				// 從 PaymentApp 取回結果，回傳給呼叫端
				String strPaySdkResult = data.getStringExtra(Config.PaySDK_Result);
				// 去除結果中的***字串
				strPaySdkResult = strPaySdkResult.replace("***", "");
				// The caller reads the cleaned string under the same PaySDK_Result key.
				Intent intPaySdkResult = new Intent().putExtra(Config.PaySDK_Result, strPaySdkResult);
				setResult(RESULT_OK, intPaySdkResult);
			}

			finish();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		((PSDKApplication) getApplication()).removePluginApk();
	}


}
