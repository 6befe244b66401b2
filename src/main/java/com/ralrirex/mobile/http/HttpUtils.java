package com.ralrirex.mobile.http;

import com.ralrirex.mobile.http.async.HttpAsyncTask;
import com.ralrirex.mobile.http.async.HttpWorker;

/**
 * 异步网络请求入口
 */
public class HttpUtils {

    private static HttpUtils instance;

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * 在后台线程执行worker，结果按modelClass解析后交给callBack
     */
    public void post(HttpWorker worker, IHttpCallBack callBack, Class modelClass) {
        new HttpAsyncTask(worker, callBack, modelClass, "").execute((Object[]) new String[0]);
    }
}
