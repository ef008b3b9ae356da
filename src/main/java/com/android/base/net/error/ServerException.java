/*
 * Runtime exception for a reply the server marked as failed, holding its error code, message and
 * an untyped data value; getMessage returns the stored message instead of the superclass one.
 */
package com.android.base.net.error;

/**
 * 描    述：服务器异常
 */
public class ServerException extends RuntimeException {
    private int code;
    private String message;
    private Object data;

    public ServerException(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 服务器返回的错误码
     */
    public int getCode() {
        return code;
    }

    /**
     * 服务器返回的错误消息
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * 接口路径
     */
    public Object getData() {
        return data;
    }


}
