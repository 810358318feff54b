/*
 * Hooks GiftInfosCall return types into Retrofit: for a method declared as returning
 * GiftInfosCall<X>, Retrofit is told to produce a raw ResponseBody, and each Retrofit call is then
 * wrapped in a GiftInfosCall built from its request, X, the method annotations and the shared
 * client and DiskCache. Any other return type yields null, so Retrofit moves on to its next
 * adapter factory.
 */
package com.bilibili.biligame.api.call;

import app.player.DiskCache;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class BiliGameCallAdapterFactory extends CallAdapter.Factory {

    private OkHttpClient client;
    private DiskCache parser;

    public BiliGameCallAdapterFactory(OkHttpClient client, DiskCache parser) {
        this.client = client;
        this.parser = parser;
    }


    @Override
    public CallAdapter<?, GiftInfosCall> get(final Type returnType, final Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != GiftInfosCall.class) {
            return null;
        }

        // X in GiftInfosCall<X> is captured here and handed to GiftInfosCall as the type to parse
        // the raw body into; the cast requires the declared return type to be parameterized.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<ResponseBody, GiftInfosCall>() {
            @Override
            public Type responseType() {
                // GiftInfosCall parses the body itself.
                return ResponseBody.class;
            }

            @Override
            public GiftInfosCall adapt(Call<ResponseBody> call) {
                // Only the request is taken from the Retrofit call; the GiftInfosCall runs it
                // itself through the stored client.
                return new GiftInfosCall<>(call.request(), responseType, annotations, client, parser);
            }
        };

    }

}
