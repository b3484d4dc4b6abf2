/*
 * Describes one request: a base URL chosen from the KvGames region flag and debug mode, a relative
 * path with query string, an HTTP method, and POST form fields. Builder gathers the path and
 * fields and always adds the device and app query parameters. build then stores the fields for GET
 * or POST before Request reads them through the getters.
 */
package com.eldedex.ksdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.eldedex.ksdk.KvGames;
import com.eldedex.ksdk.internal.KData;
import com.eldedex.ksdk.internal.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestEntry {

    public static final int GET = 0;
    public static final int POST = 1;

    public static final String URL_CN = "url_cn";
    public static final String URL_TW = "url_tw";

    private String url;
    private String paths;
    private Map<String, String> params;
    private int method;

    /**
     * Debug mode maps the region flag to a debug host and keeps any other flag value as the URL
     * itself; release mode sends every flag other than URL_CN to the TW host.
     */
    private RequestEntry(String paths) {
        String flag = KvGames.getInstance().getUrl();
        if (KvGames.getInstance().isModeDebug()) {
            if (flag.equals(URL_CN)) {
                flag = URL.URL_DEBUG_CN;
            } else if (flag.equals(URL_TW)) {
                flag = URL.URL_DEBUG_TW;
            }
            this.url = flag;
        } else {
            this.url = flag.equals(URL_CN) ? URL.URL_RELEASE_CN : URL.URL_RELEASE_TW;
        }
        this.method = GET;
        this.paths = paths;
    }

    private RequestEntry(String paths, Map<String, String> params) {
        this(paths);
        this.method = POST;
        this.params = params;
    }

    public String getUrl() {
        // An empty URL, such as an empty flag in debug mode, fails here, so toString throws too.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("请在assers文件夹下正确配置url或者debug模式");
        }
        return url;
    }

    public String getPaths() {
        return paths;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getMethod() {
        return method;
    }


    @Override
    public String toString() {
        String sp = "===========================================================================";
        return "." + "\n" +
                sp + "\n" +
                getUrl() + getPaths() + "\n" +
                getParams() + "\n" +
                sp + "\n";
    }

    public static class Builder {

        private Uri.Builder paths;
        private Map<String, String> params;
        private int method;

        /**
         * Every request carries these six query parameters, with os fixed at 2.
         */
        public Builder() {
            paths = new Uri.Builder();
            params = new HashMap<>();
            method = RequestEntry.GET;
            paths.appendQueryParameter("deviceid", KData.getInstance().getDevicedId());
            paths.appendQueryParameter("device", SystemUtil.getSystemModel());
            paths.appendQueryParameter("os", "2");
            paths.appendQueryParameter("version", SystemUtil.getAppVersionNumber(null));
            paths.appendQueryParameter("lang", SystemUtil.getSystemLanguage());
            paths.appendQueryParameter("appid", KvGames.getInstance().getAppId());
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        /**
         * Appended encoded, so a slash inside the segment, as in the taiwan paths, stays a
         * separator.
         */
        public Builder path(String path) {
            paths.appendEncodedPath(path);
            return this;
        }

        public Builder add(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * With path account_login and method GET, this yields /account_login/?deviceid=…&…&appid=…
         * with the added fields appended as further query pairs. Any method other than GET keeps
         * the fields out of the query and hands them to the POST constructor.
         */
        public RequestEntry build() {
            paths.appendPath(""); //末尾拼接一个"/"
            if (method == RequestEntry.GET) {
                for (Map.Entry<String, String> item : params.entrySet()) {
                    paths.appendQueryParameter(item.getKey(), item.getValue());
                }
                return new RequestEntry(paths.build().toString());
            } else {
                return new RequestEntry(paths.build().toString(), params);
            }
        }
    }
}
