package com.ralrirex.mobile.http;

/**
 * 网络请求结果回调
 */
public interface IHttpCallBack {

    <T> void onSuccess(String uri, T model);

    <T> void onFailed(String uri, T model);
}
