package tv.danmaku.bili.update;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Reports the update dialogs: which dialog ("1" the update prompt, "2" the install prompt), what
 * started it ("1" the user, "2" a background check) and, for a click or a close, the button ("1"
 * cancel, "2" confirm).
 */
public final class UpdateDialogReporter {
    private UpdateDialogReporter() {
    }

    public static void reportShow(String dialog, String source) {
        InfoEyesManager.reportDeprecatedStatic("update_dialog_show", dialog, source);
    }

    public static void reportClick(String dialog, String source, String button) {
        InfoEyesManager.reportDeprecatedStatic("update_dialog_click", dialog, source, button);
    }

    public static void reportClose(String dialog, String source, String button) {
        InfoEyesManager.reportDeprecatedStatic("update_dialog_close", dialog, source, button);
    }
}
