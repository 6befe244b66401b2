package com.ralrirex.mobile.utils.json;

import com.google.gson.Gson;

public class GsonUtil {

    private static GsonUtil instance;
    private final Gson gson = new Gson();

    public static synchronized GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    /**
     * json转为model，json格式不符时抛出JsonSyntaxException
     */
    public <T> T toModel(String json, Class<T> modelClass) {
        return gson.fromJson(json, modelClass);
    }
}
