package com.renreria.crash.task;

import android.content.Context;
import android.util.Log;

import com.renreria.crash.Logger;
import com.renreria.crash.ZDCrash;
import com.renreria.crash.model.CrashMsgBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 崩溃上报任务：组装带签名的参数并提交到上报服务器
 */
public abstract class ReportTask {

    /**
     * 上报地址，可由系统属性 crash.report.url 指定
     */
    public static final String REPORT_URL_KEY = "crash.report.url";
    private static final String DEFAULT_REPORT_URL = "http://crash.example/api/crash/report";

    protected int repeatTime;
    protected Context context;
    protected IdentityHashMap<String, String> maptosign = new IdentityHashMap<>();

    public ReportTask(int repeatTime) {
        this.repeatTime = repeatTime;
        this.context = ZDCrash.getInstance().getContext();
    }

    public ReportTask() {
        this(3);
    }

    public abstract void doAction();

    public abstract void reportCrash(Context context, int repeatTime, IReportCallback callback);

    /**
     * 每条上报都带的字段
     */
    protected IdentityHashMap<String, String> generateSignMap(Context context, CrashMsgBean crashMsgBean) {
        IdentityHashMap<String, String> map = new IdentityHashMap<>();
        map.put("package", context.getPackageName());
        map.put("appversion", crashMsgBean.getAppVersion());
        map.put("model", crashMsgBean.getModel());
        map.put("osversion", crashMsgBean.getOsVersion());
        map.put("crashtime", crashMsgBean.getCrashTime());
        return map;
    }

    /**
     * 按 key 排序拼成 k1=v1&k2=v2 后取 md5
     */
    public String getSign(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("utf-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 以表单提交参数，服务器返回 code 为 0 时成功，否则带重试次数回调 onError
     */
    public void doNet(Map<String, String> map, Context context, int repeatTime, IReportCallback callback) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "utf-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    System.getProperty(REPORT_URL_KEY, DEFAULT_REPORT_URL)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("utf-8"));
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream res = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        res.write(buf, 0, n);
                    }
                }
                if (new JSONObject(res.toString("utf-8")).optInt("code", -1) == 0) {
                    callback.onSuccess();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e(Logger.TAG, "report failed", e);
        }
        callback.onError(repeatTime);
    }

    public interface IReportCallback {

        void onSuccess();

        void onError(int repeatTime);
    }
}
