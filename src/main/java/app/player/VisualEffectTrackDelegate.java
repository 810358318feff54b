/*
 * Static helpers that bind visual-effect descriptions to the clips of an SDK video track and read
 * them back. Effect state is kept on each NvsVideoClip as an attachment under
 * "attachment_key_visual_effects", next to a BClip under "attachment_key_clip". applyEffect writes
 * that state, and collectClips and getEffectClipAt read it. buildVisualEffects resets and rebinds
 * the effects already on the track, then binds the saved clips by their append id.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectSlot;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectUnit;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectsInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 视频的特效子功能编辑
 */
public class VisualEffectTrackDelegate {
    /**
     * Returns false when edit info is missing, and otherwise the result of buildEffects, where
     * false can also mean that some saved clips matched no track clip.
     */
    public static boolean buildVisualEffects(NvsVideoTrack videoTrack, EditVideoInfo editInfo) {
        if (editInfo == null) {
            BLog.e("EditVisualEffectTrackDelegate", "build visual effects failed caused by editVideoInfo null");
            return false;
        }
        EditVideoClip editVideoClip = editInfo.getEditVideoClip();
        EditVisualEffectsInfo effectsInfo = editInfo.getEditVisualEffectsInfo();
        return buildEffects(videoTrack, editVideoClip, effectsInfo);
    }

    private static boolean buildEffects(NvsVideoTrack videoTrack, EditVideoClip editVideoClip,
                                        EditVisualEffectsInfo effectsInfo) {
        if (effectsInfo == null || videoTrack == null || editVideoClip == null) {
            BLog.e("EditVisualEffectTrackDelegate", "buildVisualEffects failed check input params failed");
            return false;
        }

        // Runs before binding, so effects already on the track go through reset before the saved
        // clips are applied on top.
        resetEffects(videoTrack, editVideoClip);

        return bindClips(videoTrack, editVideoClip, effectsInfo.clips);
    }

    private static void resetEffects(NvsVideoTrack videoTrack, EditVideoClip editVideoClip) {
        // Only clips that already carry an effect attachment are collected, so untouched clips are
        // not reset.
        List<EditVisualEffectClip> prevClips = collectClips(videoTrack);
        for (EditVisualEffectClip clip : prevClips) {
            clip.reset();
        }
        bindClips(videoTrack, editVideoClip, prevClips);
    }

    /**
     * Finds each track clip through the effect clip's position in editVideoClip, which relies on
     * that list and the track sharing one clip order. An unknown append id makes the result false
     * but does not stop the remaining clips; an empty list returns true.
     */
    private static boolean bindClips(NvsVideoTrack videoTrack, EditVideoClip editVideoClip,
                                     List<EditVisualEffectClip> clips) {
        boolean match = true;
        for (EditVisualEffectClip clip : clips) {
            int index = editVideoClip.indexOfClip(clip.getAppendClipId());
            NvsVideoClip nvsVideoClip = null;
            if (index != -1) {
                nvsVideoClip = videoTrack.getClipByIndex(index);
                // The per-clip status is ignored, so theme clips do not affect the result.
                applyEffectClip(nvsVideoClip, clip);
            } else {
                match = false;
            }
        }
        return match;
    }

    /**
     * Matches clips by each effect clip's in-point instead of by id. Returns true for any non-null
     * inputs, even when some positions hit no clip.
     */
    public static boolean bindByTimeline(NvsVideoTrack videoTrack, EditVisualEffectsInfo effectsInfo) {
        if (videoTrack == null || effectsInfo == null) {
            return false;
        }
        List<EditVisualEffectClip> clips = effectsInfo.clips;
        for (EditVisualEffectClip clip : clips) {
            NvsVideoClip nvsVideoClip = videoTrack.getClipByTimelinePosition(clip.getInPoint());

            applyEffectClip(nvsVideoClip, clip);
        }
        return true;
    }

    // 状态码：0 成功，2 主题片段不应用，3 未找到片段，4 参数错误
    private static EditVisualEffectSlot applyEffectClip(NvsVideoClip nvsVideoClip, EditVisualEffectClip clip) {
        // The checks run in order (missing description, missing track clip, theme role), so a null
        // effect clip reports 4 even when the track clip is also null.
        if (clip == null) {
            return new EditVisualEffectSlot(4);
        }

        if (nvsVideoClip == null) {
            return new EditVisualEffectSlot(3);
        }

        if (ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
            return new EditVisualEffectSlot(2);
        }

        // Each unit is applied separately, and the clip ends with one fx per distinct effect id.
        List<EditVisualEffectUnit> apply = clip.getApply();
        for (EditVisualEffectUnit unit : apply) {
            applyEffect(nvsVideoClip, unit.getEditVisualEffect(), unit.getIntensity());
        }

        return new EditVisualEffectSlot(0);
    }

    /**
     * Public entry point; the track clip must be non-null, since it is used without a check.
     */
    public static EditVisualEffectSlot applyEffect(NvsVideoClip nvsVideoClip, EditVisualEffect effect, float intensity) {
        if (effect == null) {
            return new EditVisualEffectSlot(4);
        }

        NvsVideoFx videoFx = null;
        // Looks for an fx whose built-in name equals effect.id. With fx [A, B] and id B the loop
        // stops at index 1 and reuses B; with id C it ends with null and C is appended, so
        // repeated calls adjust an effect rather than stack copies.
        for (int i = 0; i < nvsVideoClip.getFxCount(); i++) {
            videoFx = nvsVideoClip.getFxByIndex(i);
            if (videoFx != null && TextUtils.equals(videoFx.getBuiltinVideoFxName(), effect.id)) {
                break;
            } else {
                videoFx = null;
            }
        }

        if (videoFx == null) {
            videoFx = nvsVideoClip.appendBuiltinFx(effect.id);
        }
        // If appending failed, the fx settings are skipped, but the attachment below is still
        // updated and code 0 is returned.
        if (videoFx != null) {
            videoFx.setFloatVal(effect.property, intensity);
            videoFx.setAttachment("fx_type", effect.type);
        }
        EditVisualEffectClip effectClip =
                (EditVisualEffectClip) nvsVideoClip.getAttachment("attachment_key_visual_effects");
        if (effectClip == null) {
            effectClip = new EditVisualEffectClip();
        }
        effectClip.update(effect, intensity);
        effectClip.update((BClip) nvsVideoClip.getAttachment("attachment_key_clip"));
        // Stored back so later collectClips and getEffectClipAt calls see it.
        nvsVideoClip.setAttachment("attachment_key_visual_effects", effectClip);
        return new EditVisualEffectSlot(0, effectClip);
    }

    public static List<EditVisualEffectClip> collectClips(NvsVideoTrack videoTrack) {
        List<EditVisualEffectClip> clips = new ArrayList<>();

        if (videoTrack != null) {
            // Creates a missing BClip attachment when needed and refreshes it from the SDK clip,
            // so each returned effect clip reflects the clip's current state.
            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                NvsVideoClip clip = videoTrack.getClipByIndex(i);
                EditVisualEffectClip effectClip =
                        (EditVisualEffectClip) clip.getAttachment("attachment_key_visual_effects");
                if (effectClip != null) {
                    BClip editClip = (BClip) clip.getAttachment("attachment_key_clip");
                    if (editClip == null) {
                        editClip = new BClip(clip);
                        clip.setAttachment("attachment_key_clip", editClip);
                    }
                    editClip.update(clip);
                    effectClip.update(editClip);
                    clips.add(effectClip);
                }
            }
        }

        // Empty for a null track or when no clip carries an effect attachment.
        return clips;
    }

    @Nullable
    public static EditVisualEffectClip getEffectClipAt(NvsVideoTrack track, long t) {
        // Null when no clip covers t or when that clip has no effect attachment.
        NvsVideoClip nvsVideoClip = track.getClipByTimelinePosition(t);
        return nvsVideoClip == null ? null :
                (EditVisualEffectClip) nvsVideoClip.getAttachment("attachment_key_visual_effects");
    }

    public static void applyToAllClips(NvsVideoTrack track, EditVisualEffectClip clip) {
        // With a null effect clip each call returns code 4 and nothing changes; theme clips are
        // skipped as in applyEffectClip.
        for (int i = 0; i < track.getClipCount(); i++) {
            NvsVideoClip videoClip = track.getClipByIndex(i);
            if (videoClip != null) {
                applyEffectClip(videoClip, clip);
            }
        }
    }
}
