/* Part of the stand-in for the app maker's HTTP library. */
package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

public class ArrayResult<T> extends Result {
    public List<T> data;
}
