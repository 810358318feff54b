package app.player;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Parses a call's response body as T ({@link ApiCall#setParser}). Converters write the parse
 * either as {@link #convert} or as {@link #parseResponse}: each calls the other, so a converter
 * overrides one of them.
 */
public interface BodyConverter<T> extends Converter<ResponseBody, T> {
    @Override
    default T convert(ResponseBody body) throws IOException {
        return parseResponse(body);
    }

    default T parseResponse(ResponseBody body) throws IOException {
        return convert(body);
    }
}
