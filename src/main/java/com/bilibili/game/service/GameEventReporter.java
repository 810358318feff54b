/*
 * Builds analytics events as flat arrays of alternating key and value strings and passes them to
 * InfoEyesManager's reportDeprecated; free-text values go through encodeOrEmpty, and numbers
 * become strings by concatenation.
 */
package com.bilibili.game.service;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class GameEventReporter {

    /**
     * The showstate argument is sent under the key showid.
     */
    public static void reportGameDetailClick(int optype, String gameId, int clickId, String showstate, int index, String clickUrl, String source) {
        InfoEyesManager.getInstance().reportDeprecated(false, "app_mygame_detail", new String[]{
                "optype", "" + optype,
                "gameid", encodeOrEmpty(gameId),
                "clickid", "" + clickId,
                "showid", encodeOrEmpty(showstate),
                "click_index", "" + index,
                "click_url", encodeOrEmpty(clickUrl),
                "source", encodeOrEmpty(source)
        });
    }

    /**
     * errmsg, reportUrl and errorLength are encoded too, so comma-joined report strings arrive
     * with their commas percent-encoded.
     */
    public static void reportGameDownload(int optype, int result, String url, String name, String errmsg, int errcode, int errtype, String reportUrl, String errorLength) {
        InfoEyesManager.getInstance().reportDeprecated(false, "app_game_download", new String[]{
                "optype", "" + optype,
                "result", "" + result,
                "url", encodeOrEmpty(url),
                "name", encodeOrEmpty(name),
                "errmsg", encodeOrEmpty(errmsg),
                "errcode", "" + errcode,
                "errtype", "" + errtype,
                "reportUrl", encodeOrEmpty(reportUrl),
                "errorLength", encodeOrEmpty(errorLength)
        });
    }

    /**
     * Unlike the detail event, showstate keeps its own key here, and roomId is sent as a plain
     * number.
     */
    public static void reportMyGameClick(int optype, int clickId, String showstate, int index, int roomId, String clickUrl, String source) {
        InfoEyesManager.getInstance().reportDeprecated(false, "app_mygame", new String[]{
                "optype", "" + optype,
                "clickid", "" + clickId,
                "showstate", encodeOrEmpty(showstate),
                "index", "" + index,
                "roomid", "" + roomId,
                "click_url", encodeOrEmpty(clickUrl),
                "source", encodeOrEmpty(source)
        });
    }

    /**
     * Null becomes an empty string, so the array never holds null; any other value is
     * percent-encoded by Uri.encode, so a b becomes a%20b.
     */
    public static String encodeOrEmpty(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
