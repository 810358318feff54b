/*
 * Maps a drag gesture onto a 0–15 brightness scale and applies it to the activity window, not to
 * the system setting. onGestureStart picks the starting level and adjustLevel turns the gesture
 * delta into a target level. That level is written through BrightnessHelper and shown on the seek
 * bar. onDirectionChanged moves the start to the last applied level. currentLevel stays -1 until
 * this controller first changes brightness; from then on getLevel returns it instead of reading
 * the system setting.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.player.AppResources14.Ids;

public class BrightnessController extends MediaLevelController {

    /**
     * Scales how far a gesture moves the level: a delta of 1.0 moves floor(1.0 * 0.8 * 15) = 12
     * levels.
     */
    private static final float BRIGHTNESS_FACTOR = 0.8F;

    private int startLevel;
    /**
     * -1 means no brightness has been applied yet, so getLevel falls back to the system setting.
     */
    private int currentLevel = -1;
    private boolean levelChanged = false;

    //target views
    private ViewGroup container;
    private SeekBar seekBar;

    public BrightnessController(Activity activity, ViewGroup parent) {
        super(activity);
        container = parent;
        seekBar = (SeekBar) parent.findViewById(Ids.brightness_level);
        startLevel = getMaxLevel();
    }

    @Override
    public void onGestureStart() {
        super.onGestureStart();
        Activity activity = getActivity();
        if (activity != null) {
            startLevel = getLevel(activity);
            // An unreadable setting gives -1/255, and floor(-0.06 * 15) = -1, so before any change
            // has been made the gesture starts from level 1 instead.
            if (startLevel < 1 && currentLevel < 0) {
                //The first time we need set The start level.
                startLevel = 1;
            }

            //reset flag
            levelChanged = false;
        }
    }

    @Override
    public boolean adjustLevel(float percent) {
        super.adjustLevel(percent);
        Activity activity = getActivity();
        if (activity != null) {
            int maxLevel = getMaxLevel();
            if (maxLevel <= 0) {
                return false;
            }

            // With start 7 and delta 0.5 this gives floor(0.5 * 0.8 * 15 + 7) = 13.
            int targetLevel = (int) Math.floor(getDelta(percent) * BRIGHTNESS_FACTOR * maxLevel + startLevel);
            // Start 10 and delta 0.5 give 16, past 15. The start moves to the last applied level,
            // and setBaseLevel makes later deltas count from this percent. This lets the user
            // reverse without first undoing the overshoot.
            if (targetLevel > maxLevel || targetLevel < 0) {
                //We tried to adjust brightness to target level and this level is over the range,
                //So uses current level as "start level", and set new the base level by current percent,
                //and then re-caculate.
                startLevel = currentLevel >= 0 ? currentLevel : Math.max(Math.min(targetLevel, maxLevel), 0);
                setBaseLevel(percent);
            }

            targetLevel = Math.max(Math.min(targetLevel, maxLevel), 0);

            // The window is written only when the level moves off the start. levelChanged stays
            // true for the rest of the gesture once set.
            if (targetLevel != startLevel) {
                currentLevel = targetLevel;
                BrightnessHelper.setBrightness(activity, toFraction(currentLevel));
                levelChanged = true;
            }

            showLevel(targetLevel, maxLevel);
            return levelChanged;
        }

        return false;
    }

    @Override
    protected void onDirectionChanged(MoveDirection finalDirection, float percent) {
        super.onDirectionChanged(finalDirection, percent);
        if (getContext() == null)
            return;
        if (currentLevel >= 0) {
            //Direction changed, update "start level" to current level
            startLevel = currentLevel;
        }
    }

    private final void showLevel(int level, int maxLevel) {
        container.setVisibility(View.VISIBLE);
        seekBar.setProgress(level);
        seekBar.setMax(maxLevel);
    }

    private final int getMaxLevel() {
        return 15;
    }

    private final int getLevel(Activity activity) {
        if (currentLevel >= 0) {
            return currentLevel;
        }

        // The system fraction is floored onto the scale: 0.5 gives level 7.
        return (int) Math.floor(BrightnessHelper.getBrightness(activity) * getMaxLevel());
    }

    private final float toFraction(int level) {
        // Level 7 gives 7 / 15 ≈ 0.467, clamped to [0, 1].
        return Math.min(Math.max(level / (float) getMaxLevel(), 0), 1);
    }

    public float getBrightnessFraction(Activity activity) {
        return toFraction(getLevel(activity));
    }

    public boolean isVisible() {
        // isShown is false unless the container and all its ancestors are visible and attached.
        return container != null && container.isShown();
    }

    public void hide() {
        if (container != null)
            container.setVisibility(View.GONE);
    }
}
