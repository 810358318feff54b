package common;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.opd.app.sentinel.SentinelClient;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import app.player.ApiCall;
import app.player.ResponseTransformer;
import retrofit2.Converter;
import retrofit2.Response;

import okhttp3.ResponseBody;

/**
 * A small app's API call (SmallAppReporter.createService): the service's own call does the work,
 * and each answer or failure is logged to the monitor under the app's client id, as a success rate
 * of the request's path (or the given sub-event) with its time and HTTP code.
 */
public class ProxyApiCall<T> extends ApiCall<T> {
    private final ApiCall<T> call;
    private final String clientId;
    private final SentinelClient sentinel;
    @Nullable
    private final String subEvent;

    public ProxyApiCall(ApiCall<T> call, String clientId, SentinelClient sentinel, @Nullable String subEvent,
                        Annotation[] annotations, Type responseType) {
        super(call.request(), responseType, annotations, null, null);
        this.call = call;
        this.clientId = clientId;
        this.sentinel = sentinel;
        this.subEvent = subEvent;
    }

    @Override
    public Response<T> execute() throws IOException, BiliApiParseException {
        long start = SystemClock.elapsedRealtime();
        String name = subEvent != null ? subEvent : call.request().url().encodedPath();
        try {
            Response<T> response = call.execute();
            sentinel.newLog("request", name).subProduct(clientId).monitorBySucRate(response.isSuccessful())
                    .putExtraString("time", String.valueOf(SystemClock.elapsedRealtime() - start))
                    .putExtraString("httpCode", String.valueOf(response.code())).report();
            return response;
        } catch (IOException | RuntimeException e) {
            sentinel.newLog("request", name).subProduct(clientId).monitorBySucRate(false)
                    .putExtraString("time", String.valueOf(SystemClock.elapsedRealtime() - start))
                    .putExtraString("error", String.valueOf(e)).report();
            throw e;
        }
    }

    @Override
    public ApiCall<T> setParser(Converter<ResponseBody, ? extends T> parser) {
        call.setParser(parser);
        return this;
    }

    @Override
    public void setTransformer(@Nullable ResponseTransformer transformer) {
        call.setTransformer(transformer);
    }

    @Override
    public void forceNetwork() {
        call.forceNetwork();
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public ApiCall<T> clone() {
        return new ProxyApiCall<>(call.clone(), clientId, sentinel, subEvent, annotations, responseType);
    }
}
