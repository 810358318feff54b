/*
 * Builds a fixed list of eleven beauty entries once per instance, marks the one named in shared
 * preferences as selected, and writes entry values into an NvsCaptureVideoFx keyed by each entry's
 * params. getInstance creates the single instance on first use; releaseInstance drops it, so the
 * next getInstance rebuilds the list and rereads the saved selection. Callers such as
 * BeautyAdapter get the live list from getBeautyList, so selection flags and current values set
 * elsewhere are what applyBeautyParams and getSelectedIndex see.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.capture.data.CaptureBeautyEntity;
import com.meicam.sdk.NvsCaptureVideoFx;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class BeautyManager {

    private static BeautyManager instance;
    private ArrayList<CaptureBeautyEntity> beautyList;

    /**
     * The context passed on the first call builds the list, and later calls ignore theirs until
     * releaseInstance clears the instance. The second null check inside the lock stops two threads
     * that both passed the first check from building two lists.
     */
    public static BeautyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BeautyManager.class) {
                if (instance == null) {
                    instance = new BeautyManager(context);
                }
            }
        }
        return instance;
    }

    private BeautyManager(Context context) {
        // The list must exist before restoreSelection runs, because that method scans it.
        initBeautyList(context);
        restoreSelection(context);
    }

    private void initBeautyList(Context context) {
        // Order matters. Entry 0 is the reset entry with an empty params key, which
        // applyBeautyParams and resetDefaults skip and which BeautyAdapter never makes the
        // selection. getSelectedIndex falls back to index 1, the first real effect.
        beautyList = new ArrayList<>();
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_reset), "", EditorResources.Drawable.ic_editor_beauty_reset, false, false, 100.0F, 0.0F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_skin_grinding), "Strength", EditorResources.Drawable.ic_editor_beauty_skin_grinding, false, false, 1.0F, 0.4F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_white), "Whitening", EditorResources.Drawable.ic_editor_beauty_white, false, false, 1.0F, 0.4F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_shrink_face), "Shrink Face", EditorResources.Drawable.ic_editor_beauty_shrink_face, false, false, 1.0F, 0.4F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_enlarge_eye), "Eye Enlarging", EditorResources.Drawable.ic_editor_beauty_enlarging_eye, false, false, 1.0F, 0.5F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_hairline), "Hairline Height Param", EditorResources.Drawable.ic_editor_beauty_hairline, false, true, 1.0F, -1.0F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_chin), "Chin Length Param", EditorResources.Drawable.ic_editor_beauty_chin, false, true, 1.0F, 0.3F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_mouth), "Mouth Size Param", EditorResources.Drawable.ic_editor_beauty_mouth, false, true, 1.0F, 0.2F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_length_nose), "Nose Length Param", EditorResources.Drawable.ic_editor_beauty_length_nose, false, true, 1.0F, 0.4F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_narrow_nose), "Narrow Nose Param", EditorResources.Drawable.ic_editor_beauty_narrow_nose, false, false, 1.0F, 0.2F));
        beautyList.add(new CaptureBeautyEntity(context, context.getString(EditorResources.Str.video_editor_beauty_philtrum), "Philtrum Length Param", EditorResources.Drawable.ic_editor_beauty_philtrum, false, true, 1.0F, 0.3F));
    }

    private void restoreSelection(Context context) {
        SharedPreferences preferences = PreferenceHelper.getPreferences(context);
        // The saved value is a params key, not an index, and with nothing saved the "Strength"
        // entry is selected. Only the first matching entry is flagged. When no entry matches, none
        // is flagged, and getSelectedIndex then falls back to 1.
        String selectedParams = preferences.getString("beautify_beauty_select_params", "Strength");

        for (CaptureBeautyEntity entity : beautyList) {
            if (entity.params.equals(selectedParams)) {
                entity.isSelect = true;
                break;
            }
        }
    }
    //------getter&setter--------

    @NotNull
    public ArrayList<CaptureBeautyEntity> getBeautyList() {
        // Hands out the list itself, not a copy, so changes callers make to entries or flags show
        // up here.
        return beautyList;
    }

    public void applyBeautyParams(NvsCaptureVideoFx captureVideoFx) {
        if (captureVideoFx == null) {
            BLog.e("CaptureBeautyManager", "initBeautyEffect failed , because aRFaceFx is null");
            return;
        }
        // Each non-empty params key gets the entry's current value. The "Whitening" value is
        // written a second time under "Reddening", so both parameters always move together.
        for (CaptureBeautyEntity entity : beautyList) {
            if (!TextUtils.isEmpty(entity.params)) {
                captureVideoFx.setFloatVal(entity.params, entity.currentValue);
                if ("Whitening".equals(entity.params)) {
                    captureVideoFx.setFloatVal("Reddening", entity.currentValue);
                }
            }
        }
    }

    public void resetDefaults(Context context, NvsCaptureVideoFx captureVideoFx) {
        if (context == null || captureVideoFx == null) {
            BLog.e("CaptureBeautyManager", "resetDefaultEffect failed , context = " + context + " ; aRFaceFx = " + captureVideoFx);
            return;
        }

        // For each effect entry, the default goes to the effect, to the entry's currentValue and
        // progress, and to shared preferences under the params key, keeping all three in step.
        // progress is a percentage of maxValue rounded to an int: currentValue 0.4 with maxValue
        // 1.0 gives round(40.0) = 40, and -1.0 gives -100. A maxValue of 0 divides by zero in
        // float arithmetic, giving an infinite or NaN result that Math.round turns into an extreme
        // int or 0.
        for (CaptureBeautyEntity entity : beautyList) {
            if (!TextUtils.isEmpty(entity.params)) {
                captureVideoFx.setFloatVal(entity.params, entity.defaultValue);

                if ("Whitening".equals(entity.params)) {
                    captureVideoFx.setFloatVal("Reddening", entity.defaultValue);
                }

                entity.currentValue = entity.defaultValue;
                entity.progress = Math.round(entity.currentValue * 100.0F / entity.maxValue);
                // A new editor is opened and applied for each entry, and apply writes to disk
                // asynchronously.
                PreferenceHelper.getPreferences(context).edit().putFloat(entity.params, entity.defaultValue).apply();
            }
        }
    }

    public int getSelectedIndex() {
        // Returns the first flagged entry, or 1 when none is flagged, so callers always receive an
        // index inside the eleven-entry list.
        for (int i = 0; i < beautyList.size(); i++) {
            if (beautyList.get(i).isSelect) {
                return i;
            }
        }
        return 1;
    }

    public static void releaseInstance() {
        // Clears only the static reference. A list already handed out, for example to a
        // BeautyAdapter, stays alive and is not the list a new instance builds.
        instance = null;
    }

}
