package tv.danmaku.bili.router;

import android.content.Context;

import com.bilibili.lib.router.Router;

/** Opens a tag's page (bilibili://tag/:tagId/) for a tag's id and name. */
public final class TagRouter {

    private TagRouter() {
    }

    public static void openTag(Context context, long tagId, String name) {
        openTag(context, tagId, name, null);
    }

    /** spmid: the page the tag is opened from. */
    public static void openTag(Context context, long tagId, String name, String spmid) {
        Router.global().withContext(context)
                .withExtra("tagId", tagId)
                .withExtra("name", name)
                .withExtra("from_spmid", spmid)
                .open("bilibili://tag/:tagId/");
    }
}
