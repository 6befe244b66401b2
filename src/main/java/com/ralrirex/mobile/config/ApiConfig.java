package com.ralrirex.mobile.config;

/**
 * 接口配置
 */
public class ApiConfig {

    /**
     * 支付服务器接口地址，请求地址为 baseUrl + "1" + 随机串；可由系统属性 ralrirex.baseUrl 指定
     */
    public static String baseUrl = System.getProperty("ralrirex.baseUrl", "http://pay.example/api/");
}
