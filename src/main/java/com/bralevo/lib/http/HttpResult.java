/*
 * Immutable reply holding errcode, errmsg and the parsed data; HttpRequest uses errcode -1 with
 * null data for a failed request.
 */
package com.bralevo.lib.http;

/**
 * A backend reply {errcode, errmsg, data}; errcode 0 is success.
 */
public class HttpResult<T> {
    private final int errcode;
    private final String errmsg;
    private final T data;

    public HttpResult(int errcode, String errmsg, T data) {
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.data = data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
