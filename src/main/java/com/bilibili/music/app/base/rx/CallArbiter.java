package com.bilibili.music.app.base.rx;

import java.util.concurrent.atomic.AtomicInteger;

import app.player.ApiCall;
import rx.Producer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Hands one API call's result to its subscriber once the subscriber has asked for it, and cancels
 * the call when the subscriber unsubscribes.
 */
final class CallArbiter<T> extends AtomicInteger implements Subscription, Producer {
    private static final int STATE_WAITING = 0;
    private static final int STATE_REQUESTED = 1;
    private static final int STATE_HAS_RESPONSE = 2;
    private static final int STATE_TERMINATED = 3;

    private final ApiCall<?> call;
    private final Subscriber<? super T> subscriber;
    private volatile boolean unsubscribed;
    private volatile T response;

    CallArbiter(ApiCall<?> call, Subscriber<? super T> subscriber) {
        super(STATE_WAITING);
        this.call = call;
        this.subscriber = subscriber;
    }

    @Override
    public void unsubscribe() {
        unsubscribed = true;
        call.cancel();
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void request(long amount) {
        if (amount == 0) {
            return;
        }
        while (true) {
            int state = get();
            if (state == STATE_WAITING) {
                if (compareAndSet(STATE_WAITING, STATE_REQUESTED)) {
                    return;
                }
            } else if (state == STATE_HAS_RESPONSE) {
                if (compareAndSet(STATE_HAS_RESPONSE, STATE_TERMINATED)) {
                    deliver(response);
                    return;
                }
            } else {
                return;
            }
        }
    }

    void emitResponse(T value) {
        while (true) {
            int state = get();
            if (state == STATE_WAITING) {
                response = value;
                if (compareAndSet(STATE_WAITING, STATE_HAS_RESPONSE)) {
                    return;
                }
            } else if (state == STATE_REQUESTED) {
                if (compareAndSet(STATE_REQUESTED, STATE_TERMINATED)) {
                    deliver(value);
                    return;
                }
            } else {
                throw new IllegalStateException("a response was already given");
            }
        }
    }

    void emitError(Throwable error) {
        set(STATE_TERMINATED);
        if (!isUnsubscribed()) {
            subscriber.onError(error);
        }
    }

    private void deliver(T value) {
        try {
            if (!isUnsubscribed()) {
                subscriber.onNext(value);
            }
        } catch (Throwable error) {
            Exceptions.throwIfFatal(error);
            if (!isUnsubscribed()) {
                subscriber.onError(error);
            }
            return;
        }
        if (!isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }
}
