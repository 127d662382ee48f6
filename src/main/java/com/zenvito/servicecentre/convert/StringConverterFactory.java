package com.zenvito.servicecentre.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands Retrofit the ResponseConverter for calls that return the body as a String, and sends byte
 * arrays as they are.
 */
public final class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // For any other type, null lets Retrofit try the next converter factory.
        return type == String.class ? new ResponseConverter() : null;
    }

    /** Sends a byte array, such as an image, as it is. */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Other parameter types get null, so another factory has to handle them.
        return type == byte[].class ? new Converter<byte[], RequestBody>() {
            @Override
            public RequestBody convert(byte[] value) {
                // The bytes are sent unchanged as application/octet-stream.
                return RequestBody.create(MediaType.parse("application/octet-stream"), value);
            }
        } : null;
    }
}
