package com.android.base.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import d.e;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.ab;
import okhttp3.v;

/**
 * description：自定义RequestBodyConverter
 */
final class GsonRequestBodyConverter<T> implements e<T, ab> {
    private static final v MEDIA_TYPE = v.b("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public ab b(T value) throws IOException {
        return convert(value);
    }

    public ab convert(T value) throws IOException {
        c.c buffer = new c.c();
        // The writer encodes in UTF-8 to match the charset declared in MEDIA_TYPE.
        Writer writer = new OutputStreamWriter(buffer.d(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer into the buffer; reading the buffer before this would give
        // incomplete bytes.
        jsonWriter.close();
        return ab.a(MEDIA_TYPE, buffer.o());
    }
}
