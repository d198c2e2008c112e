/* Part of the stand-in for the app maker's HTTP library: the server's reply; resultCode 1 is success. */
package com.xuan.xuanhttplibrary.okhttp.result;

public class Result {
    public int resultCode;
    public String resultMsg;
}
