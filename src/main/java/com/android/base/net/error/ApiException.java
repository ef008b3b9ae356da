/*
 * Runtime exception that carries an integer error code, a message kept apart from the Throwable
 * message, and the request host and path; ExceptionMapper builds it from caught failures.
 */
package com.android.base.net.error;

/**
 * 自定义异常
 */
public class ApiException extends RuntimeException {
    /**
     * 错误码
     */
    private final int code;

    /**
     * 错误消息
     */
    private String message;

    private Object data;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 接口路径
     */
    private String url;

    /**
     * The message stays null after this constructor until setErrorMessage is called.
     */
    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }

    public ApiException(int code, String message) {
        super(message);
        this.message = message;
        this.code = code;
        this.data = null;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String s) {
        message = s;
    }

}
