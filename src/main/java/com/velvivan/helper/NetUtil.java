package com.velvivan.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	private static final String TAG = "NetUtil";

	/**
	 * True if any network, not just the active one, is CONNECTED. Otherwise it shows a toast, so
	 * call it on a thread with a Looper.
	 */
	public static boolean isConnnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != conn) {
			NetworkInfo[] info = conn.getAllNetworkInfo();
			if (null != info) {
				for (NetworkInfo net : info) {
					if (net.getState() == NetworkInfo.State.CONNECTED) {
						Log.e("NetUtil", "the net is ok");
						return true;
					}
				}
			}
		}
		Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();;
		return false;
	}
	/**
	 * get jsonobject from remote uri by get method
	 * 
	 * @param strUrl
	 * @return
	 */
	public static JSONObject getResponseForGet(String strUrl, Context context) {
		// Null covers every failure: offline, a non-200 status, an I/O error, or a body that is
		// not valid JSON.
		JSONObject jo = null;
		if(isConnnected(context)){
			try {
				String response = getResponseForGet(strUrl);
				if (response != null) {
					jo = new JSONObject(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}
	/**
	 * get response string from remote uri by get method
	 * 
	 * @param strUrl
	 * @return
	 */
	public static String getResponseStringForGet(String strUrl, Context context) {
		// Checks connectivity first and returns null when offline, without sending a request.
		if(isConnnected(context)){
			return getResponseForGet(strUrl);
		}
		return null;
	}
	/**
	 * used to get response form remote uri by get method
	 * 
	 * @param strUrl
	 * @return
	 */
	public static String getResponseForGet(String strUrl) {
		// Skips the connectivity check and the toast, so it can run on a thread without a Looper.
		HttpGet httpRequest = new HttpGet(strUrl);
		return getResponse(httpRequest);
	}

	/**
	 * get jsonobject from remote uri by post method
	 * 
	 * @param strUrl
	 *            : remote uri
	 * @param nameValuePairs
	 *            ：parameters
	 * @return
	 */
	public static JSONObject getResponseForPost(String strUrl,
			List<NameValuePair> nameValuePairs, Context context) {
		// Null covers every failure: offline, a non-200 status, an I/O error, or a body that is
		// not valid JSON.
		JSONObject jo = null;
		if(isConnnected(context)){
			try {
				String response = getResponseForPost(strUrl,nameValuePairs);
				if (response != null) {
					jo = new JSONObject(response);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	   return jo;
	}
	/**
	 * get response string from remote uri by post method
	 * 
	 * @param strUrl
	 *            : remote uri
	 * @param nameValuePairs
	 *            ：parameters
	 * @return
	 */
	public static String getResponseStringForPost(String strUrl,
			List<NameValuePair> nameValuePairs, Context context) {
		if(isConnnected(context)){
			return getResponseForPost(strUrl,nameValuePairs);
		}
	   return null;
	}

	/**
	 * post request to remote uri,to get the response information
	 * 
	 * @param strUrl
	 * @param nameValuePairs
	 * @return
	 */
	public static String getResponseForPost(String strUrl,
			List<NameValuePair> nameValuePairs) {
		// A null or empty URL returns null without sending anything. The parameters are sent as a
		// UTF-8 form body.
		String results = null;

		if (null != strUrl && !strUrl.isEmpty()) {

			HttpPost httpRequest = new HttpPost(strUrl);

			try {
				httpRequest
						.setEntity(new UrlEncodedFormEntity(nameValuePairs,
								HTTP.UTF_8));

				results = getResponse(httpRequest);
		
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	/**
	 * obtain response from net with the way of get or post
	 * 
	 * @param httpRequest
	 * @return
	 */
	public static String getResponse(HttpUriRequest httpRequest) {
		// Blocking call that uses a new client each time, shut down after it, so run it off the
		// main thread. Only 200 returns the body; other statuses and all I/O errors give null.
		String strResult = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client
					.execute(httpRequest);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == code) {
				// 请求和响应都成功了
				strResult = EntityUtils.toString(
						httpResponse.getEntity(), HTTP.UTF_8);
				Log.i(TAG, "results=" + strResult);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return strResult;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Looks only at the active network and never shows a toast, unlike isConnnected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.getState() == NetworkInfo.State.CONNECTED);
	}

}
