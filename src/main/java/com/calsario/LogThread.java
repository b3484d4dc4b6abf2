/*
 * Sends one log record to a server on a background thread. run asks LogUtil.getLogContent for the
 * query string, appends it to the base URL, opens an HttpURLConnection and reads the whole
 * response. When the record's logName is "enterGame" and the read succeeds, it sets that flag
 * through LogUtil.writeLogState. Any exception is printed and swallowed, and the connection and
 * reader are released in finally.
 */
package com.calsario;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LogThread extends Thread{

	private Activity context;
	private String url;
	private JSONObject requestParams;
	/**
	 * Only stores the references; nothing is sent until start() runs run() on the new thread.
	 */
	public LogThread(Activity context,String url,JSONObject params)
	{ 
		this.context = context;
		this.requestParams = params;
		this.url = url;
		
	}
	public void run()
	{

		
		// The query is built here, so the device id, connectivity and clock lookups happen on this
		// thread rather than the caller's.
		String content = LogUtil.getLogContent(context,requestParams);

		HttpURLConnection connection = null;  
        InputStreamReader in = null;  
       
        try  
        {  
            // The log parameters are appended to the base URL as a GET query
            URL requestUrl = new URL(url + content);
              
            connection = (HttpURLConnection) requestUrl.openConnection();  
            in = new InputStreamReader(connection.getInputStream());  
            BufferedReader bufferedReader = new BufferedReader(in);  
            StringBuffer strBuffer = new StringBuffer();  
            String line = null;  
            while ((line = bufferedReader.readLine()) != null) {  
                strBuffer.append(line);  
            }  
            String result = strBuffer.toString();  
            // JSONObject.get throws when logName is absent, which lands in the catch below, so no
            // flag is written then. The flag is reached only after the full response has been read
            // without error.
            if(requestParams.get("logName").equals("enterGame"))
            {
            	LogUtil.writeLogState(context, "enterGame");
            }
        }  
        catch (Exception e)  
        {  
            e.printStackTrace();  
        }  
        finally  
        {  
            // Both resources are released whether the request succeeded or failed, each guarded
            // for the case where it was never created.
            if (connection != null)  
            {  
                connection.disconnect();  
            }  
            if (in != null)  
            {  
                try  
                {  
                    in.close();  
                }  
                catch (IOException e)  
                {  
                    e.printStackTrace();  
                }  
            }  
        }  
		
	}
}
