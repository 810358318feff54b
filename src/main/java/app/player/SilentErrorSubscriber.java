/*
 * Base ApiCallback whose error handler does nothing, so failures pass silently unless a subclass
 * overrides onError.
 */
package app.player;
import com.bilibili.okretro.ApiCallback;

public abstract class SilentErrorSubscriber<T> extends ApiCallback<T> {
    private ResultCallback view;

    public SilentErrorSubscriber(ResultCallback view) {
        this.view = view;
    }

    @Override
    public void onError(Throwable t) {
        // errors are ignored
    }
}
