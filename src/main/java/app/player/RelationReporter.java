package app.player;

import android.content.Context;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * Reports of the follow button's group sheet, under the follow events' id "000225".
 */
public class RelationReporter {

    public static void reportFollow(Context context, long mid) {
        InfoEyesManager.getInstance().report(false, "000225", "follow_tag_change", String.valueOf(mid));
    }
}
