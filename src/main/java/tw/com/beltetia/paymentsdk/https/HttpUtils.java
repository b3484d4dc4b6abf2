/*
 * Performs a GET with the pairs added as query parameters and 10-second connect and read timeouts.
 * It returns the body decoded as UTF-8 on status 200 and null on any other status.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;

public final class HttpUtils
{
	/**
	 * GET of the url with the pairs as its query.
	 *
	 * @return the body on HTTP 200, otherwise null
	 */
	public static String getByHttpClient(Activity activity, String url, NameValuePair... params) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URIBuilder(url).addParameters(Arrays.asList(params))
				.build().toURL().openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			return EntityUtils.toString(new InputStreamEntity(connection.getInputStream()), "UTF-8");
		}
		finally
		{
			// Runs on the null path, the body path and also when reading throws.
			connection.disconnect();
		}
	}
}
