package api;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;

/** The API call under the name that this package's callers use; see {@link app.player.ApiCall}. */
public class ApiCall<T> extends app.player.ApiCall<T> {
    public ApiCall(Call<ResponseBody> rawCall, Type responseType, Executor callbackExecutor) {
        super(rawCall, responseType, callbackExecutor);
    }

    @Override
    public ApiCall<T> setParser(Converter<ResponseBody, ? extends T> parser) {
        super.setParser(parser);
        return this;
    }

    @Override
    public ApiCall<T> setConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    @Override
    public ApiCall<T> withConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    @Override
    public ApiCall<T> clone() {
        return new ApiCall<T>(rawCall.clone(), responseType, callbackExecutor).setParser(parser);
    }
}
