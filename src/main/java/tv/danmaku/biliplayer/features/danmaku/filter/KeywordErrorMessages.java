/*
 * Maps an add-keyword error code to a message: code 36003 gets a localized not-enough-space
 * string, and any other code returns the given fallback text unchanged.
 */
package tv.danmaku.biliplayer.features.danmaku.filter;

import android.content.Context;

import app.player.AppResources14;

public class KeywordErrorMessages {

    public static String getAddKeywordErrorMessage(Context context, int errorCode, String s) {
        String message = s;
        switch (errorCode) {
            case 36003: message = context.getString(AppResources14.string.Player_danmaku_keyword_add_failed_no_enough_space);  break;
        }
        return message;
    }

}
