/*
 * Sends one blocking HTTP request with an AES-encrypted body and turns the reply into an
 * HttpResponse holding code, body and uri. executeRequest encrypts the request JSON with the
 * caller's random key and attaches every cookie from the default CookieManager. For POST it writes
 * the body, and it decrypts a 200 reply that arrives as a two-element JSON array. After a response
 * it saves any Set-Cookie headers into the same CookieManager, so cookies carry over from one call
 * to the next. Exceptions inside the request come back as code NW_TIME_OUT or -1 with a localized
 * error message rather than being thrown.
 */
package com.ralrirex.mobile.http.request;

import android.text.TextUtils;

import com.ralrirex.game.sdk.TfzSDK;
import com.ralrirex.mobile.http.response.HttpResponse;
import com.ralrirex.mobile.utils.AESUtil;
import com.ralrirex.mobile.utils.LogUtil;
import com.ralrirex.mobile.utils.RandomUtil;
import com.ralrirex.mobile.utils.ResUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用网络请求方法
 *
 */

public class HttpRequester {

    public HttpRequester() {

    }

    /**
     * Matches an optional sign followed by any run of digits, so "-42" and "+7" pass and "4.2"
     * does not; the run may be empty, so "" and a lone "-" also match.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 在接口地址后拼接随机串，返回请求地址以及该随机串
     *
     * @param intf 请求接口地址
     * @return 请求地址以及随机串
     */
    public static String[] buildParams(String intf) {
        // For a random string r the result is {intf + "1" + r, r}, and callers pass r on as the
        // encryption key.
        String random = RandomUtil.randomString();
        String requestUrl = intf + "1" + random;
        return new String[]{requestUrl, random};
    }

    /**
     * 获取cookie
     *
     * @param requestUrl http请求连接
     * @return cookies
     */
    private String buildCookieHeader(String requestUrl) {
        CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        StringBuilder cookieBuilder = new StringBuilder();
        // Cookies for every host in the store are joined in their toString form, whether or not
        // they match requestUrl; three cookies give "c1;c2;c3" once the trailing ';' is cut below.
        for (HttpCookie cookie : cookies) {
            cookieBuilder.append(cookie).append(";");
        }
        // Only a non-empty builder ends in ';', so the trim runs only then, and an empty store
        // yields an empty header.
        if (!TextUtils.isEmpty(cookieBuilder.toString()) && cookieBuilder.length() > 0) {
            cookieBuilder = new StringBuilder(cookieBuilder.substring(0, cookieBuilder.length() - 1));
        }
        return cookieBuilder.toString();
    }

    /**
     * 获取uri
     *
     * @param data 请求数据(json)
     * @return uri字段，解析失败时为空串
     */
    private String parseUri(String data) {
        String uri = "";
        try {
            // requestData must be a JSON object; otherwise the exception is printed and "" is
            // returned, and optString also gives "" when the key is absent.
            JSONObject dataJson = new JSONObject(data);
            uri = dataJson.optString("uri");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 网络请求
     *
     * @param requestUrl  请求地址
     * @param requestData 请求数据
     * @param method      请求方法 得到GET POST
     * @param key         随机字符串
     * @return HttpResponse
     */
    public HttpResponse request(String requestUrl, String requestData, String method, String key) {
        // isConnectTest is passed as false on every call from this method.
        return executeRequest(requestUrl, requestData, method, key, false);
    }

    /**
     * 网络请求
     *
     * @param requestUrl   请求地址
     * @param requestData  请求数据
     * @param method       请求方法 得到GET POST
     * @param key          随机字符串
     * @param isConnectTest 未使用
     * @return HttpResponse
     */
    public HttpResponse executeRequest(String requestUrl, String requestData, String method, String key, boolean isConnectTest) {
        HttpResponse result = new HttpResponse();
        HttpURLConnection connection = null;
        // This call sits before the try, so any exception thrown by AESUtil reaches the caller
        // instead of becoming a -1 response.
        String aesData = AESUtil.encrypt(requestData, key);
        URL url = null;
        try {
            if (method.equals("GET")) {
                // For GET, the request JSON goes into the query string unencoded, and aesData is
                // not sent.
                requestUrl += "?data=" + requestData;
            }
            result.setUri(parseUri(requestData));
            url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // HttpURLConnection refuses getOutputStream unless doOutput is true, so output is
            // enabled only for the POST branch that writes below.
            connection.setDoOutput(method.equals("POST"));
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setRequestProperty("Cookie", buildCookieHeader(requestUrl));
            // Both timeouts are 20 seconds, and either one expiring ends in the
            // SocketTimeoutException branch with code NW_TIME_OUT.
            connection.setReadTimeout(20 * 1000);
            connection.setConnectTimeout(20 * 1000);
            connection.connect();

            if (method.equals("POST")) {
                // 写入请求数据
                OutputStream out = connection.getOutputStream();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                out.write(aesData.getBytes());
                out.flush();
                out.close();
            }
            // 状态码为200则正常返回
            int responseCode = connection.getResponseCode();
            LogUtil.i("responseCode = " + responseCode + " requestUrl " + requestUrl + "  requestData  =  " + requestData);
            result.setCode(responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                failCount = 0;
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                try {
                    // A 200 reply is expected as the JSON array [ciphertext, iv], and the
                    // decrypted plaintext becomes the body.
                    JSONArray array = new JSONArray(stringBuffer.toString());
                    String encryptedData = array.getString(0);
                    String iv = array.getString(1);
                    String data = AESUtil.decrypt(encryptedData, iv);
                    result.setBody(data);
                } catch (JSONException e) {
                    // A reply that isn't such an array is kept raw, and if it is only digits the
                    // code becomes 0; for example "1001" gives code 0 and body "1001", which
                    // deliverResult reports through onFailed.
                    if (isNumeric(stringBuffer.toString())) {
                        result.setCode(0);
                    }
                    result.setBody(stringBuffer.toString());
                }
            } else {
                // A non-200 reply carries its error text in a URL-encoded "Exception" header,
                // decoded as UTF-8; without that header the body is empty.
                String exception = connection.getHeaderField("Exception");
                if (!TextUtils.isEmpty(exception)) {
                    exception = URLDecoder.decode(exception, "utf-8");
                    result.setBody(exception);
                } else {
                    result.setBody("");
                }
            }
            LogUtil.i("HttpCallResult = " + result.getBody() + "  ");
            connection.disconnect();
            //存储服务器返回的cookie
            storeCookies(requestUrl, connection.getHeaderFields());
        } catch (SocketTimeoutException e) {
            // A timeout reports 408, the HTTP Request Timeout status, so callers can tell it from
            // other failures, which report -1.
            failCount++;
            result.setCode(NW_TIME_OUT);
            // The body is the app's localized network error string, looked up by resource name
            // through ResUtil.
            result.setBody(TfzSDK.getInstance().getApplication().getString(ResUtil.getStringId(TfzSDK.getInstance().getApplication(), "tfz_str_network_error")));
            e.printStackTrace();
        } catch (Exception e) {
            failCount++;
            result.setCode(-1);
            result.setBody(TfzSDK.getInstance().getApplication().getString(ResUtil.getStringId(TfzSDK.getInstance().getApplication(), "tfz_str_network_error")));
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released after exceptions too.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 将服务器返回的cookie保存在CookieHandler中
     * @param url     请求地址
     * @param headers 服务器响应头
     */
    public void storeCookies(String url, Map<String, List<String>> headers) {
        try {
            // This needs the default CookieHandler to be a CookieManager; a failed cast or a bad
            // URI is rethrown unchanged through sneakyThrow.
            CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
            URI uri = new URI(url);
            Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
            //从服务器响应头中读取cookie信息
            List<String> cookieList = new ArrayList<String>();
            // Only the "Set-Cookie" header is copied, and an empty list is still stored when it is
            // missing.
            if (headers.get("Set-Cookie") != null) {
                cookieList.addAll(headers.get("Set-Cookie"));
            }
            cookieMap.put("Set-Cookie", cookieList);
            // 将cookie保存到本地
            cookieManager.put(uri, cookieMap);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常，将异常原样抛给调用者
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the throwable passes through as it is; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    private int failCount;
    /**
     * Code set on HttpResponse when the socket times out.
     */
    public static final int NW_TIME_OUT = 408;

}
