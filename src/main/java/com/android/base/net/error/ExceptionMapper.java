/*
 * Maps any throwable to an ApiException by its runtime type, checked in order. HTTP errors become
 * code 1003 with the request host and path. ServerException keeps its server code, message and
 * path. JSON and parse errors become 1001, connection failures become 1002, and anything else
 * becomes 1000. The original throwable is kept as the cause in every case.
 */
package com.android.base.net.error;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import retrofit2.HttpException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * 描    述：将中间的exception map私有异常
 */
public class ExceptionMapper {
    public static ApiException toApiException(Throwable e) {
        ApiException apiException = null;

        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            String url = "";
            //获取请求的url
            if (exception.response() != null &&
                    exception.response().raw() != null &&
                    exception.response().raw().request() != null &&
                    exception.response().raw().request().url() != null) {
                try {
                    URL resUrl = new URL(exception.response().raw().request().url().toString());
                    // Keeps the host followed by the path, without scheme, port or query.
                    url = resUrl.getHost() + resUrl.getPath();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }

            }
            // 请求失败 ，网络问题
            apiException = new ApiException(exception, 1003);
            apiException.setUrl(url);
            exception.code();
        } else if (e instanceof ServerException) {
            // 服务器错误 ，抛出异常
            ServerException resultException = (ServerException) e;
            apiException = new ApiException(resultException, resultException.getCode());
            if (resultException.getData() != null) {
                // The data holds the host and path that GsonResponseBodyConverter passed in; it is
                // cast to String and skipped when null.
                apiException.setUrl((String) resultException.getData());
            }
            apiException.setErrorMessage(resultException.getMessage());
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // 请求成功，解析错误
            apiException = new ApiException(e, 1001);
        } else if (e instanceof ConnectException) {
            // 请求失败 ，连接问题
            apiException = new ApiException(e, 1002);
        } else {
            apiException = new ApiException(e, 1000);
        }
        return apiException;
    }
}
