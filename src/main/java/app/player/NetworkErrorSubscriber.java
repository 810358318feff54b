/*
 * Routes errors three ways like the API subscriber, but replaces the ignore-all handling of
 * SilentErrorSubscriber. A readable server message is shown as text, a wrapped ConnectException
 * shows the no-network tip, and everything else calls onGenericError.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;

import java.net.ConnectException;

public abstract class NetworkErrorSubscriber<T> extends SilentErrorSubscriber<T> {
    protected ResultListener view2;

    public NetworkErrorSubscriber(ResultListener view2) {
        super(view2);
        this.view2 = view2;
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof LiveBiliApiException) {
            String msg = ((LiveBiliApiException) e).getMessage();
            if (TextUtils.isEmpty(msg) || msg.contains("ServerError")) {
                onGenericError();
            } else {
                view2.onResultMessage(msg);
            }
        } else if (e.getCause() instanceof ConnectException) {
            view2.onResultCode(R.string.tip_no_network);
        } else {
            onGenericError();
        }
    }

    protected abstract void onGenericError();
}
