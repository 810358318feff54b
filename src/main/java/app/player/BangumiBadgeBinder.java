/*
 * Picks visibility, text and background for a badge TextView from season, episode or movie data.
 * The brief and episode entry points turn a possibly null model into a status or type plus a badge
 * string, then hand them to a worker method. setBadgeForStatus and setRedBadge share the same
 * status test and differ only in background drawable. The status and episode methods return
 * whether the badge ended up visible, while setMovieBadge returns nothing. A null model is treated
 * as status or type 2 with an empty badge, and every entry point then hides the view.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovie;
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;

public class BangumiBadgeBinder {


    /**
     * A null brief becomes status 2 with an empty badge. That fails the status test in
     * setBadgeForStatus, so the view is set GONE and false is returned.
     */
    public static boolean setBadgeFromBrief(TextView badgeView, BangumiBrief brief) {
        int pubStatus = brief == null ? 2 : brief.seasonStatus;
        String badge = brief == null ? "" : brief.badge;

        return setBadgeForStatus(badgeView, pubStatus, badge);

    }


    /**
     * Shows the badge only when pubStatus is 6, 7, 8 or 9 and the badge text is non-empty. Every
     * other combination sets GONE, which also takes the view out of layout. Returns true only when
     * the badge is shown. Example: status 7 with text shows it, while status 7 with empty text, or
     * status 5 with text, hides it.
     */
    public static boolean setBadgeForStatus(TextView badgeView, int pubStatus, String badge) {
        boolean showBadge = false;
        if (pubStatus == 6 ||
                pubStatus == 7 ||
                pubStatus == 8 ||
                pubStatus == 9) {
            if (!TextUtils.isEmpty(badge)) {
                showBadge = true;
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(badge);
                badgeView.setBackgroundResource(R.drawable.shape_roundrect_bangumi_detail_cover_tips);

            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }

        return showBadge;
    }





    /**
     * Uses the same status and text rules as setBadgeForStatus, so keep both status lists in step
     * when changing one; only the background drawable differs.
     */
    public static boolean setRedBadge(TextView badgeView, int pubStatus, String badge) {
        boolean showBadge = false;
        if (pubStatus == 6 ||
                pubStatus == 7 ||
                pubStatus == 8 ||
                pubStatus == 9) {
            if (!TextUtils.isEmpty(badge)) {
                showBadge = true;
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(badge);
                badgeView.setBackgroundResource(R.drawable.shape_bangumi_badge_red_small);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }

        return showBadge;
    }

    /**
     * A null episode maps to type 2 and an empty badge. isNew is passed as false here, so an empty
     * badge leaves the view INVISIBLE and returns false instead of falling back to the NEW label.
     */
    public static boolean setBadgeFromEpisode(TextView badgeView, BangumiUniformEpisode episode) {
        String badge = episode == null ? "" : episode.badge;
        int type = episode == null ? 2 : episode.badgeType;
        return setEpisodeBadge(badgeView, badge, type, false);
    }

    public static void setMovieBadge(TextView badgeView, BangumiMovie movie) {
        int pubStatus = movie == null ? 2 : movie.movieStatus;
        String badge = movie == null ? "" : movie.badge;
        applyMovieStatusBadge(badgeView, pubStatus, badge);
    }

    /**
     * Empty text hides the badge whatever the status. With text, statuses 0, 1 and 3 show it (0 on
     * blue, 1 and 3 on yellow), while 2 and any other value hide it. Hiding uses INVISIBLE, not
     * GONE, so the view keeps its layout space.
     */
    private static void applyMovieStatusBadge(TextView badgeTV, int pubStatus, String badge) {
        if (!TextUtils.isEmpty(badge)) {
            if (pubStatus == 0) {
                badgeTV.setVisibility(View.VISIBLE);
                badgeTV.setText(badge);
                badgeTV.setBackgroundResource(R.drawable.bangumi_shape_roundrect_blue);
            } else if (pubStatus == 1) {
                badgeTV.setVisibility(View.VISIBLE);
                badgeTV.setText(badge);
                badgeTV.setBackgroundResource(R.drawable.bangumi_shape_roundrect_yellow);
            } else if (pubStatus == 2) {
                badgeTV.setVisibility(View.INVISIBLE);
            } else if (pubStatus == 3) {
                badgeTV.setVisibility(View.VISIBLE);
                badgeTV.setText(badge);
                badgeTV.setBackgroundResource(R.drawable.bangumi_shape_roundrect_yellow);
            } else {
                badgeTV.setVisibility(View.INVISIBLE);
            }
        } else {
            badgeTV.setVisibility(View.INVISIBLE);
        }
    }

    // the "NEW" badge is shown without reporting a badge as shown
    private static boolean setEpisodeBadge(TextView badgeView, String badge, int badgeType, boolean isNew) {
        boolean showBadge = false;
        // Starts hidden, so a call with no badge and no NEW flag leaves the view INVISIBLE even if
        // an earlier bind showed it.
        badgeView.setVisibility(View.INVISIBLE);
        Context context = badgeView.getContext();
        // Horizontal padding is reset to 4 dp on each side on every bind, and vertical padding to
        // zero.
        badgeView.setPadding(BangumiHelper.dpToPx(context, 4.0F), 0, BangumiHelper.dpToPx(context, 4.0F), 0);

        if (!TextUtils.isEmpty(badge)) {
            showBadge = true;
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(badge);
            // Type 1 picks blue, 2 picks yellow, and any other value, including negatives, picks
            // pink.
            if (badgeType == 1) {
                badgeView.setBackgroundResource(R.drawable.bangumi_shape_roundrect_blue2);
            } else if (badgeType == 2) {
                badgeView.setBackgroundResource(R.drawable.bangumi_shape_roundrect_yellow2);
            } else {
                badgeView.setBackgroundResource(R.drawable.bangumi_shape_roundrect_pink2);
            }
        } else if (isNew) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("NEW");
            badgeView.setBackgroundResource(R.drawable.bangumi_shape_roundrect_pink2);
        }

        return showBadge;
    }
}
