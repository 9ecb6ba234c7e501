/*
 * Converts each Retrofit response body to the call's declared type with fastjson. No request body
 * converter is supplied, so this factory only handles responses.
 */
package com.dorvafen.mfsdk.client.converter;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Parses response bodies with fastjson into the call's type; a String body is kept as text.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                try {
                    String text = value.string();
                    // Only the exact String type skips parsing; any other type, including generic
                    // ones such as BaseResponse<Init>, is parsed with its full Type.
                    return type == String.class ? text : JSON.parseObject(text, type);
                } finally {
                    // Closing in finally frees the body even when reading or parsing throws.
                    value.close();
                }
            }
        };
    }
}
