/*
 * Maps vertical drag progress to a screen brightness level from 0 to 15 and shows it on a seek bar
 * inside container. reset takes the starting level from the last level the user chose, or else
 * from the window's current brightness. Each onScroll adds the drag distance from the base class's
 * anchor to that starting level, applies the result through BrightnessHelper and returns whether
 * brightness has changed since the last reset. reset must be called at the start of each gesture
 * so that baseLevel reflects the real brightness.
 */
package com.bilibili.multitypeplayer.player.audio.features.gesture;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.player.AudioResources;

import tv.danmaku.biliplayer.features.gesture.BrightnessHelper;

public class BrightnessController extends MediaLevelController {
    private ViewGroup container;
    /**
     * Last level this controller set, or -1 before any change; once set it overrides the system
     * reading in getCurrentLevel.
     */
    private int userLevel = -1;
    private boolean changed;
    private SeekBar seekBar;
    private int baseLevel;

    public BrightnessController(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
        seekBar = (SeekBar) container.findViewById(AudioResources.IdRes2.brightness_level);
        // Starts at the maximum until reset reads the real level.
        baseLevel = getMaxLevel();
    }

    @Override
    public void reset() {
        super.reset();
        Activity activity = getActivity();
        if (activity != null) {
            baseLevel = getCurrentLevel(activity);
            // A reading of 0 is raised to 1 when the user has not chosen a level yet.
            if (baseLevel < 1 && userLevel < 0) {
                baseLevel = 1;
            }
            changed = false;
        }
    }

    @Override
    public boolean onScroll(float progress) {
        super.onScroll(progress);
        Activity activity = getActivity();
        if (activity != null) {
            final int maxLevel = getMaxLevel();
            if (maxLevel > 0) {
                // A full drag of 1.0 moves 0.8 of the range, so 12 levels; e.g. base 7, anchor
                // 0.2, progress 0.5 gives floor(0.3*0.8*15+7) = floor(10.6) = 10.
                int level = (int) Math.floor(getDelta(progress) * (4f/5) * maxLevel + baseLevel);
                int validLevel = Math.max(Math.min(level, maxLevel), 0);
                if (level > maxLevel || level < 0) {
                    // Past either end the base is pinned and the anchor moved to the current
                    // position, so reversing direction responds at once instead of first working
                    // back through the overshoot.
                    baseLevel = userLevel >= 0 ? userLevel : validLevel;
                    setAnchor(progress);
                }
                if (validLevel != baseLevel) {
                    userLevel = validLevel;
                    BrightnessHelper.setBrightness(activity, levelToFraction(validLevel));
                    changed = true;
                }
                updateProgress(validLevel, maxLevel);
                // changed stays true for the rest of the gesture after any level change, so later
                // steps that land on the base level still return true.
                return changed;
            }
        }
        return false;
    }

    @Override
    protected void onDirectionChanged(MoveDirection direction, float distance) {
        super.onDirectionChanged(direction, distance);
        Context context = getContext();
        // After a turn, continue from the last chosen level, because the delta now restarts at the
        // new anchor.
        if (context != null && userLevel >= 0) {
            baseLevel = userLevel;
        }
    }

    private final void updateProgress(int level, int maxLevle) {
        container.setVisibility(View.VISIBLE);
        seekBar.setProgress(level);
        seekBar.setMax(maxLevle);
    }

    private final int getMaxLevel() {
        return 15;
    }

    private final int getCurrentLevel(Activity activity) {
        // Converts the system brightness fraction to a level by flooring, so 0.5 becomes 7, not 8.
        return userLevel >= 0 ? userLevel : (int) Math.floor(BrightnessHelper.getBrightness(activity) * getMaxLevel());
    }

    private final float levelToFraction(int level) {
        return Math.min(Math.max((float) level / (float) getMaxLevel(), 0f), 1f);
    }

    public float getFraction(Activity activity) {
        return levelToFraction(getCurrentLevel(activity));
    }

    public boolean isVisible() {
        return container != null && container.isShown();
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
