/*
 * Turns blocking API calls into RxJava observables and checks their responses. Each to*Observable
 * method builds an observable that, on every subscription, clones the call, registers a
 * CallArbiter as the subscriber's subscription and producer, runs the call through executeGeneral,
 * executeAudio or a raw execute, and passes either the response or the error to the arbiter. A map
 * then unwraps the data field. Most variants subscribe on the shared I/O scheduler, so the
 * blocking execute runs off the caller's thread. executeGeneral and executeAudio turn HTTP
 * failures, missing bodies and nonzero business codes into exceptions, so only successful payloads
 * reach the map.
 */
package com.bilibili.music.app.base.rx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.AppDebug;
import app.player.ApiCall;
import app.player.HttpClientHolder;

import com.bilibili.api.BiliApiException;
import com.bilibili.music.app.base.cache.Cacheable;
import com.bilibili.music.app.base.cache.CacheManager;
import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.music.app.domain.NullResponseDataException;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;

import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func0;

import tv.danmaku.android.log.BLog;

public final class RxApiUtils {

    /**
     * Emits the data of a successful general response; a null data field becomes
     * NullResponseDataException, so onNext never receives null here.
     */
    public static <T> Observable<T> toObservable(final ApiCall<GeneralResponse<T>> apiCall) {
        return Observable.<GeneralResponse<T>>create(subscriber -> {
            // Cloning on each subscription leaves the caller's apiCall unexecuted, so the
            // observable can be subscribed again and each subscription sends its own request.
            ApiCall<GeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<GeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            // The arbiter serves as both the subscription and the producer, so unsubscribing
            // reaches it and it receives the subscriber's requests.
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            GeneralResponse<T> response;
            try {
                response = executeGeneral(cloneCall);
                if (response.data == null) {
                    throw new NullResponseDataException();
                }
            } catch (Throwable t) {
                // throwIfFatal rethrows JVM-fatal errors such as VirtualMachineError instead of
                // delivering them; any other error goes to onError through the arbiter, and the
                // return skips emitResponse.
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(r -> r.data).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * Same as toObservable but without the null-data check, so a response whose data is null
     * reaches the map and is emitted as null.
     */
    public static <T> Observable<T> toObservableAllowNull(final ApiCall<GeneralResponse<T>> apiCall) {
        return Observable.<GeneralResponse<T>>create(subscriber -> {
            ApiCall<GeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<GeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            GeneralResponse<T> response;
            try {
                response = executeGeneral(cloneCall);
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(response -> response.data).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * Same flow as toObservable for endpoints wrapped in AudioGeneralResponse; executeAudio picks
     * the error text.
     */
    public static <T> Observable<T> toAudioObservable(final ApiCall<AudioGeneralResponse<T>> apiCall) {
        return Observable.<AudioGeneralResponse<T>>create(subscriber -> {
            ApiCall<AudioGeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<AudioGeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            AudioGeneralResponse<T> response;
            try {
                response = executeAudio(cloneCall);
                if (response.data == null) {
                    throw new NullResponseDataException();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(r -> r.data).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * The creator runs inside the subscribe lambda, so a new call is built on each subscription,
     * and only then; an exception from the creator is thrown outside the try block below.
     */
    public static <T> Observable<T> toLazyObservable(Func0<ApiCall<GeneralResponse<T>>> creator) {
        return Observable.<GeneralResponse<T>>create(subscriber -> {
            ApiCall<GeneralResponse<T>> apiCall = creator.call();
            ApiCall<GeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<GeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            GeneralResponse<T> response;
            try {
                response = executeGeneral(cloneCall);
                if (response.data == null) {
                    throw new NullResponseDataException();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(r -> r.data).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * The call is built by the creator at subscription time; with no subscribeOn here, the
     * blocking execute runs on whichever thread subscribes.
     */
    public static <T> Observable<T> toLazyObservableAllowNull(Func0<ApiCall<GeneralResponse<T>>> creator) {
        return Observable.<GeneralResponse<T>>create(subscriber -> {
            ApiCall<GeneralResponse<T>> apiCall = creator.call();
            ApiCall<GeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<GeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            GeneralResponse<T> response;
            try {
                response = executeGeneral(cloneCall);
                if (response.data == null) {
                    throw new NullResponseDataException();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(r -> r.data);
    }

    /**
     * After a successful fetch the data is saved through cacheManager, when one is given, before
     * it is emitted; a failing save goes to onError like a failed request, and nothing is emitted.
     */
    public static <T extends Cacheable> Observable<T> toCachedObservable(final ApiCall<GeneralResponse<T>> apiCall,
                                                                         @Nullable CacheManager cacheManager) {
        return Observable.<GeneralResponse<T>>create(subscriber -> {
            ApiCall<GeneralResponse<T>> cloneCall = apiCall.clone();
            final CallArbiter<GeneralResponse<T>> arbiter = new CallArbiter<>(cloneCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            GeneralResponse<T> response;
            try {
                response = executeGeneral(cloneCall);
                if (response.data == null) {
                    throw new NullResponseDataException();
                }
                // T is bounded by Cacheable, so the data can be passed to save without a cast.
                Cacheable cacheable = response.data;
                if (cacheManager != null) {
                    cacheManager.save(cacheable);
                }
                BLog.d("RxBilowUtils", "get data from online and save cache");
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response);
        }).map(r -> (T) r.data).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * Emits the whole deserialized body with no GeneralResponse code check and no isSuccessful
     * check; a Retrofit error response has a null body, so it fails here with
     * NullResponseDataException.
     */
    public static <T> Observable<T> toRawObservable(final ApiCall<T> apiCall) {
        return Observable.<T>create(subscriber -> {
            ApiCall<T> clonedCall = apiCall.clone();
            final CallArbiter<T> arbiter = new CallArbiter<>(clonedCall, subscriber);
            subscriber.add(arbiter);
            subscriber.setProducer(arbiter);

            Response<T> response;
            try {
                response = clonedCall.execute();
                if (response.body() == null) {
                    throw new NullResponseDataException();
                }
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                arbiter.emitError(t);
                return;
            }
            arbiter.emitResponse(response.body());
        }).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * Downloads an image, decodes it and writes it to filepath as JPEG at quality 100, then emits
     * filepath; with no subscribeOn, the network and disk work run on the subscribing thread, and
     * the shared client is called directly without an arbiter.
     */
    public static Observable<String> downloadImage(String url, String filepath) {
        return Observable.create(subscriber -> {
            Request request = new Request.Builder().url(url).build();
            okhttp3.Response response = null;
            try {
                response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                if (response.body() == null) {
                    throw new NullResponseDataException();
                }
                File file = new File(filepath);
                // Parent directories are created first so the FileOutputStream below can open the
                // file.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Bitmap pic = BitmapFactory.decodeStream(response.body().byteStream());
                // decodeStream returns null for bytes it cannot decode; this becomes an
                // IOException, so no file is written.
                if (pic == null) {
                    throw new IOException("Unable to decode image");
                }
                FileOutputStream fOut = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                // Recycling frees the bitmap's pixel memory once it has been written.
                pic.recycle();
                subscriber.onNext(filepath);
                subscriber.onCompleted();
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                subscriber.onError(t);
            } finally {
                // Closing the body in finally releases it on success and on every failure after
                // execute has returned.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Runs the call synchronously and checks three layers in order: HTTP status, presence of a
     * body, then the API's own code, where 0 means success. For example, a 200 response whose body
     * has code -404 throws BiliApiException(-404, message), and code -400 also logs an error first
     * in debug builds.
     */
    @WorkerThread
    public static <T> GeneralResponse<T> executeGeneral(ApiCall<GeneralResponse<T>> apiCall)
            throws IOException, BiliApiParseException, HttpException, NullResponseDataException, BiliApiException {
        Response<GeneralResponse<T>> response = apiCall.execute();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }

        GeneralResponse<T> body = response.body();
        if (body == null) {
            throw new NullResponseDataException();
        }

        if (body.code != 0) {
            if (AppDebug.isDebug() && body.code == -400) {
                BLog.e("BiliApi", "WTF?! Check your parameters!");
            }
            throw new BiliApiException(body.code, body.message);
        }
        return body;
    }

    /**
     * Same checks as executeGeneral, but the exception text prefers the msg field and falls back
     * to message.
     */
    @WorkerThread
    public static <T> AudioGeneralResponse<T> executeAudio(ApiCall<AudioGeneralResponse<T>> apiCall)
            throws IOException, BiliApiParseException, HttpException, NullResponseDataException, BiliApiException {
        Response<AudioGeneralResponse<T>> response = apiCall.execute();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }

        AudioGeneralResponse<T> body = response.body();
        if (body == null) {
            throw new NullResponseDataException();
        }

        if (body.code != 0) {
            if (AppDebug.isDebug() && body.code == -400) {
                BLog.e("BiliApi", "WTF?! Check your parameters!");
            }
            String message = body.msg;
            // Example: msg "" and message "not found" give an exception whose message is "not
            // found"; a null msg falls back the same way.
            if (TextUtils.isEmpty(message)) {
                message = body.message;
            }
            throw new BiliApiException(body.code, message);
        }
        return body;
    }
}
