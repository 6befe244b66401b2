/*
 * Stand-in for the login SDK's HTTP client (sign-in SDK, not rebuilt): a real form POST of "do"
 * and the params to the account server, off the main thread, answered on the main thread. The
 * server's address is the system property xinxin.base.url (else BaseService.BASE_URL).
 */
package com.xinxin.gamesdk.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xinxin.gamesdk.net.service.BaseService;
import com.xinxin.gamesdk.widget.XxLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class XxHttpUtils {
    public static final String BASE_URL_KEY = "xinxin.base.url";
    private static final XxHttpUtils instance = new XxHttpUtils();

    public static XxHttpUtils getInstance() {
        return instance;
    }

    public PostRequest postBASE_URL() {
        return new PostRequest(System.getProperty(BASE_URL_KEY, BaseService.BASE_URL));
    }

    public static class PostRequest {
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private Activity progressActivity;

        PostRequest(String url) {
            this.url = url;
        }

        public PostRequest addDo(String action) {
            return addParams("do", action);
        }

        public PostRequest addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostRequest isShowprogressDia(boolean show, Activity activity) {
            progressActivity = show ? activity : null;
            return this;
        }

        public PostRequest build() {
            return this;
        }

        public <T> void execute(final CallBackAdapter<T> callback) {
            if (progressActivity != null) {
                XxLoadingDialog.showDialogForLoading(progressActivity, "加载中", false);
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    String error = null;
                    try {
                        body = post();
                    } catch (Exception e) {
                        error = "网络异常：" + e.getMessage();
                    }
                    final String answer = body;
                    final String failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressActivity != null) {
                                XxLoadingDialog.cancelDialogForLoading();
                            }
                            if (failure != null) {
                                callback.onError(-1, failure);
                            } else {
                                callback.onResponse(answer);
                            }
                        }
                    });
                }
            }).start();
        }

        private String post() throws Exception {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=').append(URLEncoder.encode(e.getValue(), "utf-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("utf-8"));
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + conn.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        body.write(buf, 0, n);
                    }
                }
                return body.toString("utf-8");
            } finally {
                conn.disconnect();
            }
        }
    }
}
