/*
 * Tracks a one-dimensional drag and gives subclasses the distance moved since the last change of
 * direction. onScroll records each position. When motion turns between up and down, the anchor
 * moves to the previous position and onDirectionChanged is called. getDelta then measures from
 * that anchor. The activity is held weakly, so subclasses must handle a null activity once it has
 * been collected.
 */
package com.bilibili.multitypeplayer.player.audio.features.gesture;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class MediaLevelController {
    private WeakReference<Activity> activityRef;
    private float lastPosition;
    private float anchor;
    private MoveDirection direction = MoveDirection.None;

    public MediaLevelController(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * direction is kept as it is, so the next scroll calls onDirectionChanged only if it moves the
     * other way from the last one.
     */
    public void reset() {
        lastPosition = 0;
        anchor = 0;
    }

    public boolean onScroll(float progress) {
        final float lastPos = this.lastPosition;
        this.lastPosition = progress;
        final MoveDirection oldDirection = direction;
        // Equal positions count as Down; the first call after construction always changes
        // direction from None.
        final MoveDirection newDirection = progress > lastPos ? MoveDirection.Up : MoveDirection.Down;
        if (newDirection != oldDirection) {
            direction = newDirection;
            switch (newDirection) {
                case Up:
                    // progress exceeds lastPos here, so this is the previous position, the point
                    // where the drag turned; the same holds for Down.
                    anchor = Math.min(lastPos, progress);
                    break;
                case Down:
                    anchor = Math.max(lastPos, progress);
                    break;
                default:
                    break;
            }
            onDirectionChanged(newDirection, anchor);
        }
        return true;
    }

    public enum MoveDirection {
        None, Up, Down
    }


    protected void onDirectionChanged(MoveDirection direction, float distance) {
    }

    /**
     * Positive when the drag moved up past the anchor, negative when below it.
     */
    protected final float getDelta(float progress) {
        return progress - anchor;
    }

    public final void setAnchor(float anchor) {
        this.anchor = anchor;
    }

    protected final Activity getActivity() {
        return activityRef.get();
    }

    protected final Context getContext() {
        return getActivity();
    }
}
