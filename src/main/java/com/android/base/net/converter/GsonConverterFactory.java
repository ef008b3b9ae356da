package com.android.base.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URL;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

/**
 * 描    述：自定义的GsonConverterFactory，处理接口返回的错误码等问题
 */

public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final ThreadLocal<String> hostPath = new ThreadLocal<>();
    /**
     * Records each request's host and path on its own thread, the one that then converts its
     * response.
     */
    private HostInterceptor interceptor = new HostInterceptor();

    public HostInterceptor getInterceptor() {
        return interceptor;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) {
            // Fails at creation instead of later inside every converter.
            throw new NullPointerException("gson == null");
        }
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Retrofit caches the converter per method, so it reads hostPath when it converts.
        return new GsonResponseBodyConverter<>(gson, adapter, hostPath);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    /**
     * 记录当前请求的host和path，供解析错误时使用
     */
    public class HostInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            URL url = new URL(request.url().toString());
            // Host plus path only; the query string and scheme are dropped, e.g.
            // "api.example.com/user/info".
            hostPath.set(url.getHost() + url.getPath());
            return chain.proceed(request);
        }
    }
}
