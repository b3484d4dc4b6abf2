/*
 * Static helpers for the log pipeline. log starts a LogThread, which calls getLogContent to build
 * the query and, for the enterGame record, writeLogState to set a flag. The flags live in the
 * private "systemlog" shared preferences, and getLogState reads them back. getFileContent parses a
 * JSON file from the cache directory, and getDeviceId delegates to KVUtil.
 */
package com.calsario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.util.KVUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtil {

	public static void logInit()
	{
		
	}
	
	/**
	 * Returns at once and gives the caller no result. Each call gets its own thread, so the
	 * requests of several calls may finish in any order.
	 */
	public static void log(Activity context,String url, JSONObject requestParams)
	{
		
	    LogThread log  = new LogThread(context, url, requestParams);
		log.start();
 	}
	
	/**
	 * Builds the query appended to the base URL. It starts with "&" and every pair ends with "&",
	 * e.g. {logName: enterGame} gives "&logName=enterGame&deviceMac=...&deviceName=...&". Caller
	 * values, the device id and model are URL-encoded.
	 */
	public static String getLogContent(Activity context, JSONObject params)
	{
		String content = "&";
		Iterator<?> it = params.keys();
		// Pairs follow the JSONObject's key order. A key whose value getString cannot read is
		// skipped, and the loop goes on with the rest.
		while (it.hasNext()) { 
			String key = it.next().toString(); 
			String value;
			try {
				value = params.getString(key);
				 
				content += key;
				content += "=";
				content += URLEncoder.encode(value, "UTF-8");
				content += "&";
	
			} catch (JSONException | UnsupportedEncodingException e) {
				
			}  
	   }
		
		try {
			content += "deviceMac=";
			content += URLEncoder.encode(getDeviceId(context),"UTF-8");
			content += "&";
			content += "deviceName=";
			content += URLEncoder.encode(Build.MODEL,"UTF-8");
			content += "&";
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		
		// The OS release and the epoch-millisecond time are appended without URL encoding, unlike
		// the fields above.
		content  += "deviceVersion=";
		content  += Build.VERSION.RELEASE;
		content  += "&";
		content  += "deviceTime=";
		content  += Calendar.getInstance().getTimeInMillis();
		content  += "&";
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo(); 
        // With no active network the deviceNet pair is left out entirely. Otherwise it carries the
        // type name, such as "WIFI" or "MOBILE".
        if (networkInfo != null) { 
            String netName = networkInfo.getTypeName();  
            content += "deviceNet=";
            content += netName;
            content += "&";
        }  
		return content;
	}
	
	/**
	 * Stores true under the key, and commit writes it synchronously before returning. Nothing in
	 * this class sets a key back to false, so once written the flag stays set.
	 */
	public static void writeLogState(Activity context, String key)
	{
		SharedPreferences sp = context.getSharedPreferences("systemlog", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor=sp.edit();             //获得编辑器
		editor.putBoolean(key, true);           //存入boolean类型数据
		editor.commit();                                   //提交，保存文件
	}
	
	/**
	 * Returns false for a key that writeLogState has never written.
	 */
	public static Boolean getLogState(Activity context, String key)
	{
		SharedPreferences sp = context.getSharedPreferences("systemlog", Context.MODE_PRIVATE);

		return sp.getBoolean(key, false);
	}
	
	/**
	 * Returns null when the file does not exist or when reading or parsing throws. Otherwise it
	 * reads as many bytes as available() reports, decodes them as UTF-8 and parses them as a JSON
	 * object.
	 */
	public static JSONObject getFileContent(Activity context)
	{
	    InputStream instream;
	    JSONObject jsonObject = null;
		try {
			String fileName = "systemlog.log";
			File file = new File(context.getCacheDir()+"/"+fileName);
			if(file.exists())
			{
				instream = new FileInputStream(file);
				int length = instream.available();
				byte[]  buffer = new byte[length];
				instream.read(buffer);
		        String res = EncodingUtils.getString(buffer, "UTF-8");
		        instream.close();
		        jsonObject = new JSONObject(res);
			}

		}
		catch(Exception ex)
		{
			
		}
		return jsonObject;
	}
	
	 public static String getDeviceId(Activity activity) {  
		 return KVUtil.getDeviceID(activity);
	 }

}
