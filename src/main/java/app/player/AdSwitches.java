/*
 * Reads ad feature switches and settings from the RemoteConfig singleton, each with a hard-coded
 * default used when the key has no value. Boolean flags use getBoolean directly, while
 * integer-backed flags go through readInt and count as enabled only when the value is exactly 1,
 * so 0, 2 or -1 all mean off.
 */
package app.player;

public class AdSwitches {

    public static boolean isExtraEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_extra", true);
    }

    public static boolean isOpenThirdEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_open_third", true);
    }

    public static boolean isDownloadThirdEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_download_third", true);
    }

    public static boolean isNaAutoInstallEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_na_auto_install", true);
    }

    public static boolean isWebAutoInstallEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_web_auto_install", true);
    }

    public static boolean isFakeInstallEnabled() {
        return RemoteConfig.getInstance().getBoolean("cm_fake_install", true);
    }

    public static boolean isReportWhyEnabled() {
        return readInt("cm_report_why", 1) == 1;
    }

    public static boolean isReportComplaintEnabled() {
        return readInt("cm_report_complaint", 1) == 1;
    }

    public static boolean isDownloadPanelEnabled() {
        return readInt("cm_download_panel", 1) == 1;
    }

    public static String getDownloadTextButtonColor() {
        // The default is in #RRGGBBAA order, the order FeedItemValidator.parseColorOrDefault reads
        // it in, so the trailing FF is the alpha.
        return RemoteConfig.getInstance().getString("cm_download_text_button_color", "#505050FF");
    }

    public static int getWebLoadingOffset() {
        return readInt("cm_web_loading_offset", 1000);
    }

    public static boolean isFreeDataAutoPlayEnabled() {
        // Unlike the other boolean switches, this one defaults to off when the key is absent.
        return RemoteConfig.getInstance().getBoolean("cm_free_data_auto_play_toggle", false);
    }

    /**
     * If getInt throws NumberFormatException for a value that is not an integer, the default is
     * returned instead. For example, "abc" under cm_report_why yields 1 (enabled), and under
     * cm_web_loading_offset yields 1000.
     */
    private static int readInt(String key, int defaultValue) {
        try {
            return RemoteConfig.getInstance().getInt(key, defaultValue);
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }
}
