/*
 * Sends URL-encoded form POSTs and turns each JSON reply into a result that is handed to the main
 * thread. post queues a job on the one shared executor. That job calls postForm, which blocks for
 * the round trip and parses the body as a JSON object. It then reads errcode, reads msg through
 * string and data through parse, and posts the listener call to the main-thread Handler. execute
 * and runOnMain expose the same executor and Handler, so other callers take the same
 * background-then-main path and share its ordering. Any exception on the way, including a missing
 * errcode, becomes errcode -1 with the exception's message.
 */
package baselibrary.karision.com.baselibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import baselibrary.karision.com.baselibrary.dao.INetListenner;
import baselibrary.karision.com.baselibrary.model.HttpResultNew;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs on one background thread, so replies come back in the order the requests were made.
 */
public class HttpUtils {
    /**
     * One worker thread shared by post and execute: jobs run strictly one after another, so a slow
     * request delays every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Handler on the main looper; every listener call goes through it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One Gson shared by all parse calls; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    /**
     * Posts params to url; the reply's data becomes an instance of cls, or a List of it for a JSON
     * array. The listener gets an HttpResultNew on the main thread, with errcode -1 on failure.
     */
    public static void post(final String diy4, final String diy5, final String url,
                            final Map<String, Object> params, Context context, final Class<?> cls,
                            final INetListenner listener, final int what, boolean flag) {
        // Both the request and the building of the result run on EXECUTOR; only the listener call
        // moves to the main thread.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResultNew result;
                try {
                    JsonObject json = postForm(url, params, diy4, diy5);
                    // A reply without errcode throws here and lands in the catch; data goes
                    // through parse, so missing or JSON null data gives null.
                    result = new HttpResultNew(what, json.get("errcode").getAsInt(),
                            string(json, "msg"), parse(json.get("data"), cls));
                } catch (Exception e) {
                    // Network errors, HTTP error statuses, malformed JSON and Gson mapping
                    // failures all end here; a null message becomes the text "null" through
                    // String.valueOf.
                    result = new HttpResultNew(what, -1, String.valueOf(e.getMessage()), null);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final HttpResultNew reply = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread for success and failure alike, so the listener
                        // must check errcode to tell them apart.
                        listener.onResult(reply);
                    }
                });
            }
        });
    }

    /**
     * Runs work on the same background thread as the requests.
     */
    public static void execute(Runnable work) {
        // Work queued here waits behind pending requests, and later requests wait while it runs.
        EXECUTOR.execute(work);
    }

    /**
     * Queues work on the main thread's message loop, behind messages already queued there.
     */
    public static void runOnMain(Runnable work) {
        MAIN.post(work);
    }

    /**
     * Turns an absent or JSON null member into "", so callers never get null; numbers and booleans
     * come back as their text.
     */
    public static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * A JSON array becomes a List of cls; for example, two objects with GetClassBean give a List
     * of two GetClassBean. Anything else maps to one instance of cls.
     */
    public static Object parse(JsonElement data, Class<?> cls) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonArray()) {
            // getParameterized builds List<cls> at run time, because a bare List class would make
            // Gson fill the list with its own map objects.
            return GSON.fromJson(data, TypeToken.getParameterized(java.util.List.class, cls).getType());
        }
        return GSON.fromJson(data, cls);
    }

    /**
     * Blocking form POST; diy4 and diy5 go with it as headers of those names.
     */
    public static JsonObject postForm(String url, Map<String, ?> params, String diy4, String diy5)
            throws IOException {
        // Joins key=value pairs with &, with both sides UTF-8 URL-encoded; for example, {a: "x y"}
        // gives a=x+y. A null value is sent as the text null, and null params send an empty body.
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> p : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten seconds each for connecting and for waiting on a read; exceeding either throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The two headers are set together only when diy4 is non-null; HttpRequest passes
            // null, so neither is sent.
            if (diy4 != null) {
                connection.setRequestProperty("diy4", diy4);
                connection.setRequestProperty("diy5", diy5);
            }
            // The request goes out when the body is written; getInputStream then reads the reply
            // and throws for an HTTP error status.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The whole reply must be one JSON object: an array, a bare value or malformed text
            // throws, and callers turn that into errcode -1.
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } finally {
            // Runs on success and on any exception.
            connection.disconnect();
        }
    }
}
