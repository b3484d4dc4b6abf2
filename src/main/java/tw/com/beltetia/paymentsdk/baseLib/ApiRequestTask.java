package tw.com.beltetia.paymentsdk.baseLib;

import android.app.Activity;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;

import tw.com.beltetia.paymentsdk.https.HttpUtils;

/**
 * Task with {@link android.os.AsyncTask}
 *
 */
public final class ApiRequestTask extends AsyncTask {

	/**
	 * environment request url
	 */
	private String url = null;
	/**
	 * request http callback reference
	 */
	private ApiCallback listener = null;
	/**
	 * http response
	 */
	private String response = null;
	/**
	 * activity reference
	 */
	private Activity activity = null;

	/**
	 * ApiRequestTask constructor
	 * @param activity activity reference, also used as the http callback
	 */
	public ApiRequestTask(Activity activity){
		this.activity = activity;
		this.listener = (ApiCallback) activity;
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(Object... args) {
		return fetchVersion((NameValuePair[]) args);
	}

	@Override
	protected final void onPostExecute(Object data) {
		String result = (String) data;
		if(result != null)
			listener.onResult(Integer.parseInt(result));
		else
			listener.onError();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}


	/**
	 * request http(s) to environment url
	 * @param list request parameters
	 * @return {@link String} http response data
	 */

	private String fetchVersion(NameValuePair... list) {
		String beta = activity.getIntent().getStringExtra("Other");
		boolean dev = activity.getIntent().getBooleanExtra("isTest", true);
		this.url = ("Beta".equalsIgnoreCase(beta))? "https://api.billing.example/MyBillingPaySDKAuthApibeta/Ver" : (dev)? "http://test.api.billing.example/MyBillingPaySDKAuthApi/Ver" : "https://api.billing.example/MyBillingPaySDKAuthApi/Ver";
		try {
			response = HttpUtils.getByHttpClient(activity, url, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
