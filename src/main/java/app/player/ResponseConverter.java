package app.player;

/**
 * Marker type for converters that turn a raw response body into T.
 */
public interface ResponseConverter<T> extends BodyConverter<T> {
}
