/*
 * Turns a vertical drag, or a fixed step, into volume changes on one audio stream through
 * AudioVolumeHelper, and shows the result on a seek bar and icon. currentVolume is the baseline:
 * it is re-read at gesture start, on direction change and when a target overshoots. maxVolume is
 * cached after the first non-zero read. Gestures call onGestureStart before adjustLevel;
 * stepVolume calls onGestureStart itself. applyVolumeLevel clamps, writes and displays the volume
 * for both the drag path and the step path.
 */
package tv.danmaku.biliplayer.features.gesture;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.player.AppResources14.DrawableIds;
import app.player.AppResources14.Ids;
import app.player.AudioVolumeHelper;

import tv.danmaku.android.log.BLog;

public final class VolumeController extends MediaLevelController {

    private int streamType;
    //status
    private int currentVolume, maxVolume;
    private boolean volumeChanged;

    //target views.
    private ViewGroup container;
    private SeekBar seekBar;
    private ImageView volumeIcon;

    VolumeController(Activity activity, int streamType, ViewGroup parent) {
        super(activity);

        this.streamType = streamType;
        this.container = parent;
        seekBar = (SeekBar) parent.findViewById(Ids.volume_level);
        volumeIcon = (ImageView) parent.findViewById(Ids.volume_image);

        // Writes the current volume back with flag 0. A NullPointerException or SecurityException
        // is logged, not thrown.
        int currentVolume = AudioVolumeHelper.getVolume(activity, this.streamType);
        try {
            AudioVolumeHelper.setVolume(activity, this.streamType, currentVolume, 0);
        } catch (NullPointerException throwable) {
            BLog.e("VolumeController", "catch unexpected NPE when AudioManagerHelper.setStreamVolume for: " + throwable.getMessage());
        } catch (SecurityException throwable) {
            BLog.e("VolumeController", "catch SecurityException when AudioManagerHelper.setStreamVolume for: " + throwable.getMessage());
        }
    }

    @Override
    public final void onGestureStart() {
        super.onGestureStart();
        Context context = getContext();
        if (context != null) {
            currentVolume = AudioVolumeHelper.getVolume(context, streamType);
            volumeChanged = false;
        }
    }

    @Override
    public final boolean adjustLevel(float percent) {
        super.adjustLevel(percent);
        Context context = getContext();
        if (context != null) {
            int maxVolume = getMaxVolume(context);
            if (maxVolume <= 0) {
                return false;
            }


            // A delta of 1.0 moves 1.5 × max: with max 15, current 5 and delta 0.4, the result is
            // floor(9) + 5 = 14.
            int targetVolume = (int) Math.floor(getDelta(percent) * 1.5f * maxVolume) + currentVolume;
            // From 12 the same delta gives 21. The baseline is re-read and the percent re-based,
            // while 21 itself is still clamped to 15 in applyVolumeLevel.
            if (targetVolume > this.maxVolume || targetVolume < 0) {
                //We tried to adjust volume to target volume but the volume is out of range.
                //So we use current volume as 'start volume', and base to the new current percent, caculate again.
                currentVolume = AudioVolumeHelper.getVolume(context, streamType);
                setBaseLevel(percent);
            }

            return applyVolumeLevel(context, targetVolume, maxVolume);
        }
        return false;
    }

    public boolean stepVolume(int step) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        // Re-reads the baseline and resets volumeChanged, so each step stands alone. At 15 of 15,
        // a step of 1 clamps back to 15, so nothing is written and false is returned.
        this.onGestureStart();

        int target = currentVolume + step;
        return applyVolume(context, target);
    }

    private boolean applyVolume(Context context, int targetVolume) {
        int maxVolume = getMaxVolume(context);
        return applyVolumeLevel(context, targetVolume, maxVolume);
    }

    private boolean applyVolumeLevel(Context context, int targetVolume, int maxVolume) {
        if (maxVolume <= 0) {
            return false;
        }

        // Clamps the target to [0, maxVolume].
        targetVolume = Math.min(Math.max(targetVolume, 0), maxVolume);

        if (targetVolume != currentVolume) {
            setStreamVolume(context, targetVolume, 0);
            // On API 18 and later, if reading the volume back does not match the target, the write
            // is retried with flag 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && AudioVolumeHelper.getVolume(context,streamType) != targetVolume) {
                setStreamVolume(context, targetVolume, 1);
            }
            volumeChanged = true;
        }
        showLevel(targetVolume, maxVolume);
        // Stays true for the rest of the gesture once any write has happened.
        return volumeChanged;
    }

    private void setStreamVolume(Context context, int volume, int flag) {
        AudioVolumeHelper.setVolume(context, streamType, volume, flag);
    }

    @Override
    protected void onDirectionChanged(MoveDirection finalDirection, float percent) {
        super.onDirectionChanged(finalDirection, percent);
        Context context = getContext();
        if (context != null) {
            currentVolume = AudioVolumeHelper.getVolume(context, streamType);
        }
    }

    private void showLevel(int volume, int maxVolume) {
        container.setVisibility(View.VISIBLE);
        seekBar.setProgress(volume);
        seekBar.setMax(maxVolume);
        // The icon switches only at zero volume.
        if (volume <= 0)
            volumeIcon.setImageResource(DrawableIds.ic_volume_1);
        else
            volumeIcon.setImageResource(DrawableIds.ic_volume_2);
    }

    private int getMaxVolume(Context context) {
        // A zero result is not cached, so the next call queries again.
        if (maxVolume == 0) {
            maxVolume = AudioVolumeHelper.getMaxVolume(context, streamType);
        }
        return maxVolume;
    }

    public boolean isVisible() {
        return container != null && container.isShown();
    }

    public void hide() {
        if (container != null)
            container.setVisibility(View.GONE);
    }
}
