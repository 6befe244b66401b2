/*
 * Builds the SDK's server calls, one method per operation, and each one POSTs to
 * ApiConfig.baseUrl. Every method first asks buildParams for a fresh random string appended to
 * that URL. It gets the request JSON from ReqMsgUtil and passes both to the inherited request,
 * which uses the random string as the AES key for the body. Each call blocks until the response
 * arrives. PayResultService calls queryPayResult from inside an HttpWorker.
 */
package com.ralrirex.mobile.http.request;

import com.ralrirex.mobile.config.ApiConfig;
import com.ralrirex.mobile.http.ReqMsgUtil;
import com.ralrirex.mobile.http.response.HttpResponse;

public class ApiService extends HttpRequester {

    public ApiService() {
    }

    /**
     * 支付结果查询
     *
     * @return HttpResponse
     */
    public HttpResponse queryPayResult() {

        // params[0] is the URL with the random suffix and params[1] is the bare random string;
        // both come from one buildParams call, so the key matches the URL suffix.
        String[] params = buildParams(ApiConfig.baseUrl);

        return request(params[0],
                ReqMsgUtil.getInstance().payResultQuery(),
                "POST",
                params[1]);
    }


    /**
     * 注册接口，方式二。
     *
     * @param channelUserName 渠道SDK帐号
     * @param channelToken    渠道SDK的token
     */
    public HttpResponse register2(String channelUserName, String channelToken) {

        String[] params = buildParams(ApiConfig.baseUrl);

        // The four trailing empty strings fill the remaining register parameters with no value.
        return request(params[0],
                ReqMsgUtil.getInstance().register(channelUserName, channelToken, "", "", "", ""),
                "POST",
                params[1]);
    }

    /**
     * 登录校验接口，方式二
     *
     * @param channelUserName 渠道SDK帐号
     * @param channelToken    渠道SDK的token
     * @return HttpResponse
     */
    public HttpResponse login2(String channelUserName, String channelToken) {

        String[] params = buildParams(ApiConfig.baseUrl);

        return request(params[0],
                ReqMsgUtil.getInstance().login(channelUserName, channelToken),
                "POST",
                params[1]);
    }


    /**
     * 上传sdk错误信息
     *
     * @param error 错误码
     * @param msg   错误提示文案
     * @return HttpResponse
     */
    public HttpResponse reportSdkError(String error, String msg) {

        String[] params = buildParams(ApiConfig.baseUrl);

        return request(params[0],
                ReqMsgUtil.getInstance().putSDKError(error, msg),
                "POST",
                params[1]);
    }
}
