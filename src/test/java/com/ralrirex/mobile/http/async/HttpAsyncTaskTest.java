/*
 * Checks how HttpAsyncTask routes finished responses. Each deliverResult call lands in exactly one
 * callback method, recorded in calls as the method, the uri and a description of the model.
 */
package com.ralrirex.mobile.http.async;

import static org.junit.Assert.assertEquals;

import com.ralrirex.mobile.http.IHttpCallBack;
import com.ralrirex.mobile.http.response.HttpResponse;
import com.ralrirex.mobile.model.QueryOrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void goodBodyGoesToOnSuccessAsModelAndTheRestToOnFailed() {
        HttpAsyncTask task = new HttpAsyncTask(null, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String uri, T model) {
                calls.add("success " + uri + " " + describe(model));
            }

            @Override
            public <T> void onFailed(String uri, T model) {
                calls.add("failed " + uri + " " + describe(model));
            }
        }, QueryOrderBean.class, "");
        // A JSON body with code 200 is parsed into a QueryOrderBean, so onSuccess sees a model
        // with order id o1.
        task.deliverResult(response(200, "{\"order_id\":\"o1\"}"));
        // A 200 body that isn't JSON reaches onSuccess as the raw string, while the empty 200 body
        // below goes to onFailed.
        task.deliverResult(response(200, "ok"));
        task.deliverResult(response(200, ""));
        // A non-200 code passes its body to onFailed unchanged.
        task.deliverResult(response(403, "用户不存在"));
        assertEquals("[success q model o1, success q ok, failed q , failed q 用户不存在]", calls.toString());
    }

    private static String describe(Object model) {
        // Shows a bean by its order id and anything else through String.valueOf, so an empty
        // string leaves nothing after the uri.
        return model instanceof QueryOrderBean ? "model " + ((QueryOrderBean) model).getOrderId() : String.valueOf(model);
    }

    private static HttpResponse response(int code, String body) {
        HttpResponse response = new HttpResponse();
        response.setCode(code);
        response.setBody(body);
        response.setUri("q");
        return response;
    }
}
