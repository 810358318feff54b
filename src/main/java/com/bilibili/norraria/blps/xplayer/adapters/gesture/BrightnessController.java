/*
 * Turns a vertical drag into a screen brightness level from 0 to 15, applies it to the activity
 * window and shows it on a seek bar in the given container. The base class tracks the drag
 * direction and start position. reset() takes the current level as the baseline for a new gesture.
 * Each updatePosition() call adds the scaled drag distance to that baseline, clamps the result,
 * and moves the anchor when the drag runs past either end. savedLevel keeps the last level
 * applied, and once set it is used instead of the system setting.
 */
package com.bilibili.norraria.blps.xplayer.adapters.gesture;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import player.ResourceIds;

public class BrightnessController extends MediaLevelController {

	private ViewGroup container;
	private SeekBar brightnessBar;

	/**
	 * -1 means no level has been applied yet, so getCurrentLevel falls back to the system setting.
	 */
	private int savedLevel = -1;
	private boolean changed;
	private int baseLevel;

	public BrightnessController(Activity activity, ViewGroup container) {
		super(activity);
		this.container = container;

		brightnessBar = (SeekBar) container.findViewById(ResourceIds.id.brightness_level);
		baseLevel = getMaxLevel();
	}

	@Override
	public void reset() {
		super.reset();

		Activity act = getActivity();
		if (act != null) {
			baseLevel = getCurrentLevel(act);
			// A failed settings read gives -1/255, and floor(-0.0039 * 15) = -1, so the baseline
			// becomes 1 instead of -1.
			if (baseLevel < 1 && savedLevel < 0) {
				baseLevel = 1;
			}
			changed = false;
		}
	}

	@Override
	public boolean updatePosition(float pos) {
		super.updatePosition(pos);

		boolean result = false;
		Activity act = getActivity();
		if (act != null) {
			int maxLevel = getMaxLevel();
			if (maxLevel > 0) {
				float factor = 0.8F;
				// Example: baseline 7 and delta 0.5 give floor(0.5 * 0.8 * 15 + 7) = 13. Delta 1.0
				// gives 19, which is past the maximum.
				int level = (int)Math.floor(getDelta(pos) * factor * maxLevel + baseLevel);
				if (level > maxLevel || level < 0) {
					// When the level goes out of range, the baseline becomes the last applied
					// level and the start moves to pos, so overshoot does not build up. Reversing
					// direction then responds at once.
					baseLevel = savedLevel >= 0 ? savedLevel : Math.max(Math.min(level, maxLevel), 0);
					setStartPosition(pos);
				}
				level = Math.max(Math.min(level, maxLevel), 0);
				// The window is only written when the level differs from the baseline, and changed
				// stays true until the next reset().
				if (level != baseLevel) {
					savedLevel = level;
					float fraction = levelToFraction(level);
					BrightnessHelper.setScreenBrightness(act, fraction);
					changed = true;
				}
				updateBar(level, maxLevel);
				result = changed;
			}
		}
		return result;
	}

	@Override
	protected void onLevelChanged(MoveDirection dir, float pos) {
		super.onLevelChanged(dir, pos);

		Context context = getContext();
		if (context != null) {
			// On a direction reversal the base class has already moved the start to the turning
			// point. Using the last applied level as the baseline makes the reverse drag continue
			// from the brightness now shown.
			if (savedLevel >= 0) {
				baseLevel = savedLevel;
			}
		}
	}

	private final void updateBar(int level, int maxLevel) {
		container.setVisibility(View.VISIBLE);
		brightnessBar.setProgress(level);
		brightnessBar.setMax(maxLevel);
	}

	private final int getMaxLevel() {

		return 15;
	}

	private final int getCurrentLevel(Activity activity) {
		if (savedLevel >= 0) {
			return savedLevel;
		}
		else {
			float f = BrightnessHelper.getScreenBrightness(activity);
			return (int)Math.floor(f * getMaxLevel());
		}
	}

	private final float levelToFraction(int level) {

		// Example: level 6 gives 6 / 15 = 0.4, clamped to the range 0 to 1.
		return Math.min(Math.max((float)level / getMaxLevel(), 0.0F), 1.0F);
	}

	public float getBrightness(Activity activity) {

		int value = getCurrentLevel(activity);

		return levelToFraction(value);
	}

	public boolean isShown() {

		return container != null && container.isShown();
	}

	public void hide() {

		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}
}
