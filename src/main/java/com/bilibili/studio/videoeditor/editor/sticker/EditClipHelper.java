/*
 * Places a trim over a list of clips by walking them in order while keeping running totals of
 * their stand and speed durations. The first clip whose speed-time range contains trimIn supplies
 * the play rate, id and video path, its relative offsets become absolute positions on the target,
 * and the loop stops.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.bean.BClip;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditClipHelper {

    /**
     * Example: speed durations 4000 and 6000, second clip at rate 2.0, trimIn 5000; the first
     * gives 5000 > 4000 and is skipped, the second gives offset 1000, stand offset 2000, speed
     * trim in 5000. Both range ends are inclusive, so a boundary trimIn matches the earlier clip;
     * with no match or an empty list the target is unchanged.
     */
    public static void applyTrim(EditFxStickerClip editClip, List<BClip> bClipList, long trimIn, long trimDuration) {
        BLog.e("EditClipHelp", "trim in: " + trimIn + " duration: " + trimDuration);

        long clipStandTimeTrimIn = 0;
        long clipSpeedTimeTrimIn = 0;
        long trimOutPos;

        int i = 0;
        while (i < bClipList.size()) {

            BClip target = bClipList.get(i);
            long clipStandTimeDuration = target.getDuration(false);
            long clipSpeedTimeDuration = target.getDuration(true);

            long clipRelTrimIn = trimIn - clipSpeedTimeTrimIn;
            if (clipRelTrimIn >= 0 && clipRelTrimIn <= clipSpeedTimeDuration) {

                long clipRelStandTrimIn = (long) (clipRelTrimIn * target.playRate);
                {
                    editClip.setClipStandTimeTrimIn(clipRelStandTrimIn);
                    editClip.setClipSpeedTimeTrimIn(clipRelTrimIn);
                }

                //将相对时间转换为绝对时间处理
                {
                    editClip.setStandTimeTrimIn(clipStandTimeTrimIn + clipRelStandTrimIn);

                    // Always equals trimIn plus trimDuration, because the running total plus the
                    // relative offset gives back trimIn.
                    trimOutPos = clipSpeedTimeTrimIn + clipRelTrimIn + trimDuration;
                    editClip.setStandTimeTrimOut(EditUtil.toStandardTime(trimOutPos, bClipList));
                }

                {
                    editClip.setSpeedTimeTrimIn(clipSpeedTimeTrimIn + clipRelTrimIn);

                    editClip.setSpeedTimeTrimOut(trimOutPos);

                    editClip.setDuration(trimDuration);
                }

                editClip.setPlayRate(target.playRate);
                editClip.setAppendBClipId(target.id);
                editClip.setAppendBClipVideoPath(target.videoPath);

                editClip.checkTime("EditClipHelp");

                break;
            }

            clipStandTimeTrimIn += clipStandTimeDuration;
            clipSpeedTimeTrimIn += clipSpeedTimeDuration;
            i += 1;
        }
    }

}
