/* Part of the stand-in for the app maker's HTTP library. */
package com.xuan.xuanhttplibrary.okhttp.result;

public class ObjectResult<T> extends Result {
    public T data;
}
