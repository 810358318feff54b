/*
 * Sends one "app_page_view" event whose parameters alternate keys and values: page version, page
 * id and load time in milliseconds, each as a decimal string.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class PageViewReporter {

    public static void reportPageView(int ver, int id, int ms) {
        InfoEyesManager.getInstance().reportDeprecated(false, "app_page_view", new String[]{"pagever", String.valueOf(ver), "pageid", String.valueOf(id), "pageload", String.valueOf(ms)});
    }

}
