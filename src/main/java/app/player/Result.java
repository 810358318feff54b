/*
 * Pairs an optional value with an optional error. success and failure each fill one side and leave
 * the other null, though the constructor allows any combination. success(null) cannot be told
 * apart from failure(null).
 */
package app.player;

import android.support.annotation.Nullable;

/**
 * Holds either a value or an error.
 */
public class Result<T> {
    @Nullable
    public final T value;

    @Nullable
    public final Throwable error;

    public Result(@Nullable T value, @Nullable Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Result<T> success(@Nullable T value) {
        return new Result<>(value, null);
    }

    public static <T> Result<T> failure(@Nullable Throwable throwable) {
        return new Result<>(null, throwable);
    }
}
