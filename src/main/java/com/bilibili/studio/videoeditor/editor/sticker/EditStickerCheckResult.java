/*
 * Mutable holder for a sticker check outcome: a result code and a measured stand duration,
 * rewritten by either update overload, which returns this for chaining. Three small codes say
 * whether adding, modifying or both are allowed; the larger codes report other states or failures,
 * and the static can* helpers test a code without an instance.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.support.annotation.Keep;

@Keep
public class EditStickerCheckResult {
    private static final int RESULT_CAN_APPLY = 0b111;

    public static final int RESULT_ADD = 0b001;
    public static final int RESULT_MODIFY = 0b010;
    public static final int RESULT_ADD_AND_MODIFY = 0b100;

    public static final int RESULT_INVALID = 0x64;
    public static final int RESULT_DURATION_TO_END_FAILED = 0x65;
    public static final int RESULT_DURATION_TO_NEXT_FAILED = 0x66;
    public static final int RESULT_OK = 0xc8;
    public static final int RESULT_VIDEO_PLAYING = 0x1f4;
    public static final int RESULT_MAX_ADD_RESTRICT = 0x258;
    public static final int RESULT_APPLICABLE = 0x12d;
    public static final int RESULT_FX_STICKER_ADD_FAILED = 0x191;
    public static final int RESULT_FX_STICKER_REPLACE_FAILED = 0x192;
    public static final int RESULT_FX_STICKER_ITEM_NULL = 0x194;
    public static final int RESULT_FX_STICKER_CLIP_NULL = 0x195;

    public static final long INVALID_DURATION = -1;

    /**
     * A fresh object reports RESULT_INVALID and a duration of -1 until updated.
     */
    private int mResultCode = RESULT_INVALID;
    private long mMeasureStandDuration = INVALID_DURATION;


    /**
     * Compares against the three codes exactly instead of testing bits, so a combined value such
     * as 0b011 returns false, as does every larger code.
     */
    public static boolean canApplySticker(int resultCode) {
        return resultCode == RESULT_ADD || resultCode == RESULT_MODIFY || resultCode == RESULT_ADD_AND_MODIFY ? true : false;
    }

    public static boolean canAddSticker(int resultCode) {
        return resultCode == RESULT_ADD || resultCode == RESULT_ADD_AND_MODIFY;
    }

    public static boolean canModifySticker(int resultCode) {
        return resultCode == RESULT_MODIFY || resultCode == RESULT_ADD_AND_MODIFY;
    }

    /**
     * Also resets the duration to INVALID_DURATION so a value from an earlier check does not
     * survive.
     */
    public EditStickerCheckResult update(int resultCode) {
        mResultCode = resultCode;
        mMeasureStandDuration = INVALID_DURATION;
        return this;
    }

    public EditStickerCheckResult update(int resultCode, long measureStandDuration) {
        mResultCode = resultCode;
        mMeasureStandDuration = measureStandDuration;
        return this;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public long getMeasureStandDuration() {
        return mMeasureStandDuration;
    }
}
