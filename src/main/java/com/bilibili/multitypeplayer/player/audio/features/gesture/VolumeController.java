/*
 * Maps vertical drag progress to the volume of one audio stream and shows it with a seek bar and
 * icon inside container. reset reads the system volume as the baseline. Each onScroll scales the
 * distance from the anchor to a volume step and adds it to that baseline, and applyVolume clamps
 * the result, writes it and updates the views. adjustBy applies a fixed step without a drag. The
 * baseline is refreshed from the system on reset, on each change of direction and whenever a drag
 * leaves the valid range.
 */
package com.bilibili.multitypeplayer.player.audio.features.gesture;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.player.AudioResources;
import app.player.AudioVolumeHelper;

import tv.danmaku.android.log.BLog;

public final class VolumeController extends MediaLevelController {
    private int streamType;
    /**
     * Baseline volume the drag offset is added to; applyVolume does not change it, so every step
     * is measured from the same start.
     */
    private int currentVolume;
    private ImageView volumeIcon;
    private SeekBar seekBar;
    private ViewGroup container;
    /**
     * Cached by getMaxVolume on first use; zero means not yet read.
     */
    private int maxVolume;
    private boolean changed;

    VolumeController(Activity activity, int streamType, ViewGroup container) {
        super(activity);
        this.streamType = streamType;
        this.container = container;
        seekBar = (SeekBar) container.findViewById(AudioResources.IdRes2.volume_level);
        volumeIcon = (ImageView) container.findViewById(AudioResources.IdRes2.volume_image);

        // Writes the current volume back unchanged, with any NullPointerException or
        // SecurityException from the system logged instead of thrown.
        int currentVolume = AudioVolumeHelper.getVolume(activity, this.streamType);
        try {
            AudioVolumeHelper.setVolume(activity, this.streamType, currentVolume, 0);
        } catch (NullPointerException e) {
            BLog.e("VolumeController", "catch unexpected NPE when AudioManagerHelper.setStreamVolume for: " + e.getMessage());
        } catch (SecurityException e) {
            BLog.e("VolumeController", "catch SecurityException when AudioManagerHelper.setStreamVolume for: " + e.getMessage());
        }
    }

    @Override
    public final void reset() {
        super.reset();
        final Context context = getContext();
        if (context != null) {
            currentVolume = AudioVolumeHelper.getVolume(context, streamType);
            changed = false;
        }
    }

    @Override
    public final boolean onScroll(float progress) {
        super.onScroll(progress);
        Context context = getContext();
        if (context != null) {
            final int maxVolume = getMaxVolume(context);
            if (maxVolume > 0) {
                // A full drag of 1.0 spans 1.5 times the range; e.g. max 15, baseline 5, delta 0.4
                // gives floor(0.4*1.5*15)+5 = 14.
                int volume = (int) Math.floor(getDelta(progress) * (3f/2) * maxVolume) + currentVolume;
                // out of range: re-read the system volume and restart from the current position
                if (volume > this.maxVolume || volume < 0) {
                    currentVolume = AudioVolumeHelper.getVolume(context, streamType);
                    setAnchor(progress);
                }
                // The unclamped volume is still passed on; applyVolume clamps it, so an overshoot
                // shows as the limit.
                return applyVolume(context, volume, maxVolume);
            }
        }
        return false;
    }

    /**
     * Re-reads the system volume first, so the step applies to what the device actually has; e.g.
     * 5 with offset 1 sets 6, and 15 with offset 1 stays at the maximum of 15.
     */
    public boolean adjustBy(int offset) {

        final Context context = getContext();
        if (context == null) {
            return false;
        }
        reset();
        return setVolume(context, currentVolume + offset);
    }

    private boolean setVolume(Context context, int volume) {
        return applyVolume(context, volume, getMaxVolume(context));
    }

    private boolean applyVolume(Context context, int volume, int maxVolume) {
        if (maxVolume > 0) {
            // Clamps to 0 to maxVolume; a write happens only when this differs from the baseline.
            int validVolume = Math.min(Math.max(volume, 0), maxVolume);
            if (validVolume != currentVolume) {
                writeVolume(context, validVolume, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // On API 18 and later, reads the volume back and writes again with flag 1 if
                    // the first write did not take effect.
                    if (AudioVolumeHelper.getVolume(context, streamType) != validVolume) {
                        writeVolume(context, validVolume, 1);
                    }
                }
                changed = true;
            }
            updateProgress(validVolume, maxVolume);
            // Returns true for every step after the first change in the gesture, until reset
            // clears changed.
            return changed;
        }
        return false;
    }

    private void writeVolume(Context context, int volume, int flag) {
        AudioVolumeHelper.setVolume(context, streamType, volume, flag);
    }

    @Override
    protected void onDirectionChanged(MoveDirection direction, float distance) {
        super.onDirectionChanged(direction, distance);
        Context context = getContext();
        if (context != null) {
            // The delta restarts from the new anchor, so the baseline must be the volume in effect
            // at the turn.
            currentVolume = AudioVolumeHelper.getVolume(context, streamType);
        }
    }

    private void updateProgress(int current, int max) {
        container.setVisibility(View.VISIBLE);
        seekBar.setProgress(current);
        seekBar.setMax(max);

        // A silent stream shows the first icon and any audible level shows the second.
        if (current <= 0) {
            volumeIcon.setImageResource(AudioResources.DrawableRes.ic_volume_1);
        } else {
            volumeIcon.setImageResource(AudioResources.DrawableRes.ic_volume_2);
        }
    }

    private int getMaxVolume(Context context) {
        // A maximum of zero is not cached, so it is queried again next time, and applyVolume
        // ignores the change.
        if (maxVolume == 0) {
            maxVolume = AudioVolumeHelper.getMaxVolume(context, streamType);
        }
        return maxVolume;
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
