/*
 * Stand-in for the login SDK's request callback (sign-in SDK, not rebuilt). The account server
 * answers {"code":0,"msg":..,"data":{..}}: code 0 makes data the model for onNext, another code is
 * a refusal for onFailWithTip, and a failed exchange goes to onError.
 */
package com.xinxin.gamesdk.net.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class CallBackAdapter<T> {
    private final Class<T> clazz;

    public CallBackAdapter(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onError(int code, String message);

    protected abstract void onNext(T t);

    public void onFailWithTip(int errorCode, String errorMsg) {
        onError(errorCode, errorMsg);
    }

    void onResponse(String body) {
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            onError(-1, "数据解析异常");
            return;
        }
        int code = json.get("code").getAsInt();
        if (code != 0) {
            onFailWithTip(code, json.has("msg") ? json.get("msg").getAsString() : "");
        } else {
            onNext(new Gson().fromJson(json.get("data"), clazz));
        }
    }
}
