/*
 * Holds one ranked video entry as the rank endpoints return it, with uploader verification info
 * and a list of child entries that repeat most of the same fields. The follow state is derived
 * from attribute: isFollowed reads it, and toggleFollowed flips it and reports the new state.
 */
package tv.danmaku.bili.ui.rank.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class BiliRankV2 {
    public String cooperation;
    public OfficialVerifyBean official_verify;

    public String cover;

    public String title;

    public String name;

    public String face;

    public String rname;

    public String param;

    public String gotoX;

    @Nullable
    public String uri;

    public long mid;
    public int play;
    public int danmaku;
    public int duration;
    public int cid;
    public int rid;
    /**
     * Only the value 1 counts as followed; toggleFollowed expects 0 or 1, since 1 - attribute maps
     * 0 to 1 and 1 to 0 but would turn 2 into -1.
     */
    public int attribute;
    public int like;
    public int follower;
    public int favourite;
    public int pts;
    public int reply;
    public int pubdate;

    public List<ChildrenBean> children;

    public boolean showMore;

    @Keep
    public static class OfficialVerifyBean {
        public String desc;
        public int type;
    }

    @Keep
    public static class ChildrenBean {
        public int mid;

        public String face;

        public String name;

        public String cover;

        public String title;

        public int rid;

        public String rname;

        public String param;

        public String gotoX;

        @Nullable
        public String uri;

        public int duration;
        public int attribute;
        public int play;
        public int pts;
        public int reply;
        public int pubdate;
        public int follower;
        public int like;
        public int favourite;
        public int danmaku;
    }

    public boolean isFollowed() {
        return attribute == 1;
    }

    /**
     * Flips the local follow state without any request and returns the state after the flip; for
     * example, attribute 0 becomes 1 and the call returns true.
     */
    public boolean toggleFollowed() {
        attribute = 1 - attribute;
        return isFollowed();
    }
}
