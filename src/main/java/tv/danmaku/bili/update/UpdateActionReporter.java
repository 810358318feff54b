package tv.danmaku.bili.update;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Reports the update steps: a manual update ("1" its dialog shown, "2" accepted) and an automatic
 * one ("1" its silent download started).
 */
public final class UpdateActionReporter {
    private UpdateActionReporter() {
    }

    public static void reportManual(String step) {
        InfoEyesManager.reportDeprecatedStatic("update_manual", step);
    }

    public static void reportAuto(String step) {
        InfoEyesManager.reportDeprecatedStatic("update_auto", step);
    }
}
