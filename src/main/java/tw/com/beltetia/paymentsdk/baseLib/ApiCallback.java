package tw.com.beltetia.paymentsdk.baseLib;

/**
 * request callback by Activity interface implements method
 *
 */
public interface ApiCallback {

	/**
	 * callback main thread method
	 * @param remoteVersion version code parsed from the response
	 */
	public void onResult(int remoteVersion);

	/**
	 * callback error method
	 */
	public void onError();

	/**
	 * the apk download finished
	 */
	public void onDownloaded();

}
