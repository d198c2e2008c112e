/* Part of the stand-in for the app maker's HTTP library: a reply whose data is one object. */
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class BaseCallback<T> extends ResultCallback<T> {
    public BaseCallback(Class<T> clazz) {
        super(clazz);
    }

    public abstract void onResponse(ObjectResult<T> result);

    @Override
    public void deliver(JSONObject json) {
        ObjectResult<T> result = fill(new ObjectResult<>(), json);
        result.data = json.getObject("data", clazz);
        onResponse(result);
    }
}
