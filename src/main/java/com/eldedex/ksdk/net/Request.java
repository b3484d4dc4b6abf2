/*
 * Sends the SDK's HTTP calls through one shared Volley queue and turns each reply into a
 * RequestListener callback. A RequestEntry supplies the method, base URL, path with query and, for
 * POST, the form fields; go builds a StringRequest from it, tags it so cancle can drop it, and
 * queues it. Replies whose JSON status is 0 reach onSuccess, while any other status, an unparsable
 * body or a transport error reaches onFail.
 */
package com.eldedex.ksdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldedex.ksdk.internal.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    /**
     * Process-wide instance; the Context of the first getInstance call builds the queue, and
     * contexts passed later are ignored.
     */
    private static Request instance;
    private RequestQueue mQueue;

    private Request(Context ctx) {
        mQueue = getRequestQueue(ctx);
    }

    public static Request getInstance(Context ctx) {
        if (instance == null) {
            synchronized (Request.class) {
                if (instance == null) {
                    instance = new Request(ctx);
                }
            }
        }
        return instance;
    }


    /**
     * The entry's method goes straight to Volley, which works because RequestEntry uses 0 and 1,
     * the values Volley uses for GET and POST.
     */
    public void go(RequestEntry entry, Object tag, RequestListener listener) {
        StringRequest mRequest = new StringRequest(entry.getMethod(), entry.getUrl() + entry.getPaths(),
                json -> requestSuccess(json, listener), error -> requestFail(error, listener)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return entry.getMethod() == RequestEntry.GET ? super.getParams() : entry.getParams();
            }
        };
        mRequest.setTag(tag);
        // 20 s for the first try and one retry; Volley grows the timeout by the 1.0 multiplier, so
        // the retry gets 40 s.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        mQueue.add(mRequest);
    }

    public void cancle(Object tag) {
        if (mQueue != null) {
            mQueue.cancelAll(tag);
        }
    }

    private void requestSuccess(String json, RequestListener mListener) {
        Logger.print(json);
        if (null != mListener) {
            try {
                JSONObject object = new JSONObject(json);
                int code = object.getInt("status");
                if (code == 0) {
                    mListener.onSuccess(object);
                } else {
                    String messgae;
                    try {
                        messgae = object.getString("message");

                    } catch (JSONException e) {
                        // Used when the top-level message is missing: take data.message, or an
                        // empty string if there is no data object.
                        JSONObject dataObject = object.optJSONObject("data");
                        messgae = dataObject != null ? dataObject.optString("message") : "";
                    }
                    mListener.onFail(code, messgae);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mListener.onFail(0, "Network request failed");
            }
        }
    }

    private void requestFail(VolleyError error, RequestListener mListener) {
        if (null != mListener) {
            try {
                // networkResponse is null for timeouts and connection errors, so those throw here
                // and end in the catch with code 0.
                mListener.onFail(error.networkResponse.statusCode, !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "");
                Logger.print("请求失败：" + error.networkResponse.statusCode + " " + error.getMessage());
            } catch (Exception e) {
                mListener.onFail(0, "Network request failed");
                Logger.print("请求失败");
            }

        }
    }

    private RequestQueue getRequestQueue(Context ctx) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(ctx);
        }
        return mQueue;
    }
}
