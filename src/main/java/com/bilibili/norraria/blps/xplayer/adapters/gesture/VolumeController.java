/*
 * Maps a vertical drag onto the volume of one audio stream and shows the level on a seek bar and
 * an icon in the given container. reset() reads the stream's current volume as the baseline.
 * updatePosition() scales the drag delta by 1.5 times the stream maximum, adds the baseline and
 * passes the result to updateVolume, which clamps it, applies it and refreshes the bar. On a
 * direction reversal the baseline is read again from the audio system, not from the last value
 * written.
 */
package com.bilibili.norraria.blps.xplayer.adapters.gesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.player.AudioVolumeHelper;
import player.ResourceIds;

import tv.danmaku.android.log.BLog;

public final class VolumeController extends MediaLevelController {

	private int streamType;
	/**
	 * Cached stream maximum. It stays 0 until getMaxVolume first fetches it.
	 */
	private int maxVolume;

	private ViewGroup container;
	private SeekBar volumeBar;
	private ImageView volumeIcon;

	private int savedVolume;
	private boolean changed;

	public VolumeController(Activity activity, int streamType, ViewGroup container) {
		super(activity);
		this.streamType = streamType;
		this.container = container;

		volumeBar = (SeekBar) container.findViewById(ResourceIds.id.volume_level);
		volumeIcon = (ImageView) container.findViewById(ResourceIds.id.volume_image);

		// The constructor writes the current volume back with flag 0. A NullPointerException from
		// that call is logged and swallowed.
		int volume = AudioVolumeHelper.getVolume(activity, this.streamType);
		try {
			AudioVolumeHelper.setVolume(activity, this.streamType, volume, 0);
		}
		catch (NullPointerException e) {
			BLog.e("VolumeController", "catch unexpected NPE when AudioManagerHelper.setStreamVolume for: " + e.getMessage());
		}
	}

	@Override
	public final void reset() {
		super.reset();

		Context context = getContext();
		if (context != null) {
			savedVolume = AudioVolumeHelper.getVolume(context, streamType);
			changed = false;
		}
	}

	@Override
	public final boolean updatePosition(float pos) {

		super.updatePosition(pos);

		boolean result = false;

		Context context = getContext();
		if (context != null) {
			int maxVolume = getMaxVolume(context);
			if (maxVolume > 0) {
				float factor = 1.5F;
				// Here floor is applied before adding savedVolume. Example: maximum 15, delta 0.2,
				// baseline 6 gives floor(4.5) + 6 = 10.
				int level = (int)Math.floor(getDelta(pos) * factor * maxVolume) + savedVolume;
				// Uses the cached field, which holds the same value as the local once getMaxVolume
				// has run. On overshoot the baseline is reread and the anchor moves to pos.
				if (level > this.maxVolume || level < 0) {
					savedVolume = AudioVolumeHelper.getVolume(context, streamType);
					setStartPosition(pos);
				}
				result = updateVolume(context, level, maxVolume);
			}
		}
		return result;
	}

	public boolean updateVolume(Context context, int level, int maxVolume) {

		boolean result = false;
		if (maxVolume > 0) {
			level = Math.min(Math.max(level, 0), maxVolume);
			// The comparison is against the baseline, not the last value written, so a level
			// already applied during this drag is written again.
			if (level != savedVolume) {
				setVolume(context, level, 0);
				// On API 18 and later the volume is read back. If it did not take effect, it is
				// set again with FLAG_SHOW_UI, which shows the system volume UI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					int saved = AudioVolumeHelper.getVolume(context, streamType);
					if (saved != level) {
						setVolume(context, level, AudioManager.FLAG_SHOW_UI);
					}
				}
				changed = true;
			}
			updateBar(level, maxVolume);
			result = changed;
		}

		return result;
	}

	private void setVolume(Context context, int level, int flag) {

		AudioVolumeHelper.setVolume(context, streamType, level, flag);
	}

	@Override
	protected void onLevelChanged(MoveDirection dir, float pos) {
		super.onLevelChanged(dir, pos);

		Context context = getContext();
		if (context != null) {
			savedVolume = AudioVolumeHelper.getVolume(context, streamType);
		}
	}

	private final void updateBar(int level, int maxVolume) {
		container.setVisibility(View.VISIBLE);
		volumeBar.setProgress(level);
		volumeBar.setMax(maxVolume);
		// A level of 0 or below selects the first icon, and any positive level selects the second.
		if (level <= 0) {
			volumeIcon.setImageResource(ResourceIds.drawable.xplayer_ic_volume_1);
		}
		else {
			volumeIcon.setImageResource(ResourceIds.drawable.xplayer_ic_volume_2);
		}
	}

	private final int getMaxVolume(Context context) {
		if (maxVolume == 0) {
			maxVolume = AudioVolumeHelper.getMaxVolume(context, streamType);
		}
		return maxVolume;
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
