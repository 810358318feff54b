/*
 * Shows a short toast telling the user they cannot comment for a given number of hours. Any
 * earlier toast is cancelled first. The message joins two localized strings, with only the second
 * one colored, and the toast's text view is restyled when it is present before ToastHelper shows
 * it.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.player.AppResources6;
import app.player.ToastHelper;

public class CommentForbidToast {

    public static void showForbidToast(Context context, int hours) {
        ToastHelper.cancel();
        String part1 = context.getString(AppResources6.StringIds.biligame_toast_comment_forbid_part1);
        String part2 = context.getString(AppResources6.StringIds.biligame_toast_comment_forbid_part2, hours);
        SpannableStringBuilder message = new SpannableStringBuilder(part1);
        // pos marks where part2 starts, so only part2 gets the color; EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge uncolored.
        int pos = message.length();
        message.append(part2);
        message.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(context, AppResources6.ColorRes2.biligame_pink_FF47)), pos, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            // getView may return null, so the styling is optional. Any failure while building or
            // showing the toast is swallowed, and then no toast appears.
            if (toast.getView() != null) {
                TextView text = toast.getView().findViewById(android.R.id.message);
                if (text != null) {
                    text.setTextSize(12);
                    text.setGravity(Gravity.CENTER);
                    text.setLineSpacing(0, 1.2f);
                }
            }
            ToastHelper.showCompat(toast);
        } catch (Throwable e) {
        }
    }

}
