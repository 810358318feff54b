/*
 * Sends page and play analytics events and picks the event type by argument count. One or three
 * strings build a ClipPageEvent, and six build a ClipPlayEvent. Every event goes through
 * reportEvent.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class ClipEventReporter {
    /**
     * Passed as the first argument of every report call; nothing in this class changes it from
     * false.
     */
    private static boolean enabled = false;

    private static void reportEvent(ClipEvent event) {
        InfoEyesManager.getInstance().report(enabled, event.getEventId(), event.getParams());
    }

    public static void report(String pageId) {
        // Position and extra default to "".
        report(pageId, "", "");
    }

    public static void report(String pageId, String position, String extra) {
        ClipPageEvent event =
                new ClipPageEvent.PageEventBuilder()
                        .setPageId(pageId)
                        .setPosition(position)
                        .setExtra(extra)
                        .build();

        reportEvent(event);
    }

    /**
     * The arguments map one to one, in order, onto the play event's six parameters.
     */
    public static void report(String pageId, String module, String position, String extra, String extraTwo, String extraThree) {
        ClipPlayEvent event =
                new ClipPlayEvent.PlayEventBuilder()
                        .setPageId(pageId)
                        .setModule(module)
                        .setPosition(position)
                        .setExtra(extra)
                        .setExtraTwo(extraTwo)
                        .setExtraThree(extraThree)
                        .build();
        reportEvent(event);
    }
}
