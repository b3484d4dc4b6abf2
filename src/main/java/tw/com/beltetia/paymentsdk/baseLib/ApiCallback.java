package tw.com.beltetia.paymentsdk.baseLib;

/**
 * request callback by Activity interface implements method
 *
 */
public interface ApiCallback {

	/**
	 * callback main thread method
	 * @param HttpStatusCode code parsed from the response
	 */
	public void onResult(int HttpStatusCode);

	/**
	 * callback error method
	 */
	public void onError();

	/**
	 * thread cancel
	 */
	public void onCancel();

}
