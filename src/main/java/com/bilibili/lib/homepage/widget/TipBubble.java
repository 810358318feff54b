/*
 * Shows a text bubble next to an anchor view inside a ConstraintLayout parent and later removes
 * it. The constructor inflates the bubble, fills it from the TabTip and adds it at the parent's
 * top-left corner; attach() then waits for the anchor's next pre-draw pass so its bounds are
 * known, moves the bubble by translation and, when tipDelay is positive, schedules dismiss() after
 * that many milliseconds. dismiss() cancels that pending message, detaches the bubble, notifies
 * the TabTip callback and the listener, then nulls every field, so later calls return at once.
 */
package com.bilibili.lib.homepage.widget;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.player.HomepageResources;
import app.player.TabTip;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TipBubble {
        private OnDismissListener listener;

        private ViewGroup parent;
        private View bubbleView;
        private View anchor;
        private TabTip config;
        /**
         * Created in the constructor, so it posts to the looper of the thread that built the
         * bubble.
         */
        private Handler handler;

        /**
         * Runs once because it removes itself before positioning. Returning true lets the frame
         * draw; returning false, when the anchor is already gone, cancels that drawing pass.
         */
        private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (anchor != null) {
                    anchor.getViewTreeObserver().removeOnPreDrawListener(this);
                    updatePosition(0);
                    if (config.tipDelay > 0) {
                        Message message = Message.obtain(handler, () -> TipBubble.this.dismiss());
                        // The tip text's hash is the message key, which lets dismiss remove this
                        // pending message by its what value.
                        message.what = config.tipText.hashCode();
                        handler.sendMessageDelayed(message, config.tipDelay);
                    }
                    return true;
                }
                return false;
            }
        };

        public TipBubble(@NonNull ViewGroup parent, @NonNull View anchor, @NonNull TabTip config) {
            this.parent = parent;
            this.anchor = anchor;
            this.config = config;
            this.handler = new Handler();

            this.bubbleView = LayoutInflater.from(parent.getContext())
                    .inflate(HomepageResources.LayoutResources.bili_app_view_bubble, parent, false);
            // The inflated layout's root is cast directly, so it must be a TextView.
            TextView textView = (TextView) this.bubbleView;
            textView.setText(this.config.tipLabel);
            // The tip icon is used as the bubble's background, not as a compound drawable.
            textView.setBackgroundDrawable(this.config.tipIcon);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // constrain to the parent
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            // Pinned to the parent's top-left, so the translation set in updatePosition is
            // measured from that corner.
            parent.addView(this.bubbleView, layoutParams);
        }

        public void attach() {
            if (anchor != null) {
                anchor.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }

        /**
         * x starts at the anchor's left edge, or its right edge or center by gravity, then adds
         * the tip's x offset (tipWidth) and subtracts xOffset. For example, left 100, width 80, CENTER, offset 10,
         * xOffset 0 gives 150. y is the anchor's bottom plus the tip's y offset (tipHeight).
         */
        public void updatePosition(int xOffset) {
            if (anchor == null) {
                return;
            }
            int x = anchor.getLeft();
            if (config.tipGravity == Gravity.RIGHT) {
                x += anchor.getWidth();
            } else if (config.tipGravity == Gravity.CENTER) {
                x += anchor.getWidth() / 2;
            }
            int y = anchor.getBottom();
            bubbleView.setTranslationX(x + config.tipWidth - xOffset);
            bubbleView.setTranslationY(y + config.tipHeight);
        }

        public void dismiss() {
            if (bubbleView == null) {
                return;
            }
            // Cancels a pending auto-dismiss so it cannot fire after this call.
            handler.removeMessages(config.tipText.hashCode());
            anchor.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (parent != null) {
                config.tipCallback.dismiss(parent.getContext());
                parent.removeView(bubbleView);
            }

            if (listener != null) {
                listener.onDismissed(this);
            }

            // Clearing every field makes repeated dismiss calls return early and drops the
            // references to the views.
            bubbleView = null;
            anchor = null;
            parent = null;
            handler = null;
            listener = null;
            config = null;
        }

        public void setDismissListener(OnDismissListener listener) {
            this.listener = listener;
        }

        public interface OnDismissListener {
            void onDismissed(TipBubble bubble);
        }
    }
