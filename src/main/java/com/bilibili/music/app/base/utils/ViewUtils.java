package com.bilibili.music.app.base.utils;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.player.ScreenUtils2;
import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * View helpers of the music pages: screen sizes, the bottom sheet that holds a dialog's view,
 * a plain message dialog and the attach state of a view as a stream.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils2.getScreenHeight(context);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The bottom sheet (the view that a BottomSheetBehavior moves) holding this view, or null. */
    public static View findRootContainer(View view) {
        View current = view;
        while (current != null) {
            ViewGroup.LayoutParams params = current.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomSheetBehavior) {
                return current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Emits once when the view's attach state becomes the one given. */
    public static class AttachStateOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final View view;
        private final boolean attached;

        public AttachStateOnSubscribe(View view, boolean attached) {
            this.view = view;
            this.attached = attached;
        }

        @Override
        public void call(final Subscriber<? super Boolean> subscriber) {
            final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (attached && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(true);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (!attached && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(false);
                    }
                }
            };
            view.addOnAttachStateChangeListener(listener);
            subscriber.add(Subscriptions.create(() -> view.removeOnAttachStateChangeListener(listener)));
        }
    }
}
