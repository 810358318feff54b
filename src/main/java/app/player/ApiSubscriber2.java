package app.player;

import android.text.TextUtils;

import rx.Subscriber;

/**
 * An IM request's subscriber tied to the view that shows its result: a failure's message goes to
 * the view; completion does nothing.
 */
public abstract class ApiSubscriber2<T> extends Subscriber<T> {
    private final ResultListener resultView;

    public ApiSubscriber2(ResultListener view) {
        this.resultView = view;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (resultView != null && e != null && !TextUtils.isEmpty(e.getMessage())) {
            resultView.onResultMessage(e.getMessage());
        }
    }
}
