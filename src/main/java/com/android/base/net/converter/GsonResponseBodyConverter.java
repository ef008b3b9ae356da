package com.android.base.net.converter;

import com.android.base.net.BaseResponse;
import com.android.base.net.error.ServerException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import d.e;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.ad;
import okhttp3.v;

/**
 * description：自定义ResponseBodyConverter，处理接口返回的错误码等问题
 */

final class GsonResponseBodyConverter<T> implements e<ad, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private String url;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, String url) {
        this.gson = gson;
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public T b(ad value) throws IOException {
        return convert(value);
    }

    public T convert(ad value) throws IOException {
        // The whole body is read into a string once so it can be parsed twice: first as
        // BaseResponse, then as the target type.
        String response = value.e();
        try {
            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
            // 服务器错误 ，抛出异常
            if (!baseResponse.isSuccess()) {
                // A parsed response that reports failure becomes a ServerException carrying the
                // code, the message and the recorded host and path.
                throw new ServerException(baseResponse.code, baseResponse.message, url);
            }
        } catch (JsonSyntaxException e) {
        }

        v contentType = value.a();
        Charset charset = contentType != null ? contentType.a(okhttp3.internal.c.e) : okhttp3.internal.c.e;
        // The string is turned back into bytes with the platform default charset but decoded with
        // the response charset, so both must agree for non-ASCII text.
        InputStream inputStream = new ByteArrayInputStream(response.getBytes());
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // The body is closed even when the adapter throws.
            value.close();
        }
    }
}
