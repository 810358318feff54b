/*
 * Sends image-editor statistics through InfoEyesManager. Each report method builds a field array
 * of fixed length, URL-encodes every field with Uri.encode, and reports the array under its own
 * fixed code.
 */
package app.player;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class EditStatsReporter {

    public static void reportPicEditPage(String pic_path) {
        // Eight fields: the page name first and the picture path fourth, with the rest empty.
        String[] infoeyesReportParam = encodeParams(
                "pic_edit_page",
                "",
                "",
                pic_path,
                "",
                "",
                "",
                ""
        );
        InfoEyesManager.getInstance().report(false, "000346", infoeyesReportParam);
    }

    public static void reportPicEditAction(String page_id) {
        // Fourteen fields, with only the first one, the page id, filled in.
        String[] infoeyesReportParam = encodeParams(
                page_id,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );
        InfoEyesManager.getInstance().report(false, "000347", infoeyesReportParam);
    }

    /**
     * Encodes in place and returns the same array. An array passed directly, rather than as
     * separate arguments, is therefore changed for the caller.
     */
    public static String[] encodeParams(String... params) {
        for (int i = 0; i < params.length; i++) {
            params[i] = Uri.encode(params[i]);
        }
        return params;
    }
}
