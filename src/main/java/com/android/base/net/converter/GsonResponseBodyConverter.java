/*
 * Converts a response body in two passes over one string. First it reads the text as a
 * BaseResponse and throws ServerException when isSuccess reports failure; the exception carries
 * the host and path stored in the shared ThreadLocal. Then it parses the same text into the target
 * type with the adapter. Text that is not valid JSON for BaseResponse skips the first check and
 * goes straight to the typed parse.
 */
package com.android.base.net.converter;

import com.android.base.net.BaseResponse;
import com.android.base.net.error.ServerException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * description：自定义ResponseBodyConverter，处理接口返回的错误码等问题
 */

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private ThreadLocal<String> url;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, ThreadLocal<String> url) {
        this.gson = gson;
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the whole body, so the text is held here to be parsed twice.
        String response = value.string();
        try {
            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
            // 服务器错误 ，抛出异常
            if (!baseResponse.isSuccess()) {
                // url.get() returns whatever the interceptor stored on this thread, or null if
                // nothing was stored.
                throw new ServerException(baseResponse.code, baseResponse.message, url.get());
            }
        } catch (JsonSyntaxException e) {
        }

        MediaType contentType = value.contentType();
        Charset charset = contentType != null ? contentType.charset(java.nio.charset.StandardCharsets.UTF_8) : java.nio.charset.StandardCharsets.UTF_8;
        // The string is turned back into bytes and decoded with the same response charset.
        InputStream inputStream = new ByteArrayInputStream(response.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = gson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // The finally block releases the body even when adapter.read throws.
            value.close();
        }
    }
}
