package com.ralrirex.mobile.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单支付结果（查询应答及order_notify推送）
 */
public class QueryOrderBean {

    private String event;
    @SerializedName("order_id")
    private String orderId;
    private String username;
    private String amount;
    // 实际到账金额
    private String callback_amount;
    // "1"为已支付
    private String result;
    @SerializedName("first_pay")
    private boolean firstPay;

    public String getEvent() {
        return event;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUsername() {
        return username;
    }

    public String getAmount() {
        return amount;
    }

    public String getCallback_amount() {
        return callback_amount;
    }

    public String getResult() {
        return result;
    }

    public boolean getFirstPay() {
        return firstPay;
    }
}
