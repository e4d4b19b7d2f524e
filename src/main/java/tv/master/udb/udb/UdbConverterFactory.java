/*
 * Lets Retrofit encode and decode JceStruct request and response types with the Udb converters.
 * Every other type is declined by returning null, so later factories handle it.
 */
package tv.master.udb.udb;

import com.duowan.taf.jce.JceStruct;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class UdbConverterFactory extends Converter.Factory {
    public static UdbConverterFactory create() {
        return new UdbConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations,
                Annotation[] methodAnnotations, Retrofit retrofit) {
        // The method annotations are passed to the request converter; the per-parameter
        // annotations are not used.
        return isAssignableFromJceStruct(type) ? new UdbRequestConverter(methodAnnotations) : null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                Retrofit retrofit) {
        // The response converter keeps the declared type so it can create an instance of it and
        // fill it.
        return isAssignableFromJceStruct(type) ? new UdbResponseConverter(type) : null;
    }

    /**
     * Uses ReflectUtil.isAssignableFrom, so only a plain Class that is JceStruct or one of its
     * subtypes qualifies; a parameterized type is declined.
     */
    private boolean isAssignableFromJceStruct(Type type){
        return ReflectUtil.isAssignableFrom(type, JceStruct.class);
    }
}
