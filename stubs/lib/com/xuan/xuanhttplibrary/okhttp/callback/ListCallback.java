/* Part of the stand-in for the app maker's HTTP library: a reply whose data is a list. */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;

public abstract class ListCallback<T> extends ResultCallback<T> {
    public ListCallback(Class<T> clazz) {
        super(clazz);
    }

    public abstract void onResponse(ArrayResult<T> result);

    @Override
    public void deliver(JSONObject json) {
        ArrayResult<T> result = fill(new ArrayResult<>(), json);
        JSONArray data = json.getJSONArray("data");
        result.data = data == null ? new ArrayList<>() : data.toJavaList(clazz);
        onResponse(result);
    }
}
