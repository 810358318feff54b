package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The call that the app's API services return. It runs the raw HTTP call and parses the body as
 * its response type (JSON through fastjson; a String, a ResponseBody or Void as they are); a body
 * that can't be parsed is a {@link BiliApiParseException}. {@link #enqueue} hands the result to
 * the callback on the callback executor (the main thread), with no Call (null).
 */
public class ApiCall<T> {
    protected final Call<ResponseBody> rawCall;
    protected final Type responseType;
    protected final Executor callbackExecutor;
    protected Converter<ResponseBody, ? extends T> parser;

    public ApiCall(Call<ResponseBody> rawCall, Type responseType, Executor callbackExecutor) {
        this.rawCall = rawCall;
        this.responseType = responseType;
        this.callbackExecutor = callbackExecutor;
    }

    public Type getResponseType() {
        return responseType;
    }

    /** Parses the body with this converter instead of as the response type. */
    public ApiCall<T> setParser(Converter<ResponseBody, ? extends T> parser) {
        this.parser = parser;
        return this;
    }

    public ApiCall<T> setConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    public ApiCall<T> withConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    public Response<T> execute() throws IOException, BiliApiParseException {
        return parse(rawCall.execute());
    }

    public void enqueue(final Callback<T> callback) {
        rawCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> raw) {
                final Response<T> response;
                try {
                    response = parse(raw);
                } catch (IOException | BiliApiParseException e) {
                    onFailure(call, e);
                    return;
                }
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(null, response);
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, final Throwable t) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(null, t);
                    }
                });
            }
        });
    }

    /** Sends the request and drops its answer. */
    public void enqueue() {
        rawCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                if (body != null) {
                    body.close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected Response<T> parse(Response<ResponseBody> raw) throws IOException, BiliApiParseException {
        if (!raw.isSuccessful()) {
            return Response.error(raw.errorBody(), raw.raw());
        }
        ResponseBody body = raw.body();
        if (body != null && parser != null) {
            try {
                return Response.success((T) parser.convert(body), raw.raw());
            } catch (RuntimeException e) {
                throw new BiliApiParseException(e);
            } finally {
                body.close();
            }
        }
        if (body == null || responseType == ResponseBody.class) {
            return Response.success((T) body, raw.raw());
        }
        try {
            if (responseType == Void.class) {
                return Response.success(null, raw.raw());
            }
            String text = body.string();
            if (responseType == String.class) {
                return Response.success((T) text, raw.raw());
            }
            return Response.success((T) JSON.parseObject(text, responseType), raw.raw());
        } catch (JSONException e) {
            throw new BiliApiParseException(e);
        } finally {
            body.close();
        }
    }

    public boolean isExecuted() {
        return rawCall.isExecuted();
    }

    public void cancel() {
        rawCall.cancel();
    }

    public boolean isCanceled() {
        return rawCall.isCanceled();
    }

    public ApiCall<T> clone() {
        return new ApiCall<T>(rawCall.clone(), responseType, callbackExecutor).setParser(parser);
    }

    public Request request() {
        return rawCall.request();
    }
}
