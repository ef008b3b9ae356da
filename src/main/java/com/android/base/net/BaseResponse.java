package com.android.base.net;

/**
 * The server's reply envelope: {@code {"code": 200, "message": "...", "result": ...}}.
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T result;

    /**
     * Only code 200 is success. Any other code is a server failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
