/*
 * Reporting wrappers over InfoEyesManager.report. Each passes false first, a fixed event id, the
 * first extra as the third argument and "im" as the fourth, filling the remaining slots from the
 * other extras or empty strings. reportClick, reportShow/reportEvent and reportEventLegacy use
 * three different ids, and the legacy id takes a shorter argument list. reportMap instead passes a
 * caller-chosen event id and map to EventReporter2.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.Map;

public class InfoEyesLogger {

    public static void reportClick(String ext) {
        InfoEyesManager.getInstance().report(false, "000279", ext, "im", "", "", "", "");
    }

    public static void reportShow(String ext) {
        InfoEyesManager.getInstance().report(false, "000280",ext,"im","","","","", "");
    }

    public static void reportEvent(String ext1,String ext2){
        InfoEyesManager.getInstance().report(false, "000280",ext1,"im",ext2,"","","", "");
    }

    public static void reportEvent(String ext1,String ext2,String ext3){
        InfoEyesManager.getInstance().report(false, "000280",ext1,"im",ext2,ext3,"","", "");
    }

    public static void reportEvent(String ext1,String ext2,String ext3,String ext4){
        InfoEyesManager.getInstance().report(false, "000280",ext1,"im",ext2,ext3,ext4,"", "");
    }

    public static void reportEventLegacy(String ext1,String ext2,String ext3,String ext4) {
        InfoEyesManager.getInstance().report(false, "000225",ext1,"im",ext2,ext3,ext4);
    }

    public static void reportMap(String eventId, Map<String, String> map) {
        EventReporter2.report(false, eventId, map);
    }

}
