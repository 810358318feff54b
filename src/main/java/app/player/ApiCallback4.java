package app.player;

import android.support.annotation.Nullable;

import com.bilibili.okretro.ApiCallback;

/**
 * An {@link ApiCallback} of the clip-video API: the data of a successful answer also reaches
 * {@link #onResult}, which callbacks override when they take the data there.
 */
public abstract class ApiCallback4<T> extends ApiCallback<T> {

    @Override
    public void onDataSuccess(@Nullable T data) {
        onResult(data);
    }

    public void onResult(@Nullable T data) {
    }
}
