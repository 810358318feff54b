/*
 * Holds only the generic success-or-error callback used by EmoticonManager's loads.
 */
package app.player;

@Deprecated
public interface EmoticonProvider {

    interface EmoticonCallback<T> {
        /**
         * 成功回调
         */
        void onSuccess(T data);

        /**
         * 错误回调
         */
        void onError(int code, String error);

    }


}
