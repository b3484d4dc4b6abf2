/*
 * Turns JSON payment-server responses into a flat key/value map and turns server error envelopes
 * into PayException. Both parseMap and isTrueString call checkError first, so an error body fails
 * before any field is read. parseMap copies only the top-level keys of a JSON object into a
 * MapResult. The typed getters on MapResult either throw PayException for a missing key or, in
 * getString's case, return an empty string. Any parse failure is rethrown as a PayException with
 * ErrorCode.ERROR and the exception text plus its stack trace as the message.
 */
package com.lanrevan.core.pay;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.data.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	/**
	 * Returns false for null input without checking for errors. Otherwise an error envelope throws
	 * first. Only then is the trimmed text compared case-insensitively, so " TRUE " gives true and
	 * "1" gives false.
	 */
	public static boolean isTrueString(String jsonString) throws PayException {
		if (jsonString == null)
			return false;

		JsonParser.checkError(jsonString);

		return "true".equalsIgnoreCase(jsonString.trim());
	}

	/**
	 * Values are stored exactly as org.json returns them: nested JSONObject or JSONArray, Integer,
	 * Boolean, String, or JSONObject.NULL. The getters' casts depend on those types.
	 */
	public static MapResult parseMap(String jsonString) throws PayException {

		Map<String, Object> map = new HashMap<String, Object>();

		JsonParser.checkError(jsonString);
		try {
			Object json = new JSONTokener(jsonString).nextValue();
			// A top-level array or plain value fails this cast with ClassCastException, which the
			// generic catch below wraps as a PayException with ErrorCode.ERROR.
			JSONObject jsonObject = (JSONObject) json;
			Iterator<String> it = jsonObject.keys();
			String key;
			Object value;
			while (it.hasNext()) {
				key = it.next();
				value = jsonObject.get(key);
				map.put(key, value);
			}
		}catch (JSONException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			StringBuilder bufferError = new StringBuilder(e.toString() + "\n");
			for (StackTraceElement stackTraceElement : stackTrace) {
				bufferError.append(stackTraceElement.toString()+"\n");
			}
			throw new PayException(ErrorCode.ERROR, bufferError.toString());
		} catch (Exception e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			StringBuilder bufferError = new StringBuilder(e.toString() + "\n");
			for (StackTraceElement stackTraceElement : stackTrace) {
				bufferError.append(stackTraceElement.toString()+"\n");
			}
            throw new PayException(ErrorCode.ERROR, bufferError.toString());
		}
		return new MapResult(map);
	}

	/**
	 * Detects a server error of the shape {"error":{"code":n,"message":"..."}} and throws
	 * PayException(n, message). Any other body passes silently.
	 */
	private  static void checkError(String jsonString) throws PayException {

		// A cheap substring pre-check: the body is only parsed when all three words appear
		// anywhere in it. A normal body such as {"status":"200"} skips parsing entirely.
		if (jsonString != null && jsonString.contains("error")
				&& jsonString.contains("code")
				&& jsonString.contains("message")) {
			JSONObject jsonObject;
			try {
				Object json = new JSONTokener(jsonString).nextValue();
				jsonObject = (JSONObject) json;

				JSONObject errorObject;
				int code;
				String message;
				// If the body mentions the three words but "error" is missing or is not an object,
				// for example {"error":"code message"}, the method returns normally. If "error" is
				// an object without an integer "code", getInt throws JSONException and the result
				// is ErrorCode.ERROR.
				if (jsonObject.has("error")) {
					errorObject = jsonObject.optJSONObject("error");
					if (errorObject != null) {

						code = errorObject.getInt("code");
						message = errorObject.getString("message");
						throw new PayException(code, message);
					}
				}
			}catch (JSONException e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				StringBuilder bufferError = new StringBuilder(e.toString() + "\n");
				for (StackTraceElement stackTraceElement : stackTrace) {
					bufferError.append(stackTraceElement.toString()+"\n");
				}
				throw new PayException(ErrorCode.ERROR, ""+bufferError.toString());
			}catch (PayException e) {
				StackTraceElement[] stackTrace = e.getStackTrace();
				StringBuilder bufferError = new StringBuilder();
				for (StackTraceElement stackTraceElement : stackTrace) {
					bufferError.append(stackTraceElement.toString()+"\n");
				}
	            throw new PayException(e.getCode(), e.getMessage());
	        } catch (Exception e) {
	        	StackTraceElement[] stackTrace = e.getStackTrace();
				StringBuilder bufferError = new StringBuilder(e.toString() + "\n");
				for (StackTraceElement stackTraceElement : stackTrace) {
					bufferError.append(stackTraceElement.toString()+"\n");
				}
	            throw new PayException(ErrorCode.ERROR, bufferError.toString());
			}
		}
	}
	
	public static class MapResult {
		private final Map<String, Object> map;

		private MapResult(Map<String, Object> map) {
			this.map = map;
		}

		/**
		 * Reads an array of objects stored under key and builds a map from each element's keyStr
		 * field to its valueStr field. A missing key gives an empty map. A value that is not an
		 * array, an element that is not an object, or a missing field throws PayException with key
		 * as the message. With duplicate keyStr values the later element wins.
		 */
		public HashMap<String, String> getStringMap(String key, String keyStr,
                                                    String valueStr) throws PayException {
			Object obj = this.map.get(key);
			if (obj == null) {
				return new HashMap<String, String>();
			}
			HashMap<String, String> ps = new HashMap<String, String>();
			// Every non-empty result starts with the entry "0"->"0". An element whose keyStr is
			// "0" replaces it.
			ps.put("0", "0");
			try {
			JSONArray jsonArray = (JSONArray) obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				String setting = jsonArray.get(i).toString();
				Object json = new JSONTokener(setting).nextValue();
				JSONObject jsonObject = (JSONObject) json;
				ps.put(jsonObject.getString(keyStr), jsonObject.getString(valueStr));
			}
			}catch (Exception e) {
				System.out.println("key: "+key+" keyStr:"+keyStr+" valueStr:"+valueStr);
				throw new PayException(ErrorCode.ERROR, key + "");
			}
			return ps;
		}

		/**
		 * Java null only means the key was absent. A value that is not a String fails the cast
		 * with ClassCastException instead of PayException.
		 */
		public String getRequiredString(String key) throws PayException {
			Object value = this.map.get(key);
			if (value == null) {
				throw new PayException(ErrorCode.ERROR, key + "");
			}

			return (String) value;
		}

		public String getString(String key) throws PayException {
			Object value = this.map.get(key);
			if (value == null) {
				return "";
			}
			return (String) value;
		}

		/**
		 * The stored value must already be an Integer as parsed. A JSON string "200" or a number
		 * parsed as Long or Double fails the cast with ClassCastException, not PayException.
		 */
		public int getInt(String key) throws PayException {
			Object value = this.map.get(key);
			if (value == null) {
				throw new PayException(ErrorCode.ERROR, key + "");
			}
			return (Integer) value;
		}

		public boolean getBoolean(String key) throws PayException {
			Object value = this.map.get(key);
			if (value == null) {
				throw new PayException(ErrorCode.ERROR, key + "");
			}
			return (Boolean) value;
		}

		public Object getObject(String key) throws PayException {
			Object value = this.map.get(key);
			if (value == null) {
				throw new PayException(ErrorCode.ERROR, key + "");
			}
			return value;
		}

		public String toString() {
			return "MapResult [map=" + this.map + "]";
		}
	}

}
