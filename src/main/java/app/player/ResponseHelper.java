/*
 * Static helpers for Retrofit results. They look up annotations, extract a body (throwing
 * HttpException on a non-2xx response), unwrap GeneralResponse payloads and classify API errors as
 * authentication failures.
 */
package app.player;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.GeneralResponse;

import java.lang.annotation.Annotation;

import retrofit2.HttpException;

public class ResponseHelper {

  public static boolean hasAnnotation(final Annotation[] annotations,
      Class<? extends Annotation> annotationType) {
    boolean result = false;
    for (final Annotation annotation : annotations) {
      if (annotationType.isInstance(annotation)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static <T> T getBody(retrofit2.Response<T> response) throws HttpException {
    if (response.isSuccessful()) {
      return response.body();
    } else {
      throw new HttpException(response);
    }
  }

  public static <T> T getGeneralBody(retrofit2.Response<GeneralResponse<T>> response)
      throws HttpException, BiliApiException {
    final GeneralResponse<T> result = getBody(response);
    if (result == null) {
      return null;
    } else if (result.code == 0) {
      return result.data;
    } else {
      throw new BiliApiException(result.code, result.message);
    }
  }

  public static boolean isAuthError(Throwable throwable) {
    if (throwable instanceof BiliApiException) {
      // Only codes -2 and -101 count; other exceptions and codes give false.
      return ((BiliApiException) throwable).mCode == -2
          || ((BiliApiException) throwable).mCode == -101;
    } else {
      return false;
    }
  }

}
