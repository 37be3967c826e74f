/*
 * Sends a form POST off the main thread and hands the reply to an ObserverCallBack. requestByPost
 * returns at once. The new thread builds the body, writes it, reads the whole reply as UTF-8
 * through Unit.readString and then calls back. The callback therefore runs on that background
 * thread, and callers that touch views have to move the work to the main thread themselves. The
 * url number comes back unchanged, so one callback can tell requests apart.
 */
package com.project.net;

import android.content.Context;
import android.os.Handler;

import com.ralsanix.Unit;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步网络请求
 */
public class AnsynHttpRequest {
    /**
     * Milliseconds, applied to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Posts params form-encoded to urlString on a background thread, then calls
     * callBack.back(reply, url), or back(null, url) when the request fails or times out. The two
     * booleans and the handler are taken as the callers pass them and not used.
     */
    public static void requestByPost(Context context, final ObserverCallBack callBack,
            final int url, final String urlString, final List<NameValuePair> params,
            boolean flag1, boolean flag2, Handler handler) throws UnknownHostException {
        new Thread() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // Pairs are joined as name=value with &, and each side is URL-encoded: [(a,
                    // 1), (b, x y)] becomes a=1&b=x+y.
                    StringBuilder body = new StringBuilder();
                    for (NameValuePair param : params) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlString)
                            .openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    reply = Unit.readString(conn.getInputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.back(reply, url);
            }
        }.start();
    }
}
