/*
 * Shows a sync indicator that spins its icon and disables itself while a shared singleton boolean
 * state is true, and stops the spin and re-enables itself when it is false. The view subscribes to
 * that singleton when attached and unsubscribes when detached, and each time applies the current
 * value at once rather than waiting for a change. onFinishInflate must run first, because it
 * captures the icon and loads the rotation animation that the state handling uses.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.player.AppResources14;
import app.player.KeywordMigrationHelper;

public class KeywordsSyncView extends LinearLayout implements KeywordMigrationHelper.ObservableBoolean2.StateListener {
    public KeywordsSyncView(Context context) {
        super(context);
    }

    public KeywordsSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeywordsSyncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeywordsSyncView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private ImageView syncIcon;
    private Animation rotateAnimation;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the first child as the icon, so the layout must put an ImageView at index 0 or
        // this cast throws.
        this.syncIcon = (ImageView) getChildAt(0);
        this.rotateAnimation = AnimationUtils.loadAnimation(getContext(), AppResources14.anim.bplayer_rotate);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeywordMigrationHelper.ObservableBoolean2 state = KeywordMigrationHelper.ObservableBoolean2.getInstance();
        state.addListener(this);

        // Brings the view in line with the current state as soon as it is attached.
        onStateChanged(state.isEnabled());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeywordMigrationHelper.ObservableBoolean2 state = KeywordMigrationHelper.ObservableBoolean2.getInstance();
        state.removeListener(this);
        onStateChanged(state.isEnabled());
    }

    @Override
    public void onStateChanged(boolean newState) {
        // True means a sync is running: the icon rotates and the view, its text child and its icon
        // are all disabled until the state turns false.
        if (newState) {
            startSyncAnimation();
            setEnabled(false);
        } else {
            stopSyncAnimation();
            setEnabled(true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Looks up the child with the text id in this view's tree; when the layout has none, only
        // this view and the icon change state.
        View v = findViewById(AppResources14.Ids.text);
        if (v != null) {
            v.setEnabled(enabled);
        }

        if (this.syncIcon != null) {
            this.syncIcon.setEnabled(enabled);
        }
    }

    private void startSyncAnimation() {
        // syncIcon is non-null only after onFinishInflate, which loads rotateAnimation in the same
        // step, so the animation is ready whenever the icon exists.
        if (syncIcon != null) {
            syncIcon.startAnimation(rotateAnimation);
        }
        setEnabled(false);
    }

    private void stopSyncAnimation() {
        if (syncIcon != null) {
            this.syncIcon.clearAnimation();
        }
        setEnabled(true);
    }
}
