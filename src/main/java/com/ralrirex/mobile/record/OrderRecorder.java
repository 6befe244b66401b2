package com.ralrirex.mobile.record;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存已支付的订单，以订单号为键
 */
public class OrderRecorder {

    private final SharedPreferences sp;

    private OrderRecorder(Context context) {
        sp = context.getSharedPreferences("tfz_order_record", Context.MODE_PRIVATE);
    }

    public static OrderRecorder getInstance(Context context) {
        return new OrderRecorder(context);
    }

    public void record(String username, String amount, String orderId) {
        JSONObject order = new JSONObject();
        try {
            order.put("username", username);
            order.put("amount", amount);
            order.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp.edit().putString(orderId, order.toString()).apply();
    }
}
