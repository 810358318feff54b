/*
 * Converts a response body into a GeneralResponse of the stored type, deciding again on every
 * call. When kotlinx.serialization is present and the type is serializable,
 * SerializationConverters supplies the converter. Otherwise a GeneralResponseConverter is built
 * for GeneralResponse<responseType>.
 */
package app.player;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class GeneralResponseConverter4<T> implements Converter<ResponseBody, GeneralResponse<T>> {

    /**
     * Shared by all instances and guarded by its own monitor. It keeps one ParameterizedType per
     * response type, so the fallback path does not rebuild it on each call.
     */
    private static final Map<Type, ParameterizedType> parameterizedTypeCache = new HashMap<>(1024);

    private Type responseType;

    GeneralResponseConverter4(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public GeneralResponse<T> convert(@NonNull ResponseBody value) throws IOException {
        Converter<ResponseBody, GeneralResponse<T>> delegate = null;
        if (SerializationConverters.isSerializationAvailable()) {
            delegate = SerializationConverters.forType(responseType);
        }
        if (delegate == null) {
            ParameterizedType t;
            synchronized (parameterizedTypeCache) {
                t = parameterizedTypeCache.get(responseType);
                if (t == null) {
                    t = new ParameterizedTypeImpl(new Type[] { responseType }, null, GeneralResponse.class);
                    parameterizedTypeCache.put(responseType, t);
                }
            }
            delegate = new GeneralResponseConverter<>(t);
        }
        return delegate.convert(value);
    }
}
