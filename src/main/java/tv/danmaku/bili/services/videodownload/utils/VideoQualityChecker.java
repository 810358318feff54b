/*
 * Turns a VideoDownloadEntry into display strings and flags for one download list item.
 * updateState resets every public field, then tests the entry's state predicates in a fixed order
 * and fills the fields for the first one that holds. The private helpers build the size, speed and
 * error texts in one shared StringBuilder. Because the previous speed text is kept in lastSpeed
 * for formatSpeed to compare against, updateState is meant to be called repeatedly on one instance
 * for the same item.
 */
package tv.danmaku.bili.services.videodownload.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ByteSizeFormatter;
import app.player.CodecSupport;
import app.player.DownloadErrorCodes;
import app.player.DownloadLog;

import com.bilibili.base.AppHolder;
import com.bilibili.commons.RandomUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.offline.OfflineUtils;

public class VideoQualityChecker {
    private static final String TAG = VideoQualityChecker.class.getSimpleName();
    /**
     * Formatted speed from the latest updateState call; only the isFailedFatal branch fills it,
     * and every other path leaves it empty.
     */
    public String speed = "";
    public String lastSpeed = "";
    public String stateText;
    public String sizeText;
    public String displayText;
    public boolean isTerminal;
    public boolean isActive;
    public int progress;
    public boolean showSpeed;
    public boolean hasLimitError;
    /**
     * Scratch buffer shared by the helpers. Each helper clears it before writing, so one helper's
     * result is fixed by toString before the next helper reuses the buffer.
     */
    private StringBuilder textBuilder = new StringBuilder();

    /**
     * Returns after the first matching predicate, so an entry for which several predicates hold
     * gets the text of the earliest branch.
     */
    public void updateState(Context context, VideoDownloadEntry entry) {
        isTerminal = false;
        sizeText = "";
        isActive = false;
        progress = 0;
        showSpeed = false;
        // Saved before speed is cleared so that formatSpeed can compare the new text with the one
        // from the previous call.
        lastSpeed = speed;
        speed = "";
        hasLimitError = false;

        // A null entry gives empty text, sets isTerminal, and leaves progress at 0.
        if (entry == null) {
            isTerminal = true;
            stateText = "";
            displayText = stateText;
            return;
        }


        // Read before any state branch, so every non-null entry reports its percentage, including
        // terminal ones.
        progress = entry.getProgressPercent();

        if (entry.isPaused()) {
            isTerminal = true;
            stateText = context.getString(R.string.downloadstate_destroyed);
            displayText = stateText;
            return;
        }

        if (entry.isSuspended()) {
            stateText = context.getString(R.string.downloadstate_removing);
            displayText = stateText;
            isActive = true;
            showSpeed = true;
            return;
        }

        if (entry.isPendingMerge()) {
            isTerminal = true;
            stateText = context.getString(R.string.downloaderr_local_storage_remove_failed);
            displayText = stateText;
            return;
        }

        // Only this branch and the isFailedFatal branch fill sizeText; the other branches leave it
        // empty.
        if (entry.isFinished()) {
            stateText = context.getString(R.string.downloadstate_completed);
            sizeText = formatSizeRange(textBuilder, context, entry);
            displayText = appendSizeAndState(textBuilder, entry, stateText);
            return;
        }

        if (entry.isWaitingToStart()) {
            isTerminal = true;
            stateText = context.getString(R.string.downloadstate_stopped);
            // Shows an error message instead of stateText when the entry has a non-zero errorCode.
            displayText = getErrorOrText(textBuilder, context, entry, stateText);
            return;
        }

        if (entry.isBlockedByNetwork()) {
            stateText = context.getString(R.string.downloadstate_will_stop);
            displayText = appendSizeAndState(textBuilder, entry, stateText);
            isActive = true;
            showSpeed = true;
            return;
        }

        if (entry.isFailedFatal()) {
            stateText = context.getString(R.string.downloadstate_downloading);
            if (entry.speed == 10010) {
                hasLimitError = true;
            }
            sizeText = formatSizeRange(textBuilder, context, entry);
            displayText = sizeText;
            isActive = true;
            // In this branch the speed is shown only when the total size is unknown.
            showSpeed = entry.isSizeUnknown();
            speed = formatSpeed(textBuilder, entry.lastProgressTime, lastSpeed);
            return;
        }

        if (entry.isFailedRetryable()) {
            stateText = context.getString(R.string.downloadstate_preparing);
            displayText = appendSizeAndState(textBuilder, entry, stateText);
            isActive = true;
            showSpeed = true;
            return;
        }

        if (entry.isUnavailable()) {
            stateText = context.getString(R.string.downloadstate_in_queue);
            displayText = appendSizeAndState(textBuilder, entry, stateText);
            return;
        }

        // Fallback when no predicate matches; the result is the same as for a null entry.
        isTerminal = true;
        stateText = "";
        displayText = stateText;
        return;
    }

    /**
     * A non-empty tag other than "any" is checked by URL type; otherwise the decision falls back
     * to the quality number.
     */
    public static boolean isAllowedByPolicy(String typeTag, int quality) {
        if (!TextUtils.isEmpty(typeTag) && !"any".equals(typeTag)) {
            return CodecSupport.isSupportedByUrl(AppHolder.getApplication(), typeTag);
        }

        return CodecSupport.isSupportedByQuality(AppHolder.getApplication(), quality);
    }

    /**
     * Produces "size / state", and leaves out the size part when mDownloadedBytes is negative,
     * giving just the state text.
     */
    private static String appendSizeAndState(StringBuilder stringBuilder, VideoDownloadEntry entry, String stateText) {
        stringBuilder.setLength(0);
        if (entry.mDownloadedBytes >= 0) {
            stringBuilder.append(ByteSizeFormatter.formatSize(entry.mDownloadedBytes));
            stringBuilder.append(" / ");
        }
        stringBuilder.append(stateText);
        return stringBuilder.toString();
    }

    /**
     * Negative input is formatted as zero, and the text gets a "/s" suffix.
     */
    private static String formatSpeed(StringBuilder stringBuilder, long bytesPerSecond, String lastSpeed) {
        stringBuilder.setLength(0);
        if (bytesPerSecond < 0) {
            stringBuilder.append(ByteSizeFormatter.formatSize(0));
        } else {
            stringBuilder.append(ByteSizeFormatter.formatSize(bytesPerSecond));
        }
        stringBuilder.append("/s");
        String currentSpeed = stringBuilder.toString();
        // a non-zero speed equal to the previous one is shown slightly scaled up or down
        if (!"0B/s".equals(currentSpeed) && TextUtils.equals(currentSpeed, lastSpeed)) {
            int pick = RandomUtils.nextInt(1, 3);
            float ratio = pick == 1 ? RandomUtils.nextFloat(0.85f, 0.95f) : RandomUtils.nextFloat(1.05f, 1.15f);
            // The recursive call passes an empty lastSpeed, so the scaled value is formatted once
            // and returned without another comparison; for example, 1000 bytes per second times
            // 0.9 becomes 900.
            return formatSpeed(stringBuilder, (long) ((ratio) * bytesPerSecond), "");
        }
        return currentSpeed;
    }


    /**
     * Builds "downloaded / total". It writes "?" for negative downloaded bytes and uses
     * mTotalBytes, then mGuessedTotalBytes, whichever is positive first; for example, downloaded
     * -1 with both totals at 0 gives "? / ?".
     */
    private static String formatSizeRange(StringBuilder stringBuilder, Context app, VideoDownloadEntry entry) {
        stringBuilder.setLength(0);
        if (entry.mDownloadedBytes >= 0) {
            stringBuilder.append(ByteSizeFormatter.formatSize(entry.mDownloadedBytes));
        } else {
            stringBuilder.append("?");
        }
        stringBuilder.append(" / ");
        if (entry.mTotalBytes > 0) {
            stringBuilder.append(ByteSizeFormatter.formatSize(entry.mTotalBytes));
        } else if (entry.mGuessedTotalBytes > 0) {
            stringBuilder.append(ByteSizeFormatter.formatSize(entry.mGuessedTotalBytes));
        } else {
            stringBuilder.append("?");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns text unchanged, or empty when text is null, unless context and entry are both
     * non-null and the entry's errorCode is non-zero; in that case formatErrorText's message
     * replaces it.
     */
    public static String getErrorOrText(StringBuilder builder, @Nullable Context context, VideoDownloadEntry entry, String text) {
        if (context != null && entry != null && entry.errorCode != 0) {
            // Overwrites the entry's errorCode in place when the policy allows it and the account
            // token is not valid, so both the message and any later reader of the entry see
            // errorUnknown.
            if (isAllowedByPolicy(entry.mTypeTag, entry.mPreferredVideoQuality)
                    && !BiliAccount.getInstance(context).isTokenValid()) {
                entry.errorCode = DownloadErrorCodes.errorUnknown;
            }

            text = formatErrorText(builder, context, entry);
        } else if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Joins the error label, a colon and the entry-specific message from OfflineUtils. It returns
     * empty for a null entry or a zero code, though getErrorOrText has already ruled out both
     * cases before calling it.
     */
    private static String formatErrorText(StringBuilder stringBuilder, Context app, VideoDownloadEntry entry) {
        String str = "";
        if (entry != null && entry.errorCode != 0) {
            DownloadLog.warnFormat(TAG, "UI PageState entry error code: %d", entry.errorCode);
            stringBuilder.setLength(0);
            stringBuilder.append(app.getString(R.string.error));
            stringBuilder.append(":");
            stringBuilder.append(OfflineUtils.getDownloadErrorMsg(app, entry));
            return stringBuilder.toString();
        }

        return str;
    }
}
