/*
 * Builds an Intent aimed at PSDKActivity and starts it for a result, packing an auth code, a test
 * flag, an Other string and numbered extra values under the key names PSDKActivity reads back.
 */
package tw.com.beltetia.paymentsdk;

import android.app.Activity;
import android.content.Intent;

import tw.com.beltetia.paymentsdk.baseLib.Config;

public class MyCardSDK {

	private Activity activity;
	private Intent intent;
	
	public MyCardSDK(Activity activity)
	{
		this.activity = activity;
		intent = new Intent();
		intent.setClass(this.activity, PSDKActivity.class);		
		intent.putExtra("Other", "NULL");	
	}
	
	public MyCardSDK(Activity activity, String Other)
	{
		this.activity = activity;
		intent = new Intent();
		intent.setClass(this.activity, PSDKActivity.class);		
		intent.putExtra("Other", Other);	
	}
	
	/*
	 * Param[0] is the AuthCode; the remaining values are passed as Param0, Param1, ...
	 */
	public void StartPayActivityForResult(boolean isTest,String ... Param)
	{
		// With no values there is no auth code, so nothing is started.
		if (Param.length == 0)
		{
			return;
		}
		
		intent.putExtra("AuthCode", Param[0]);
		intent.putExtra("isTest", isTest);
		// Count excludes the auth code: (true, "A", "x", "y") gives AuthCode A, Count 2, Param0 x,
		// Param1 y.
		intent.putExtra("Count", Param.length - 1);
		
		for (int i = 0; i < Param.length - 1; i++)
		{
			intent.putExtra("Param" + i, Param[i + 1]);
		}
		
		activity.startActivityForResult(intent, Config.Payment_RequestCode);
	}
}
