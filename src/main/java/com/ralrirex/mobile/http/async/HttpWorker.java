package com.ralrirex.mobile.http.async;

import com.ralrirex.mobile.http.response.HttpResponse;

/**
 * 在[HttpAsyncTask]的后台线程中执行的请求任务
 */
public interface HttpWorker {

    HttpResponse send(String requestUrl);
}
