/*
 * Both directions share one Gson instance. For each requested type the TypeAdapter is resolved
 * once, when Retrofit asks for a converter, and that converter is then applied to every response
 * body of that type.
 */
package com.jy.base.util.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.jy.base.BaseApp;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * JSON through Gson; each response body passes the app's {@link BaseApp#decryptResponse} first.
 */
public class BaseConverterFactory extends Converter.Factory {

    private final Gson gson = new Gson();
    private final GsonConverterFactory requests = GsonConverterFactory.create(gson);

    public static Converter.Factory create() {
        return new BaseConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // This returns a converter for every type, and Retrofit takes the first factory that
        // answers, so no converter factory added after this one is asked about response bodies.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    String json = BaseApp.getInstance().decryptResponse(value.string());
                    // A null from decryptResponse gives a null result instead of a parse.
                    return json == null ? null : adapter.fromJson(json);
                } finally {
                    // The body is closed even when decryption or parsing throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies go straight to Gson's own converter as plain JSON; only responses take
        // the extra step.
        return requests.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
