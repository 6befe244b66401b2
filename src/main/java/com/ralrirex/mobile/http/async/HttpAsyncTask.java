/*
 * Runs one HTTP call in the background and hands its outcome to an IHttpCallBack once the task
 * finishes. doInBackground passes its arguments to sendRequest, which keeps the first as the URL
 * and lets the supplied HttpWorker do the network work. onPostExecute then sends the HttpResponse
 * through deliverResult. There, an HTTP 200 with a body is parsed by Gson into modelClass and
 * reported as success, while an empty body or any other code goes to onFailed.
 */
package com.ralrirex.mobile.http.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralrirex.mobile.http.IHttpCallBack;
import com.ralrirex.mobile.http.response.HttpResponse;
import com.ralrirex.mobile.utils.json.GsonUtil;

import java.net.HttpURLConnection;

/**
 * 异步网络请求的处理类
 *
 */

public class HttpAsyncTask extends AsyncTask {

    private HttpWorker worker;
    private IHttpCallBack callBack;
    private Class modelClass;
    private String requestData;
    private String requestUrl = "";

    public HttpAsyncTask(HttpWorker worker, IHttpCallBack callBack, Class modelClass, String requestData) {
        this.worker = worker;
        this.callBack = callBack;
        this.modelClass = modelClass;
        this.requestData = requestData;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The arguments are expected to be Strings, and the first one is taken as the URL.
        return sendRequest((String[]) params);
    }

    /**
     * 执行线程任务 具体任务由[HttpWorker]执行，此处负责将任务结果处理
     *
     * @param urls 待请求的[intf]列表，只取第一个
     * @return 请求的结果
     */
    protected HttpResponse sendRequest(String... urls) {

        // With no URL given, requestUrl keeps its initial empty string and the worker receives "".
        if (null != urls && urls.length > 0) {
            requestUrl = urls[0];
        }

        //执行任务
        return worker.send(requestUrl);
    }

    //将结果反馈回调用处
    @Override
    protected void onPostExecute(Object o) {
        deliverResult((HttpResponse) o);
    }

    /**
     * 任务结果传送
     *
     * @param result 接口请求的结果
     */
    protected void deliverResult(HttpResponse result) {
        super.onPostExecute(result);

        // A worker may return null, and then delivery ends without any callback.
        if (result == null) return;
        if (callBack == null) return;

        if (result.getCode() == HttpURLConnection.HTTP_OK) {
            try {
                if (!TextUtils.isEmpty(result.getBody())) {
                    callBack.onSuccess(result.getUri(), GsonUtil.getInstance().toModel(result.getBody(), modelClass));
                } else {
                    callBack.onFailed(result.getUri(), result.getBody());
                }
            } catch (Exception e) {
                // If Gson throws, a 200 response is still reported as success, but with the raw
                // body string instead of a model.
                e.printStackTrace();
                callBack.onSuccess(result.getUri(), result.getBody());
            }
        } else {
            try {
                if (!TextUtils.isEmpty(result.getBody())) {
                    callBack.onFailed(result.getUri(), GsonUtil.getInstance().toModel(result.getBody(), modelClass));
                } else {
                    callBack.onFailed(result.getUri(), result.getBody());
                }
            } catch (Exception e) {
                // For a non-200 code a parse failure also falls back to the raw body, so onFailed
                // may receive either a model or a String.
                callBack.onFailed(result.getUri(), result.getBody());
            }
        }
    }
}
