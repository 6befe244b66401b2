package com.ralrirex.mobile.model;

/**
 * 不关心内容的接口应答
 */
public class CommonBean {
}
