/*
 * Static helpers that send free-data statistics to InfoEyesManager, each under a fixed event id.
 * Numeric arguments are turned into strings with String.valueOf before they are sent, and the
 * other arguments are passed in their given positions.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * 免流数据统计上报
 */
public class FreeDataStats {
    public static void reportStatusCode(int choice) {
        InfoEyesManager.getInstance().report(false, "000127", String.valueOf(choice));
    }

    public static void reportStatusWithTarget(int duration, String type, String action, String extra) {
        InfoEyesManager.getInstance().report(false, "000126", String.valueOf(duration), type, action, extra);
    }

    /**
     * Uses the same event id as reportStatusWithTarget, with an empty string in the duration
     * position, so both share one field layout.
     */
    public static void reportFlowDetail(String type, String action, String extra) {
        InfoEyesManager.getInstance().report(false, "000126", "", type, action, extra);
    }

    public static void reportFlowStart(String tag) {
        InfoEyesManager.getInstance().report(false, "000125", tag);
    }

    /**
     * This method and the two below pass true as the first report argument, where the methods
     * above pass false.
     */
    public static void reportFlowResult(String tag, int result, int caller, String extra, String detail,
                                        String detail2) {
        InfoEyesManager.getInstance().report(true, "000124", tag, String.valueOf(result), String.valueOf(caller), extra,
                detail, detail2);
    }

    public static void reportUnicomEvent(int page, int cur_page, int clickPos, int clickArea, String desc,
                                         String extra) {
        // The four ints go first as strings, in parameter order, followed by desc and extra.
        InfoEyesManager.getInstance().report(true, "001538", String.valueOf(page), String.valueOf(cur_page),
                String.valueOf(clickPos), String.valueOf(clickArea), desc, extra);
    }

    /**
     * 联通套餐购买点击
     */
    public static void reportUnicomPurchase(String productName, String mobile, String extra) {
        // The fixed fields "unicom_package_purchase" and "click" come before the product name, the
        // mobile value and extra.
        InfoEyesManager.getInstance().report(true, "000225", "unicom_package_purchase", "click", productName, mobile, extra);
    }
}
