package app.player;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Marker type for converters that turn a raw response body into T.
 */
public interface ResponseConverter<T> extends Converter<ResponseBody, T> {
}
