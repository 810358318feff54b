/*
 * Wraps one section load as a value plus three flags. success stores the value with its cache and
 * completion flags and leaves hasError false; failure stores no value and sets hasError only when
 * the throwable is non-null. The public no-arg constructor leaves everything at defaults: null
 * value and all flags false.
 */
package tv.danmaku.bili.ui.author;

public class LoadResult<T> {
    public T value;
    public boolean fromCache;
    public boolean complete;
    public boolean hasError;

    public static <T> LoadResult<T> success(T value, boolean fromCache, boolean complete) {
        return new LoadResult<>(value, fromCache, complete);
    }

    public static <T> LoadResult<T> failure(Throwable throwable) {
        return new LoadResult<>(throwable);
    }

    public LoadResult() {
    }

    private LoadResult(T value, boolean fromCache, boolean complete) {
        this.value = value;
        this.fromCache = fromCache;
        this.complete = complete;
    }

    private LoadResult(Throwable throwable) {
        // failure(null) therefore yields a result with no value and hasError false, which looks
        // the same as the default constructor.
        this.hasError = throwable != null;
    }
}
