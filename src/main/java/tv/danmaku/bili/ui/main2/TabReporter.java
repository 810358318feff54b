/*
 * Sends one tab bar click event through InfoEyesManager, passing the clicked index as a string.
 */
package tv.danmaku.bili.ui.main2;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public final class TabReporter {

    public static void reportTabClick(int index) {
        String eventId = "000225";
        InfoEyesManager manager = InfoEyesManager.getInstance();
        manager.report(false, eventId, "tabbar_click", "click", String.valueOf(index));
    }
}
