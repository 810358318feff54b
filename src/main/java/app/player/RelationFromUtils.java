/*
 * Chooses the relation-from value, in this order: the edit info's schema value if non-empty, then
 * the view data's value if non-empty, otherwise null.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;

public class RelationFromUtils {

    public static String getRelationFrom2(@Nullable EditVideoInfo evi,
            @Nullable ManuscriptEditFragment.ViewData viewData) {
        // Both arguments may be null. The result is then null as well.
        String from = null;
        if (evi != null &&
                evi.getSchemaInfo() != null &&
                !TextUtils.isEmpty(evi.getSchemaInfo().getRelationFrom())) {
            from = evi.getSchemaInfo().getRelationFrom();
        } else if (viewData != null) {
            if (!TextUtils.isEmpty(viewData.relationFrom)) {
                from = viewData.relationFrom;
            }
        }
        return from;
    }

}
