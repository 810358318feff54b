/*
 * Tracks a gesture level and the point where its direction last reversed. adjustLevel stores each
 * level, and on a change of direction it moves the base to the turning point and calls
 * onDirectionChanged; getDelta then returns the level minus that base. onGestureStart zeroes both
 * levels, and the Activity is held weakly, so getActivity and getContext can return null.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public class MediaLevelController {
    public static enum MoveDirection {
        None,
        Up,
        Down
    }

    private WeakReference<Activity> activityRef;
    private MoveDirection lastDirection = MoveDirection.None;
    private float baseLevel,
            currentLevel2;

    public MediaLevelController(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * lastDirection is not reset here, so a new gesture fires onDirectionChanged only when its
     * first move differs from the previous direction.
     */
    public void onGestureStart() {
        currentLevel2 = 0;
        baseLevel = 0;
    }

    public boolean adjustLevel(float level) {
        float lastLevel2 = currentLevel2;
        currentLevel2 = level;

        // Equal levels count as Down. For example, after Down, a move from 0.3 to 0.5 sets the
        // base to 0.3, so getDelta(0.6) returns 0.3.
        MoveDirection direction = (level > lastLevel2) ? MoveDirection.Up : MoveDirection.Down;
        if (direction != lastDirection) {
            lastDirection = direction;
            switch (direction) {
                case Up: baseLevel = Math.min(lastLevel2, level); break;
                case Down: baseLevel = Math.max(lastLevel2, level); break;
            }
            onDirectionChanged(direction, baseLevel);
        }

        return true;
    }

    protected void onDirectionChanged(MoveDirection direction, float delta) { }

    protected final float getDelta(float level) {
        return level - baseLevel;
    }

    public final void setBaseLevel(float level) {
        baseLevel = level;
    }

    protected final Activity getActivity() {
        return activityRef.get();
    }

    protected final Context getContext() {
        return getActivity();
    }
}
