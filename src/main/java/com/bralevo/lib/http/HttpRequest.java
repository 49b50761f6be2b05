/*
 * Singleton that builds the URL from AppInfoUtil's host and the given path. It runs each request
 * as a job on HttpUtils' shared executor, so requests stay in order with HttpUtils.post calls. The
 * job calls postForm without the diy4 and diy5 headers, reads errcode, errmsg and data, and hands
 * the HttpResult to the listener through HttpUtils.runOnMain.
 */
package com.bralevo.lib.http;

import com.bralevo.lib.util.AppInfoUtil;
import com.google.gson.JsonObject;

import java.util.Map;

import baselibrary.karision.com.baselibrary.http.HttpUtils;

/**
 * Form POSTs to AppInfoUtil's hostUrl + "/" + path, off the main thread; the listener is called on
 * the main thread, with errcode -1 when the request fails.
 */
public class HttpRequest {
    private static final HttpRequest SINGLE = new HttpRequest();

    public static HttpRequest getSingle() {
        return SINGLE;
    }

    @SuppressWarnings("unchecked")
    public <T> void post(String path, final Map<String, String> params, final Class<?> cls,
                         final HttpCallBackListener<T> listener) {
        // Resolved on the calling thread; for example, host h with path user/info gives
        // h/user/info.
        final String url = AppInfoUtil.getInstance().getHostUrl() + "/" + path;
        HttpUtils.execute(new Runnable() {
            @Override
            public void run() {
                HttpResult<T> result;
                try {
                    JsonObject json = HttpUtils.postForm(url, params, null, null);
                    result = new HttpResult<>(json.get("errcode").getAsInt(),
                            HttpUtils.string(json, "errmsg"), (T) HttpUtils.parse(json.get("data"), cls));
                } catch (Exception e) {
                    result = new HttpResult<>(-1, String.valueOf(e.getMessage()), null);
                }
                final HttpResult<T> reply = result;
                HttpUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBack(reply);
                    }
                });
            }
        });
    }
}
