package app.player;

/**
 * What an end page binds its follow button with (FollowButton.follow): the author's id, the
 * report source, whether the author is followed, and the callback.
 */
public class CallbackHolder<T extends ReadyCallback> {
    private final long timeout;
    private final int type;
    private final boolean repeating;
    private final T callback;

    public CallbackHolder(long timeout, int type, boolean repeating, T callback) {
        this.timeout = timeout;
        this.type = type;
        this.repeating = repeating;
        this.callback = callback;
    }

    /** The author's id. */
    public long getTimeout() {
        return timeout;
    }

    /** The follow's report source. */
    public int getType() {
        return type;
    }

    /** Whether the author is followed. */
    public boolean isRepeating() {
        return repeating;
    }

    public T getCallback() {
        return callback;
    }

    /** The callback's isReady: the page shows no follow button. */
    public boolean isCallbackReady() {
        return callback != null && callback.isReady();
    }
}
