/*
 * Binds a BiliRankV2 entry into a rank row laid out as cover, rank badge, title, uploader,
 * duration and points, and handles taps on it. bindData stores the bean as the tag of the video
 * layout, and onClick reads that tag for both the row tap and the more button. A row tap reports
 * the click and opens the entry's uri. The more button reports the click and, while the owner
 * fragment is alive, opens the inherited watch-later menu at a fixed anchor view.
 */
package tv.danmaku.bili.ui.rank.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.MainRouteLauncher;
import common.RankReporter;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.ui.rank.R2;
import tv.danmaku.bili.ui.rank.api.BiliRankV2;
import tv.danmaku.bili.ui.rank.RankListFragment2;
import com.bilibili.ad.adview.widget.FixedPopupAnchor;
import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout;

public class PgcRankHolder extends BaseRankHolder {

    private ImageView cover;
    private ForegroundRelativeLayout videoLayout;
    private TextView durationText;
    private TextView rankNumText;
    private TextView titleText;
    private TintTextView upText;
    private TextView ptsText;
    private FrameLayout moreContainer;
    private FixedPopupAnchor morePopupAnchor;


    /**
     * Both clickable views send their taps to this holder's onClick, which tells them apart by
     * view id.
     */
    public PgcRankHolder(View itemView, String reportFrom, int reportType) {
        super(itemView, reportFrom, reportType);
        bindViews(itemView);
        videoLayout.setOnClickListener(this);
        moreContainer.setOnClickListener(this);
    }

    /**
     * The row is inflated with parent for layout parameters but not attached, because the
     * RecyclerView attaches it itself.
     */
    public static PgcRankHolder create(ViewGroup parent, String reportFrom, int reportType) {
        return new PgcRankHolder(LayoutInflater.from(parent.getContext()).inflate(R2.layout.bili_app_layout_list_item_rank_pgc, parent, false), reportFrom, reportType);
    }

    private void bindViews(View itemView) {
        cover = (ImageView) itemView.findViewById(R2.id.cover);
        videoLayout = (ForegroundRelativeLayout) itemView.findViewById(R2.id.video_layout);
        durationText = (TextView) itemView.findViewById(R2.id.tv_duration);
        rankNumText = (TextView) itemView.findViewById(R2.id.tv_rank_num);
        titleText = (TextView) itemView.findViewById(R2.id.title);
        upText = (TintTextView) itemView.findViewById(R2.id.up);
        ptsText = (TextView) itemView.findViewById(R2.id.rank_pts_txt);
        moreContainer = (FrameLayout) itemView.findViewById(R2.id.btn_more);
        morePopupAnchor = (FixedPopupAnchor) itemView.findViewById(R2.id.anchor_more);
    }

    /**
     * A null bean returns early and leaves the views, the tag and ownerRef as an earlier bind left
     * them.
     */
    @Override
    public void bindData(BiliRankV2 bean, int pos, WeakReference<RankListFragment2> ownerRef) {
        if (bean == null) {
            return;
        }
        this.ownerRef = ownerRef;
        ImageLoader.getInstance().loadImage(bean.cover, cover);
        setRankNumber(pos);
        titleText.setText(bean.title);
        upText.setText(bean.name);
        // bean.duration is in seconds, and formatDuration expects milliseconds, hence the 1000L
        // factor; 90 becomes "01:30". The long literal makes the multiplication happen in long.
        durationText.setText(formatDuration(bean.duration * 1000L));
        // The points line is shown only for a positive score; INVISIBLE hides it but keeps its
        // space, so the row layout does not shift.
        if (bean.pts > 0) {
            ptsText.setVisibility(View.VISIBLE);
            ptsText.setText(ptsText.getResources().getString(R2.string.rank_video_pts_fmt, bean.pts));
        } else {
            ptsText.setVisibility(View.INVISIBLE);
        }
        // The tag lets onClick find the entry currently bound to this recycled holder.
        videoLayout.setTag(bean);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = v.getContext();
        if (id == R2.id.video_layout) {
            Object tag = v.getTag();
            if (tag instanceof BiliRankV2) {
                BiliRankV2 bean = (BiliRankV2) tag;
                // Adapter positions start at 0, so the reported rank is 1-based; position 0 is
                // reported as "1".
                RankReporter.reportItemClick(reportFrom, bean.param, String.valueOf(getAdapterPosition() + 1));
                MainRouteLauncher.openUri(context, bean.uri);
            }
        } else if (id == R2.id.btn_more) {
            // The more button has no tag of its own, so it reads the bean from the video layout;
            // before the first bind, nothing happens.
            Object tag = videoLayout.getTag();
            if (tag instanceof BiliRankV2) {
                RankReporter.reportMoreClick(reportFrom, "1");
                if (isOwnerAlive()) {
                    showMenu(morePopupAnchor, ((BiliRankV2) tag).param);
                }
            }
        }
    }

    /**
     * position is shown as passed in: 1 to 3 get dedicated badge drawables with no text, and any
     * other value gets the generic badge with the number written on it.
     */
    private void setRankNumber(int position) {
        // The text is cleared first because holders are reused: a row that earlier showed, say,
        // "7" would otherwise keep that number over a top-three badge.
        rankNumText.setText("");
        switch (position) {
            case 1:
                rankNumText.setBackgroundResource(R2.drawable.ic_rank_number_1);
                break;
            case 2:
                rankNumText.setBackgroundResource(R2.drawable.ic_rank_number_2);
                break;
            case 3:
                rankNumText.setBackgroundResource(R2.drawable.ic_rank_number_3);
                break;
            default:
                rankNumText.setBackgroundResource(R2.drawable.ic_rank_number_x);
                rankNumText.setText("" + position);
                break;
        }
    }

}
