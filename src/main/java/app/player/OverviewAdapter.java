/*
 * Renders a data overview card as at most one row in a larger list, built from an
 * UpperCenterIndexBean. getCount5 decides whether the card appears at all, using the creator
 * flags, the presence of stats and OverviewHolder's static emptiness checks. OverviewHolder either
 * shows an empty message or fills six stat tiles. Each tile has a total and a change bubble
 * computed as current minus last value. Taps on the tiles and on the data center entry report a
 * section number and then open a web page, a studio screen or a comment screen. The interactTest
 * value from the last bound bean chooses the destination for comments and danmaku.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.activity.CommentListActivityV2;
import com.bilibili.upper.api.bean.ArticleStat;
import com.bilibili.upper.api.bean.MainStat;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;
import com.bilibili.upper.widget.BubbleTextView;
import com.bilibili.upper.widget.FormatTextView;

public class OverviewAdapter extends RenderableSection {
    private final int viewType;
    private final UpperCenterAdapter listener;

    /**
     * Assigned from outside and returned as the card's item; a null value hides the card.
     */
    public UpperCenterIndexBean data;

    public OverviewAdapter(int viewType, UpperCenterAdapter listener) {
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public int getCount5() {
        // The card needs a creator with articles or archives and at least one of the two stat
        // objects. It then shows when those stats hold any value, or when the task list is absent
        // or empty. For example, all-zero counts with two tasks give 0 rows, while the same zero
        // stats with no tasks give 1 row showing the empty text.
        boolean show = data != null
                && data.up != null && (data.up.article || data.up.archive)
                && (data.stat != null || data.articleStat != null)
                && (!OverviewHolder.isEmpty(data.stat, data.articleStat)
                || data.tasks == null || data.tasks.tasks == null
                || data.tasks.tasks.size() <= 0);

        return show ? 1 : 0;
    }

    @Override
    public Object getItem2(int position) {
        // The single row always receives the whole bean, whatever the position.
        return data;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return new OverviewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds9.Layout2.bili_app_list_item_upper_center_data_overview_and_chart, parent, false));
        }
        return null;
    }

    public static OverviewAdapter create(int viewType, UpperCenterAdapter listener) {
        return new OverviewAdapter(viewType, listener);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * The six tiles are found by id. Each tile's name, total and increment views are then looked
     * up inside that tile using shared child ids.
     */
    public static class OverviewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

        final TintLinearLayout dataCenterEntry;
        final RelativeLayout fansLayout;
        final RelativeLayout playLayout;
        final RelativeLayout readLayout;
        final RelativeLayout commentLayout;
        final RelativeLayout danmuLayout;
        final RelativeLayout recommendLayout;

        final TintTextView fansName;
        final TintTextView playName;
        final TintTextView readName;
        final TintTextView commentName;
        final TintTextView danmuName;
        final TintTextView recommendName;
        final ImageView readIcon;
        final ImageView recommendIcon;

        final FormatTextView fansTotal;
        final FormatTextView playTotal;
        final FormatTextView readTotal;
        final FormatTextView commentTotal;
        final FormatTextView danmuTotal;
        final FormatTextView recommendTotal;


        final BubbleTextView fansIncrement;
        final BubbleTextView playIncrement;
        final BubbleTextView readIncrement;
        final BubbleTextView commentIncrement;
        final BubbleTextView danmuIncrement;
        final BubbleTextView recommendIncrement;
        final TextView readClose;

        final TextView emptyText;
        final LinearLayout contentLayout;
        /**
         * Copied from the bean on every bind and read by onClick to choose the comment and danmaku
         * destinations.
         */
        private boolean interactEnabled;

        public OverviewHolder(View itemView) {
            super(itemView);

            dataCenterEntry = itemView.findViewById(ResourceIds9.Id.ll_manage_label);
            fansLayout = itemView.findViewById(ResourceIds9.Id.lv_fans);
            playLayout = itemView.findViewById(ResourceIds9.Id.lv_play);
            readLayout = itemView.findViewById(ResourceIds9.Id.lv_read);
            commentLayout = itemView.findViewById(ResourceIds9.Id.lv_comment);
            danmuLayout = itemView.findViewById(ResourceIds9.Id.lv_danmu);
            recommendLayout = itemView.findViewById(ResourceIds9.Id.lv_recommend);

            fansName = fansLayout.findViewById(ResourceIds9.Id.tv_name);
            playName = playLayout.findViewById(ResourceIds9.Id.tv_name);
            readName = readLayout.findViewById(ResourceIds9.Id.tv_name);
            commentName = commentLayout.findViewById(ResourceIds9.Id.tv_name);
            danmuName = danmuLayout.findViewById(ResourceIds9.Id.tv_name);
            recommendName = recommendLayout.findViewById(ResourceIds9.Id.tv_name);
            readIcon = readLayout.findViewById(ResourceIds9.Id.iv_right);
            recommendIcon = recommendLayout.findViewById(ResourceIds9.Id.iv_right);

            fansTotal = fansLayout.findViewById(ResourceIds9.Id.tv_total);
            playTotal = playLayout.findViewById(ResourceIds9.Id.tv_total);
            readTotal = readLayout.findViewById(ResourceIds9.Id.tv_total);
            commentTotal = commentLayout.findViewById(ResourceIds9.Id.tv_total);
            danmuTotal = danmuLayout.findViewById(ResourceIds9.Id.tv_total);
            recommendTotal = recommendLayout.findViewById(ResourceIds9.Id.tv_total);

            fansIncrement = fansLayout.findViewById(ResourceIds9.Id.tv_increment);
            playIncrement = playLayout.findViewById(ResourceIds9.Id.tv_increment);
            readIncrement = readLayout.findViewById(ResourceIds9.Id.tv_increment);
            commentIncrement = commentLayout.findViewById(ResourceIds9.Id.tv_increment);
            danmuIncrement = danmuLayout.findViewById(ResourceIds9.Id.tv_increment);
            recommendIncrement = recommendLayout.findViewById(ResourceIds9.Id.tv_increment);
            readClose = readLayout.findViewById(ResourceIds9.Id.tv_close);
            emptyText = itemView.findViewById(ResourceIds9.Id.tv_empty);
            contentLayout = itemView.findViewById(ResourceIds9.Id.ll_content);

            // The read and like tiles get no click listener, so only these five views respond to
            // taps.
            fansLayout.setOnClickListener(this);
            playLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            danmuLayout.setOnClickListener(this);
            dataCenterEntry.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            if (data == null) {
                return;
            }
            final UpperCenterIndexBean indexBean = (UpperCenterIndexBean) data;
            // Set before the empty check, so the click destinations follow the latest bean even
            // when the empty text is shown.
            this.interactEnabled = indexBean.interactTest;
            // Empty means both stat objects are null or all-zero. In that case the content is
            // hidden as a whole and the tiles keep whatever they showed before.
            if (isEmpty(indexBean.stat, indexBean.articleStat)) {
                //空
                emptyText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                fansName.setText("粉丝");
                playName.setText("视频播放");
                readName.setText("专栏阅读");
                commentName.setText("评论");
                danmuName.setText("弹幕");
                recommendName.setText("点赞");

                // The read and like tiles have their trailing icon hidden on every non-empty bind.
                readIcon.setVisibility(View.GONE);
                recommendIcon.setVisibility(View.GONE);

                final MainStat mainStat = indexBean.stat;
                final ArticleStat articleStat = indexBean.articleStat;
                if (mainStat != null) {
                    fansTotal.setText(mainStat.fan);
                    playTotal.setText(mainStat.play);
                    // When article stats exist, the comment total adds article replies to
                    // comments; for example, 300 comments and 45 replies show 345.
                    commentTotal.setText(mainStat.comment + (articleStat != null ? articleStat.reply : 0L));
                    danmuTotal.setText(mainStat.dm);
                    recommendTotal.setText(mainStat.like);

                    // Each change bubble receives the formatted difference between current and
                    // last value before its visibility is decided. For example, fan 120 and
                    // fanLast 100 give 20 and a visible bubble, while a zero or negative
                    // difference hides the bubble.
                    fansIncrement.setFuckText(CountFormatter2.formatCount(mainStat.fan - mainStat.fanLast));
                    if (mainStat.fan - mainStat.fanLast <= 0) {
                        fansIncrement.setVisibility(View.GONE);
                    } else {
                        fansIncrement.setVisibility(View.VISIBLE);
                    }

                    playIncrement.setFuckText(CountFormatter2.formatCount(mainStat.play - mainStat.playLast));
                    if (mainStat.play - mainStat.playLast <= 0) {
                        playIncrement.setVisibility(View.GONE);
                    } else {
                        playIncrement.setVisibility(View.VISIBLE);
                    }

                    // Combines both sources: comment minus commentLast, plus incrReply when
                    // article stats exist. So 10 new comments and 3 new replies show 13.
                    commentIncrement.setFuckText(CountFormatter2.formatCount((mainStat.comment - mainStat.commentLast) + (articleStat != null ? articleStat.incrReply : 0L)));
                    if (mainStat.comment - mainStat.commentLast + (articleStat != null ? articleStat.incrReply : 0L) <= 0) {
                        commentIncrement.setVisibility(View.GONE);
                    } else {
                        commentIncrement.setVisibility(View.VISIBLE);
                    }

                    danmuIncrement.setFuckText(CountFormatter2.formatCount(mainStat.dm - mainStat.dmLast));
                    if (mainStat.dm - mainStat.dmLast <= 0) {
                        danmuIncrement.setVisibility(View.GONE);
                    } else {
                        danmuIncrement.setVisibility(View.VISIBLE);
                    }

                    recommendIncrement.setFuckText(CountFormatter2.formatCount(mainStat.like - mainStat.likeLast));
                    if (mainStat.like - mainStat.likeLast <= 0) {
                        recommendIncrement.setVisibility(View.GONE);
                    } else {
                        recommendIncrement.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The (long) casts make these calls use the view's long-taking setText instead
                    // of TextView's setText(int), which expects a resource id. Without main stats,
                    // every total shows zero and every bubble is hidden, and the comment total
                    // ignores article replies.
                    fansTotal.setText((long) 0);
                    playTotal.setText((long) 0);
                    commentTotal.setText((long) 0);
                    danmuTotal.setText((long) 0);
                    recommendTotal.setText((long) 0);
                    fansIncrement.setVisibility(View.GONE);
                    playIncrement.setVisibility(View.GONE);
                    commentIncrement.setVisibility(View.GONE);
                    danmuIncrement.setVisibility(View.GONE);
                    recommendIncrement.setVisibility(View.GONE);
                }

                // The read tile depends only on the creator's article flag. With articles it shows
                // the view count and its change. Without articles, or without creator data, it
                // shows the closed label instead of numbers.
                if (indexBean.up != null) {
                    if (indexBean.up.article) {
                        readTotal.setVisibility(View.VISIBLE);
                        readClose.setVisibility(View.GONE);
                        if (articleStat != null) {
                            readTotal.setText(articleStat.view);
                            // The bubble is made visible first and hidden again when incrView is
                            // zero or negative.
                            readIncrement.setVisibility(View.VISIBLE);
                            readIncrement.setFuckText(CountFormatter2.formatCount(articleStat.incrView));
                            if (articleStat.incrView <= 0) {
                                readIncrement.setVisibility(View.GONE);
                            }
                        } else {
                            readTotal.setText((long) 0);
                            readIncrement.setVisibility(View.GONE);
                        }
                    } else {
                        readTotal.setVisibility(View.GONE);
                        readIncrement.setVisibility(View.GONE);
                        readClose.setVisibility(View.VISIBLE);
                    }
                } else {
                    readTotal.setVisibility(View.GONE);
                    readIncrement.setVisibility(View.GONE);
                    readClose.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Returns true only when both sources are empty, and a null object counts as empty.
         */
        public static boolean isEmpty(MainStat mainStat, ArticleStat articleStat) {
            return isMainStatEmpty(mainStat) && isArticleStatEmpty(articleStat);
        }

        /**
         * 稿件统计信息是否为空
         */
        public static boolean isMainStatEmpty(MainStat mainStat) {
            // All ten current and last counters must be zero. A single non-zero last value, such
            // as fanLast 5 with everything else 0, makes the stats count as present.
            return (mainStat == null
                    || (isZero(mainStat.fan)
                    && isZero(mainStat.fanLast)
                    && isZero(mainStat.play)
                    && isZero(mainStat.playLast)
                    && isZero(mainStat.dm)
                    && isZero(mainStat.dmLast)
                    && isZero(mainStat.comment)
                    && isZero(mainStat.commentLast)
                    && isZero(mainStat.like)
                    && isZero(mainStat.likeLast)));
        }

        /**
         * 专栏统计信息是否为空
         */
        public static boolean isArticleStatEmpty(ArticleStat articleStat) {
            // Only view and incrView are checked, so reply counts play no part in emptiness.
            return (articleStat == null
                    || (isZero(articleStat.view)
                    && isZero(articleStat.incrView)));
        }

        /**
         * 是否有任意账号信息统计
         */
        public static boolean hasAnyStat(UpperCenterIndexBean indexBean) {
            // For a non-null bean, this gives the inverse of isEmpty on its stat and articleStat,
            // and a null bean gives false. Article stats are only checked when the main stats
            // found nothing.
            boolean res = false;
            if (indexBean != null) {
                if (indexBean.stat != null) {
                    MainStat mainStat = indexBean.stat;
                    res = !isZero(mainStat.fan)
                            || !isZero(mainStat.fanLast)
                            || !isZero(mainStat.play)
                            || !isZero(mainStat.playLast)
                            || !isZero(mainStat.dm)
                            || !isZero(mainStat.dmLast)
                            || !isZero(mainStat.comment)
                            || !isZero(mainStat.commentLast)
                            || !isZero(mainStat.like)
                            || !isZero(mainStat.likeLast);
                }
                if (!res && indexBean.articleStat != null) {
                    ArticleStat articleStat = indexBean.articleStat;
                    res = !isZero(articleStat.view)
                            || !isZero(articleStat.incrView);
                }
            }
            return res;
        }

        public static boolean isZero(long num) {
            return num == 0;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each branch reports first and then navigates. The data center entry reports through
            // the data-click event, and the tiles report section numbers 1 to 4.
            if (id == ResourceIds9.Id.ll_manage_label) {
                //上报数据中心点击事件
                UploadReporter.reportDataClick(1);
                MainRouteLauncher.openUri(v.getContext(), "https://member.example/studio/gabriel/data-center/overview");
            } else if (id == ResourceIds9.Id.lv_fans) {
                //点击粉丝
                //上报数据中心点击事件(粉丝)
                UploadReporter.reportDataSectionClick(1);
                MainRouteLauncher.openUri(v.getContext(), "https://member.example/studio/gabriel/fans-manage/overview");
            } else if (id == ResourceIds9.Id.lv_play) {
                //点击播放
                //上报数据中心点击事件(稿件播放量)
                UploadReporter.reportDataSectionClick(2);
                MainRouteLauncher.openUri(v.getContext(), "https://member.example/studio/gabriel/data-center/overview");
            } else if (id == ResourceIds9.Id.lv_comment) {
                //点击评论
                //上报数据中心点击事件(评论)
                UploadReporter.reportDataSectionClick(3);
                // With interactTest on, comments open the studio home; otherwise they open the
                // comment list screen.
                if (interactEnabled) {
                    StudioNavigator.openStudioHome(v.getContext());
                } else {
                    v.getContext().startActivity(CommentListActivityV2.createIntent(v.getContext()));
                }
            } else if (id == ResourceIds9.Id.lv_danmu) {
                //点击弹幕
                //上报数据中心点击事件(弹幕)
                UploadReporter.reportDataSectionClick(4);
                // With interactTest on, danmaku opens studio tab 3; otherwise the comment list
                // screen opens at index 2.
                if (interactEnabled) {
                    StudioNavigator.openStudioTab(v.getContext(), 3);
                } else {
                    v.getContext().startActivity(CommentListActivityV2.createIntentForIndex(v.getContext(), 2));
                }
            }
        }
    }
}
