package app.player;

/**
 * Converters that turn a raw response body into T: a BodyConverter under its second name.
 */
public interface ResponseConverter<T> extends BodyConverter<T> {
}
