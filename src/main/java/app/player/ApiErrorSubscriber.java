/*
 * Turns a failed API call into feedback for the listener. A server exception with a readable
 * message is passed on as text. A wrapped I/O cause shows the no-network tip, and anything else
 * goes to the subclass's onGenericError.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException;

import java.io.IOException;

public abstract class ApiErrorSubscriber<T> extends ApiSubscriber2<T> {
    protected ResultListener view;

    public ApiErrorSubscriber(ResultListener view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof LiveBiliApiException) {
            String msg = ((LiveBiliApiException) e).getMessage();
            // An empty or null message, or one containing "ServerError", is never shown to the
            // user.
            if (TextUtils.isEmpty(msg) || msg.contains("ServerError")) {
                onGenericError();
            } else {
                view.onResultMessage(msg);
            }
        } else if (e.getCause() instanceof IOException) {
            view.onResultCode(R.string.tip_no_network);
        } else {
            onGenericError();
        }
    }

    protected abstract void onGenericError();
}
