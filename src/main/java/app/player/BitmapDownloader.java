/*
 * Downloads an image with the shared OkHttp client, decodes it, and shrinks it by an integer
 * factor. It blurs the result through ImageBlurLoader.fastBlur and emits that single bitmap to the
 * given Subscriber. The download and decoding run on the RxJava io scheduler, and the subscriber
 * is notified on the Android main thread.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BitmapDownloader extends ImageBlurLoader {

    /**
     * scale divides both dimensions and is also passed to fastBlur, so it must be at least 1. For
     * example, an 800x600 image with scale 4 is scaled to 200x150 before blurring.
     */
    public static void loadScaledBitmap(final String url, final int scale, Subscriber<Bitmap> s) {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    Bitmap bitmap = null;
                    Request request = new Request.Builder().url(url).build();
                    // execute blocks, which is why the work is subscribed on Schedulers.io. An
                    // IOException from the call or from reading the body becomes a generic
                    // onError.
                    Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
                    byte[] bytes = response.body().bytes();
                    // An empty body, or bytes BitmapFactory cannot decode, end the stream with
                    // onError and return early, so onCompleted is reached only after onNext.
                    if (bytes != null && bytes.length != 0) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap == null) {
                            subscriber.onError(new Exception("error"));
                            return;
                        }
                        subscriber.onNext(
                                ImageBlurLoader.fastBlur(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, false), scale, true));
                    } else {
                        subscriber.onError(new Exception("error"));
                        return;
                    }

                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(new Exception("error"));
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s);
    }
}
