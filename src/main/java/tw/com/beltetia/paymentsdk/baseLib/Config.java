/*
 * Shared keys and codes: Payment_RequestCode tags both startActivityForResult hops, and
 * PaySDK_Result names the result extra.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public class Config
{
	public static String SharedPreferences_NAME = "MyCardPaySDK";
	public static String PaySDK_Result = "PaySdkResult";
	public static final String Payment_EXTRA_KEY_Result = "PaymentResult";
	public static final int Payment_RequestCode = 9999;
}
