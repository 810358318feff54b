package tv.danmaku.bili.ui.offline;

import app.player.EventReporter2;

/**
 * Click events of the offline (download) pages, sent as the app's click reports under the page's
 * "main.my-cache" id.
 */
final class OfflineTracker {

    private OfflineTracker() {
    }

    static void reportSearchClick() {
        click("search");
    }

    static void reportSettingsClick() {
        click("setting");
    }

    static void reportEditClick() {
        click("edit");
    }

    static void reportSelectAll() {
        click("select-all");
    }

    static void reportDeleteClick() {
        click("delete");
    }

    static void reportDownloadClick() {
        click("download");
    }

    static void reportDetailClick() {
        click("detail");
    }

    static void reportSingleVideoOpen() {
        click("video");
    }

    static void reportPageListOpen() {
        click("page-list");
    }

    static void reportDownloadingClick() {
        click("downloading");
    }

    static void reportAudioClick() {
        click("audio");
    }

    private static void click(String name) {
        EventReporter2.reportClick(false, "main.my-cache." + name + ".0.click");
    }
}
