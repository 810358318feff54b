/*
 * Deprecated callback contract: lifecycle hooks around a request, two reporting methods for events
 * and timings, and a nested ReporterProvider factory that hands out instances, as
 * NoOpReporterProvider does.
 */
package app.player;

import android.support.annotation.Nullable;

@Deprecated
public interface Reporter3 {

  void onStart();

  void onClose();

  void onError(int code, @Nullable String msg, @Nullable Throwable error);

  void onMessage(String msg);

  void onBytes(@Nullable byte[] cause, @Nullable Throwable error);

  void onRequest(okhttp3.Call call);

  void onFailure(long elapsed, int code, @Nullable Throwable error);

  void onComplete();

  void reportEvent(long level, @Nullable int httpCode, @Nullable String msg,
      @Nullable String link,
      @Nullable String strategy, Throwable cause);

  void reportTiming(String type, String name, long millis);


  interface ReporterProvider {
    Reporter3 get();
  }

}
