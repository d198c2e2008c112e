/* Part of the stand-in for the app maker's HTTP library: what both callbacks share. */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

public abstract class ResultCallback<T> {
    protected final Class<T> clazz;

    public ResultCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /** Called on the main thread with the server's reply. */
    public abstract void deliver(JSONObject json);

    public abstract void onError(Call call, Exception e);

    protected static <R extends Result> R fill(R result, JSONObject json) {
        result.resultCode = json.getIntValue("resultCode");
        result.resultMsg = json.getString("resultMsg");
        return result;
    }
}
