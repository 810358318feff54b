/*
 * Receives the outcome of one asynchronous payment API call.
 */
package app.player;

/*
    用来回调api调用的过程
 */
public interface ResultCallback3<T> {
    void onSuccess(T result);

    void onError(Throwable t);
}
