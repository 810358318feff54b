package app;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** The API call under the name that this package's callers use; see {@link app.player.ApiCall}. */
public class ApiCall<T> extends app.player.ApiCall<T> {
    public ApiCall(Call<ResponseBody> rawCall, Type responseType, Executor callbackExecutor) {
        super(rawCall, responseType, callbackExecutor);
    }

    @Override
    public ApiCall<T> clone() {
        return new ApiCall<>(rawCall.clone(), responseType, callbackExecutor);
    }
}
