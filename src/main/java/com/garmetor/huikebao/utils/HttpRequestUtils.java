/*
 * Sends each request as a URL-encoded form POST to SERVER_URL on a new background thread. The
 * reply or the error goes to a listener on the main thread. httpRequestData handles the threading,
 * and post does the blocking HTTP work and returns the whole body as a UTF-8 string.
 */
package com.garmetor.huikebao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: 表单 POST 到服务器，结果回到主线程
 */
public class HttpRequestUtils {

    // 服务器地址，默认是本机的桩服务器 (stubs/StubServer)
    public static String SERVER_URL = "http://127.0.0.1:8089/";

    /**
     * On a reply, msg.obj holds the body and msg.what the request code; an IOException arrives
     * only as its message text.
     */
    public interface HttpResponseListener {
        void onResponse(Message msg);

        void onError(String errorMsg);
    }

    public static void httpRequestData(final int what, final Map<String, String> params, Context context, final HttpResponseListener listener) {
        // The handler is bound to the main looper whichever thread calls this method, so both
        // listener methods run on the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = post(params);
                    final Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = reply;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(msg);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined with '&' in the map's iteration order, so {action=4032, type=1}
            // becomes action=4032&type=1 or the reverse.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and waiting for data each get ten seconds. A timeout is thrown as an
            // IOException and so reaches onError.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status of 400 or more fails with a message such as "HTTP 500", and the body is
            // not read.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // The connection is released both on success and when an error is thrown.
            conn.disconnect();
        }
    }
}
