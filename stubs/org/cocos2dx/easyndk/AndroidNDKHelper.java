/*
 * Stand-in for the engine's EasyNDK bridge between Lua/C++ and Java. A message from the game
 * ({"calling_method_name", "calling_method_params"}) calls the receiver's public method of that
 * name with the params, on the UI thread; a message to the game goes to the native side, here
 * the listener that the host (the start or a test) sets, by default standard output.
 */
package org.cocos2dx.easyndk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class AndroidNDKHelper {
    public interface NativeSide {
        void onMessage(String method, JSONObject params);
    }

    private static Object callHandler;
    private static NativeSide nativeSide = new NativeSide() {
        @Override
        public void onMessage(String method, JSONObject params) {
            System.out.println("to game: " + method + " " + params);
        }
    };

    public static void SetNDKReciever(Object receiver) {
        callHandler = receiver;
    }

    public static void setNativeSide(NativeSide side) {
        nativeSide = side;
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("calling_method_name", methodToCall);
            envelope.put("calling_method_params", paramList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CPPNativeCallHandler(envelope.toString());
    }

    private static void CPPNativeCallHandler(String json) {
        try {
            JSONObject envelope = new JSONObject(json);
            JSONObject params = envelope.optJSONObject("calling_method_params");
            nativeSide.onMessage(envelope.getString("calling_method_name"), params == null ? new JSONObject() : params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The native side's entry: a JSON envelope from the game. */
    public static void RecieveCppMessage(String json) throws JSONException {
        JSONObject envelope = new JSONObject(json);
        final String methodName = envelope.getString("calling_method_name");
        JSONObject params = envelope.optJSONObject("calling_method_params");
        final JSONObject methodParams = params == null ? new JSONObject() : params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = callHandler.getClass().getMethod(methodName, JSONObject.class);
                    method.invoke(callHandler, methodParams);
                } catch (NoSuchMethodException e) {
                    System.out.println("no such method on the receiver: " + methodName);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
