/*
 * Stand-in for the app maker's HTTP library (com.xuan.xuanhttplibrary), which can't be had:
 * only the members the app calls, on okhttp. GET sends the params in the query, POST as a form;
 * the server's JSON {resultCode, resultMsg, data} reaches the callback on the main thread.
 */
package com.xuan.xuanhttplibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final boolean post;
    private String url;
    private Map<String, String> params;

    private HttpUtils(boolean post) {
        this.post = post;
    }

    public static HttpUtils get() {
        return new HttpUtils(false);
    }

    public static HttpUtils post() {
        return new HttpUtils(true);
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpUtils build() {
        return this;
    }

    public void execute(ResultCallback<?> callback) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (post) {
                form.add(e.getKey(), e.getValue());
            } else {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(query.build());
        if (post) {
            request.post(form.build());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    JSONObject json = JSON.parseObject(r.body().string());
                    mainHandler.post(() -> callback.deliver(json));
                } catch (Exception e) {
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
