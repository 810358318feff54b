/*
 * Shows a full-screen error layout inside a caller-supplied parent view and hides it again. The
 * layout is inflated once, on the first showError call that has a non-null context and parent.
 * Later calls move that same layout into the given parent, make it visible and set its message.
 * Taps on the action button and back clicks both go to the single ReloadListener, and hiding only
 * sets the layout to GONE.
 */
package tv.danmaku.biliplayer.features.error;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources14;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.view.ScreenCompatLayout;

/**
 * Before a successful showError, the layout and its text view are null, so every other method
 * quietly does nothing.
 */
public class ErrorViewHolder implements View.OnClickListener {
    private TextView errorText;
    private ScreenCompatLayout layout;
    private ReloadListener reloadListener;

    @Override
    public void onClick(View v) {
        // Only the action button is wired to this listener, but the id check still guards the
        // callback. A tap before any listener is set is ignored.
        if (v.getId() == AppResources14.Ids.error_action && this.reloadListener != null) {
            this.reloadListener.onReload();
        }
    }

    public void setReloadListener(ReloadListener listener) {
        this.reloadListener = listener;
    }

    /**
     * This only has an effect once showError has inflated the layout.
     */
    public void setScreenMode2(PlayerScreenMode newScreenMode) {
        if (this.layout != null) {
            this.layout.setScreenMode(newScreenMode);
        }
    }

    public boolean isLayoutShown() {
        // View.isShown also requires every ancestor to be visible and the view to be attached to a
        // window, so a VISIBLE layout inside a hidden parent returns false.
        return this.layout != null && this.layout.isShown();
    }

    public void showError(Context context, ViewGroup parent, String errorContent) {
        ensureLayout(context, parent);
        if (parent != null && this.layout != null) {
            // A view can have only one parent, and addView throws if the layout is still attached
            // elsewhere. Detaching first also lets a repeat call with the same parent re-add the
            // layout last, so it draws above its siblings.
            ViewGroup oldParent = (ViewGroup) this.layout.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.layout);
            }
            parent.addView(this.layout);
            this.layout.setVisibility(View.VISIBLE);
            // ReloadListener extends OnBackClickListener, so one object handles both reload and
            // back.
            this.layout.setOnBackClickListener(this.reloadListener);
            if (this.errorText != null) {
                TextView textView = this.errorText;
                // A null or empty message falls back to the default load-failure string.
                if (TextUtils.isEmpty(errorContent)) {
                    errorContent = context.getString(AppResources14.Strings.video_load_error_failed);
                }
                textView.setText(errorContent);
            }
        }
    }

    public void hideError() {
        if (this.layout != null) {
            // The layout stays attached to its parent.
            this.layout.setVisibility(View.GONE);
        }
    }

    private void ensureLayout(Context context, ViewGroup parent) {
        // Once the layout exists, later calls reuse it even when given a different context.
        if (this.layout == null && context != null && parent != null) {
            // attachToRoot is false, so the parent only supplies layout params here; showError
            // does the actual adding.
            this.layout = (ScreenCompatLayout) LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_app_layout_player_error, parent, false);
            this.errorText = (TextView) this.layout.findViewById(AppResources14.Ids.error_text);
            // Swallow touches so they don't reach the player beneath the error layout.
            this.layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The holder itself is the click listener, and onClick filters by view id.
            this.layout.findViewById(AppResources14.Ids.error_action).setOnClickListener(this);
        }
    }

    interface ReloadListener extends ScreenCompatLayout.OnBackClickListener {
        void onReload();
    }
}
