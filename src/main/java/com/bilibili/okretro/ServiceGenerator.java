package com.bilibili.okretro;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.player.ApiCall;
import app.player.BaseHeaderInterceptor;
import app.player.HttpClientHolder;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.http.BaseUrl;

/**
 * Builds the app's API services with Retrofit: the base URL comes from the service's
 * {@link BaseUrl}, the client from {@link HttpClientHolder}; methods return {@link ApiCall},
 * parsed by fastjson (and kept in the disk cache as the method's {@link CacheControl} says). A method's (or its service's)
 * {@link RequestInterceptor} adds its headers and parameters, and its {@link Timeout} sets the
 * timeouts of its calls.
 */
public final class ServiceGenerator {
    static final String DEFAULT_BASE_URL = "https://api.bilibili.com/";

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, BaseHeaderInterceptor> INTERCEPTORS = new ConcurrentHashMap<>();
    private static volatile OkHttpClient client;

    private ServiceGenerator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T createService(Class<T> service) {
        Object instance = SERVICES.get(service);
        if (instance == null) {
            BaseUrl baseUrl = service.getAnnotation(BaseUrl.class);
            String url = baseUrl == null ? DEFAULT_BASE_URL : baseUrl.value();
            if (!url.endsWith("/")) {
                url += "/";
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client())
                    .addCallAdapterFactory(new ApiCallAdapterFactory())
                    .addConverterFactory(new FastJsonConverterFactory())
                    .build();
            instance = retrofit.create(service);
            SERVICES.put(service, instance);
        }
        return (T) instance;
    }

    public static <T> T create(Class<T> service) {
        return createService(service);
    }

    public static <T> T getService(Class<T> service) {
        return createService(service);
    }

    private static OkHttpClient client() {
        if (client == null) {
            synchronized (ServiceGenerator.class) {
                if (client == null) {
                    client = HttpClientHolder.newBuilder().addInterceptor(new AnnotationInterceptor()).build();
                }
            }
        }
        return client;
    }

    /** Applies the {@link RequestInterceptor} and {@link Timeout} of the called API method. */
    private static final class AnnotationInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Invocation invocation = request.tag(Invocation.class);
            if (invocation == null) {
                return chain.proceed(request);
            }
            Method method = invocation.method();
            RequestInterceptor interceptor = method.getAnnotation(RequestInterceptor.class);
            if (interceptor == null) {
                interceptor = method.getDeclaringClass().getAnnotation(RequestInterceptor.class);
            }
            if (interceptor != null) {
                request = interceptor(interceptor.value()).intercept(request);
            }
            Timeout timeout = method.getAnnotation(Timeout.class);
            if (timeout != null) {
                chain = chain.withConnectTimeout((int) timeout.conn(), TimeUnit.MILLISECONDS)
                        .withReadTimeout((int) timeout.read(), TimeUnit.MILLISECONDS)
                        .withWriteTimeout((int) timeout.write(), TimeUnit.MILLISECONDS);
            }
            return chain.proceed(request);
        }

        private static BaseHeaderInterceptor interceptor(Class<? extends BaseHeaderInterceptor> type) {
            BaseHeaderInterceptor interceptor = INTERCEPTORS.get(type);
            if (interceptor == null) {
                try {
                    interceptor = type.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + type, e);
                }
                INTERCEPTORS.put(type, interceptor);
            }
            return interceptor;
        }
    }

    /**
     * Makes ApiCall from the requests of the methods that return it, with the method's annotations
     * and, for a method with {@link CacheControl}, the disk cache.
     */
    private static final class ApiCallAdapterFactory extends CallAdapter.Factory {
        @Nullable
        @Override
        public CallAdapter<?, ?> get(Type returnType, final Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != ApiCall.class) {
                return null;
            }
            final Type responseType = returnType instanceof ParameterizedType
                    ? getParameterUpperBound(0, (ParameterizedType) returnType) : Object.class;
            boolean cached = false;
            for (Annotation annotation : annotations) {
                cached |= annotation instanceof CacheControl;
            }
            final boolean useCache = cached;
            return new CallAdapter<ResponseBody, Object>() {
                @Override
                public Type responseType() {
                    return ResponseBody.class;
                }

                @Override
                public Object adapt(Call<ResponseBody> call) {
                    return new ApiCall<Object>(call.request(), responseType, annotations, client(),
                            useCache ? OkRetroManager.getCache() : null);
                }
            };
        }
    }

    /** Request bodies other than RequestBody are sent as JSON. */
    private static final class FastJsonConverterFactory extends Converter.Factory {
        private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

        @Nullable
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    return RequestBody.create(JSON_TYPE, JSON.toJSONBytes(value));
                }
            };
        }
    }
}
