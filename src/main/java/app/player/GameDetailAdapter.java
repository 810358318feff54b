/*
 * RecyclerView adapter for a game detail page made of sections. Each setter stores one piece of
 * data and calls refresh(). buildGroups, the GroupedAdapter override, then picks which sections
 * appear, in a fixed order, as groups of (item count, view type). newItemViewHolder maps each view
 * type to a holder class, and bindView fills that holder from the stored fields. Partial updates
 * are sent with notifyItemChanged payloads and handled in onBindViewHolder. Holders attaching to
 * the window can also record exposure reports, and a nested item decoration adds spacing, comment
 * dividers and bottom shadows.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BookAward;
import com.bilibili.biligame.api.GiftGameSummary;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.api.bean.gamedetail.GameOfficialAccount;
import com.bilibili.biligame.api.bean.gamedetail.GameRole;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.api.bean.gamedetail.SimpleGame;
import com.bilibili.biligame.report.ReportHelper;

import java.util.Collections;
import java.util.List;

/**
 * Implements ExpandStateListener and passes itself to each comment holder, so expand state is kept
 * here keyed by comment id and survives holder reuse.
 */
public class GameDetailAdapter extends GroupedAdapter implements GameCommentViewHolder.ExpandStateListener {
    /**
     * Routes detach through recycleHolder; the cast relies on every holder being a
     * CallbackViewHolder, the type newItemViewHolder returns.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((CallbackViewHolder) holder);
    }

    /**
     * One RecycledViewPool is created here and passed to every comment holder in
     * newItemViewHolder.
     */
    GameDetailAdapter(@NonNull LayoutInflater inflater) {
        mInflater = inflater;
        mPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Both parts are required; if either is null the call is ignored and the previous detail
     * stays, since buildGroups shows nothing without both.
     */
    void setDetail(GameDetailInfo info, GameDetailContent content) {
        if (info != null && content != null) {
            mDetailInfo = info;
            mDetailContent = content;
            refresh();
        }
    }

    void setRelatedGames(List<SimpleGame> games) {
        mRelatedGames = games;
        refresh();
    }

    void setOperatorGames(List<SimpleGame> games) {
        mOperatorGames = games;
        refresh();
    }

    void setRoles(List<GameRole> roles) {
        mRoles = roles;
        refresh();
    }

    void setComments(List<RecommendComment> comments) {
        mComments = comments;
        refresh();
    }

    void setTopComments(List<RecommendComment> comments) {
        mTopComments = comments;
        refresh();
    }

    void setHotVideos(com.bilibili.biligame.api.bean.gamedetail.HotVideoGroup hotVideos) {
        mHotVideos = hotVideos;
        refresh();
    }

    void setOfficialAccount(GameOfficialAccount account) {
        mAccount = account;
        refresh();
    }

    /**
     * Refreshes only on an actual change.
     */
    void setExpanded(boolean expanded) {
        if (mExpanded != expanded) {
            mExpanded = expanded;
            refresh();
        }
    }

    /**
     * A summary with an empty gift list counts as no notice. A non-empty summary always refreshes;
     * clearing refreshes only if a notice was shown before.
     */
    void setGiftNotice(GiftGameSummary noticeSummary) {
        if (noticeSummary != null && !ListUtils.isListEmpty(noticeSummary.giftList)) {
            mNoticeSummary = noticeSummary;
            refresh();
        } else if (mNoticeSummary != null) {
            mNoticeSummary = null;
            refresh();
        }
    }

    void setGiftPacks(List<com.bilibili.biligame.api.GiftPack> giftPacks) {
        mGiftPacks = giftPacks;
        refresh();
    }

    /**
     * bookAward must not be null, since its rewardList is read right away. Rewards are sorted in
     * place by ascending level, e.g. levels 3, 1, 2 become 1, 2, 3.
     */
    void setBookAward(BookAward bookAward) {
        mBookAward = bookAward;
        if (!ListUtils.isListEmpty(mBookAward.rewardList)) {
            Collections.sort(mBookAward.rewardList, (o1, o2) -> o1.level - o2.level);
        }
        refresh();
    }

    @Override
    protected void buildGroups(GroupBuilder builder) {
        // No sections at all until setDetail has supplied both objects.
        if (mDetailInfo == null || mDetailContent == null) return;

        // groups are added as (item count, view type); view types match newItemViewHolder
        if (!TextUtils.isEmpty(mDetailContent.bookGuideContent) && mDetailContent.mainGameBaseId > 0) {
            builder.addGroup(1, 0);
        }
        // The media score section needs both source 3 and a non-empty score list.
        if (mDetailInfo.source == 3) {
            if (!ListUtils.isListEmpty(mDetailContent.scoreList)) {
                builder.addGroup(1, 1);
            }
        }
        // One gift section covers both the notice and the gift packs; either one is enough to show
        // it.
        if (mNoticeSummary != null || !ListUtils.isListEmpty(mGiftPacks)) {
            builder.addGroup(1, 2);
        }
        if (mBookAward != null && !ListUtils.isListEmpty(mBookAward.rewardList)) {
            builder.addGroup(1, 14);
        }
        if (!ListUtils.isListEmpty(mTopComments)) {
            builder.addGroup(1, 13);
        }
        if (mHotVideos != null && !ListUtils.isListEmpty(mHotVideos.videos)) {
            builder.addGroup(1, 8);
        }
        if (!TextUtils.isEmpty(mDetailContent.desc)) {
            builder.addGroup(1, 3);
        }
        // The type 4 header section exists only while expanded.
        if (mExpanded) {
            builder.addGroup(1, 4);
        }
        if (!ListUtils.isListEmpty(mRoles)) {
            builder.addGroup(1, 5);
        }
        if (!TextUtils.isEmpty(mDetailContent.latestUpdate)) {
            builder.addGroup(1, 6);
        }
        if (!ListUtils.isListEmpty(mComments)) {
            // Comments form one group: a header of type 9 followed by one type 10 item per
            // comment.
            builder.addGroupWithHeader(mComments.size(), 10, 9);
        }
        // The game info section is always present once the detail is set.
        builder.addGroup(1, 7);
        if (!ListUtils.isListEmpty(mRelatedGames)) {
            builder.addGroup(1, 11);
        }
        if (!ListUtils.isListEmpty(mOperatorGames)) {
            builder.addGroup(1, 12);
        }
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        CallbackViewHolder holder = null;
        Resources resources = parent.getResources();
        switch (viewType) {
            case 0:
                holder = new BookGuideHolder(mInflater, parent, this);
                break;
            case 1:
                holder = MediaScoreHolder.create(mInflater, parent, this);
                break;
            case 2:
                holder = GiftNoticeHolder.create(mInflater, parent, this);
                break;
            case 3:
                holder = GameDescViewHolder.create(mInflater, parent, this);
                break;
            case 4:
                holder = GameDetailHeaderHolder.create(mInflater, parent, this);
                break;
            case 5:
                String title = resources.getString(AppResources.StringIds.biligame_role_introduction);
                holder = RoleIntroHolder.create(mInflater, parent, this, title);
                break;
            case 6:
                title = resources.getString(AppResources.StringIds.biligame_latest_update);
                holder = UpdateHolder.create(mInflater, parent, this, title);
                break;
            case 10:
                holder = GameCommentViewHolder.create(mInflater, mPool, parent, this);
                break;
            case 9:
                TitleHolder commentHeader = TitleHolder.create(mInflater, parent, this);
                commentHeader.setTitle(resources.getString(AppResources.StringIds.biligame_message_notice_comment_text));
                holder = commentHeader;
                break;
            case 7:
                holder = GameInfoHolder.create(mInflater, parent, this);
                break;
            case 11:
                title = resources.getString(AppResources.StringIds.biligame_related_game_recommend);
                // Both recommend sections share one holder class; only the related-games one is
                // forced collapsed, while the operator one keeps the holder's default.
                GameRecommendHolder recommendHolder = GameRecommendHolder.create(mInflater, parent, this,
                        title, viewType);
                recommendHolder.setExpanded(false);
                holder = recommendHolder;
                break;
            case 12:
                title = resources.getString(AppResources.StringIds.biligame_operator_game_recommend);
                holder = GameRecommendHolder.create(mInflater, parent, this,
                        title, viewType);
                break;
            case 13:
                holder = CommentListHolder.create(mInflater, parent, this);
                break;
            case 8:
                holder = HotVideoHolder.create(mInflater, parent, this);
                break;
            case 14:
                holder = BookAwardViewHolder.create(mInflater, parent, this);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        // TitleHolder has no branch here; its title is set once when it is created.
        if (holder instanceof BookGuideHolder) {
            String content = mDetailContent != null ? mDetailContent.bookGuideContent : "";
            ((BookGuideHolder) holder).setContent(content);
        } else if (holder instanceof MediaScoreHolder) {
            if (mDetailContent != null) {
                ((MediaScoreHolder) holder).setScores(mDetailContent.scoreList);
            }
        } else if (holder instanceof GiftNoticeHolder) {
            ((GiftNoticeHolder) holder).setData(mNoticeSummary, mGiftPacks);
        } else if (holder instanceof BookAwardViewHolder) {
            ((BookAwardViewHolder) holder).bindAward(mBookAward);
        } else if (holder instanceof GameCommentViewHolder) {
            // Converts the adapter position into a comment index; an index outside the list is
            // skipped, so a stale position cannot read past mComments.
            int index = getPositionInGroup(position);
            int size = mComments != null ? mComments.size() : 0;
            if (index >= 0 && index < size) {
                ((GameCommentViewHolder) holder).populate(mComments.get(index));
            }
        } else if (holder instanceof GameDescViewHolder) {
            ((GameDescViewHolder) holder).bindTexts(mDetailContent.desc, mDetailContent.devIntroduction);
        } else if (holder instanceof UpdateHolder) {
            ((UpdateHolder) holder).setContent(mDetailContent);
        } else if (holder instanceof RoleIntroHolder) {
            ((RoleIntroHolder) holder).setRoles(mRoles);
        } else if (holder instanceof GameRecommendHolder) {
            // The view type chooses the list: 11 is related games, anything else the operator
            // games.
            int viewType = holder.getItemViewType();
            ((GameRecommendHolder) holder).setGames(viewType == 11 ? mRelatedGames : mOperatorGames);
        } else if (holder instanceof GameInfoHolder) {
            ((GameInfoHolder) holder).setData(mDetailInfo, mDetailContent, mAccount);
        } else if (holder instanceof CommentListHolder) {
            ((CommentListHolder) holder).setComments(mTopComments);
        } else if (holder instanceof HotVideoHolder) {
            ((HotVideoHolder) holder).setData(mHotVideos);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full bind through the base class. Non-empty payloads come
        // from refreshCommentItem (the action) or isLoggedIn ("follow"), and only refresh counts,
        // the official account or the up status.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof GameCommentViewHolder) {
                int index = getPositionInGroup(position);
                int size = mComments != null ? mComments.size() : 0;
                if (index >= 0 && index < size) {
                    ((GameCommentViewHolder) holder).updateCounts(mComments.get(index), payloads);
                }
            } else if (holder instanceof GameInfoHolder) {
                ((GameInfoHolder) holder).setOfficialAccount(mAccount);
            } else if (holder instanceof CommentListHolder) {
                ((CommentListHolder) holder).refreshUpStatus();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for its Context when reporting exposures; cleared on detach.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    /**
     * Always runs the base detach first, then lets a gift notice holder release its state.
     */
    public void recycleHolder(@NonNull CallbackViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof GiftNoticeHolder) {
            ((GiftNoticeHolder) holder).onRecycled();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof GiftNoticeHolder) {
            ((GiftNoticeHolder) holder).refresh();
        }
        // TitleHolder is never reported. Comment items are reported only until the first one is,
        // because titleFor sets mCommentReported, so the comment list counts once. mPosition
        // starts at -1, so the first three reports get positions 0, 1 and 2. This path needs
        // mRecyclerView and mDetailInfo to be set.
        if (mReportEnabled) {
            if (!(holder instanceof TitleHolder)) {//评论列表特殊处理
                if (!mCommentReported || !(holder instanceof GameCommentViewHolder)) {
                    Context context = mRecyclerView.getContext();
                    ReportHelper.getInstance(context).addExposure("game-detail",
                            String.valueOf(++mPosition),
                            String.valueOf(mDetailInfo.gameBaseId),
                            titleFor(mRecyclerView.getContext(), holder), "", "", "");
                }
            }
        }
    }

    /**
     * Besides picking the section title, this marks comments as reported; holders without a
     * branch, such as the book guide or detail header, get an empty title.
     */
    private String titleFor(Context context, RecyclerView.ViewHolder holder) {
        String title = "";
        if (holder instanceof MediaScoreHolder) {//媒体评分
            title = context.getString(AppResources.StringIds.biligame_media_score);
        } else if (holder instanceof GiftNoticeHolder) {//礼包/开服
            title = context.getString(AppResources.StringIds.biligame_gift_notice);
        } else if (holder instanceof BookAwardViewHolder) {
            title = context.getString(AppResources.StringIds.biligame_book_award);
        } else if (holder instanceof GameCommentViewHolder) {//用户评论
            mCommentReported = true;
            title = context.getString(AppResources.StringIds.biligame_tab_comment);
        } else if (holder instanceof GameDescViewHolder) {//游戏简介
            title = context.getString(AppResources.StringIds.biligame_game_desc);
        } else if (holder instanceof UpdateHolder) {//最新更新
            title = context.getString(AppResources.StringIds.biligame_latest_update);
        } else if (holder instanceof RoleIntroHolder) {//角色介绍
            title = context.getString(AppResources.StringIds.biligame_role_introduction);
        } else if (holder instanceof GameRecommendHolder) {//相关推荐/合作游戏
            title = holder.getItemViewType() == 11 ?
                    context.getString(AppResources.StringIds.biligame_related_game_recommend) :
                    context.getString(AppResources.StringIds.biligame_operator_game_recommend);
        } else if (holder instanceof GameInfoHolder) {//游戏信息
            title = context.getString(AppResources.StringIds.biligame_game_detail_info);
        } else if (holder instanceof CommentListHolder) {
            title = context.getString(AppResources.StringIds.biligame_up_play);
        } else if (holder instanceof HotVideoHolder) {//热门视频
            title = context.getString(AppResources.StringIds.biligame_hot_video);
        }
        return title;
    }

    public void setReportEnabled(boolean enabled) {
        mReportEnabled = enabled;
    }

    /**
     * Top comments are shown as one item at the start of group 13, so any match notifies that
     * single position. Regular comments map to group start plus index, plus one when the group has
     * a header: start 20 with a header and index 2 gives 23. The action is sent as the payload.
     */
    void refreshCommentItem(boolean top, String rpid, int action) {
        int positionForRpid;
        GroupInfo commentGroup;
        if (top && !ListUtils.isListEmpty(mTopComments) &&
                (commentGroup = getGroupById(13)) != null) {
            for (int i = 0, length = mTopComments.size(); i < length; i++) {
                if (TextUtils.equals(rpid, mTopComments.get(i).commentNo)) {
                    notifyItemChanged(commentGroup.startPosition, action);
                    break;
                }
            }
        } else if (!top && !ListUtils.isListEmpty(mComments) &&
                (commentGroup = getGroupById(10)) != null) {
            for (int i = 0, length = mComments.size(); i < length; i++) {
                if (TextUtils.equals(rpid, mComments.get(i).commentNo)) {
                    positionForRpid = i + commentGroup.startPosition;
                    positionForRpid += commentGroup.headerId == -1 ? 0 : 1;
                    notifyItemChanged(positionForRpid, action);
                    break;
                }
            }
        }
    }

    /**
     * Sends the "follow" payload to the game info item, which onBindViewHolder handles by
     * rebinding the official account.
     */
    void isLoggedIn() {
        GroupInfo group = getGroupById(7);
        if (group != null) {
            notifyItemChanged(group.startPosition, "follow");
        }
    }

    @Override
    public void setExpanded(String rpid, boolean isLongComment) {
        Boolean expanded = mExpandStates.get(rpid);
        if (!isLongComment) {
            mExpandStates.remove(rpid);
        } else if (expanded == null || !expanded) {
            mExpandStates.put(rpid, true);
        }
    }

    @Override
    public boolean isExpanded(String rpid) {
        // Presence alone means expanded, because stored values are never false.
        return mExpandStates.containsKey(rpid);
    }

    private LayoutInflater mInflater;
    private GameDetailInfo mDetailInfo;
    private GameDetailContent mDetailContent;
    private List<SimpleGame> mRelatedGames;
    private List<SimpleGame> mOperatorGames;
    private List<GameRole> mRoles;
    private List<RecommendComment> mComments;
    private List<RecommendComment> mTopComments;
    private com.bilibili.biligame.api.bean.gamedetail.HotVideoGroup mHotVideos;
    private GameOfficialAccount mAccount;
    private boolean mExpanded = false;
    private GiftGameSummary mNoticeSummary;
    private List<com.bilibili.biligame.api.GiftPack> mGiftPacks;
    private BookAward mBookAward;
    private RecyclerView.RecycledViewPool mPool;
    /**
     * mCommentReported stays true once the first comment is reported and is never reset in this
     * class.
     */
    private boolean mReportEnabled, mCommentReported;
    private RecyclerView mRecyclerView;
    /**
     * Starts at -1 so the first pre-increment yields position 0.
     */
    private int mPosition = -1;
    /**
     * Keyed by the comment id (rpid).
     */
    private ArrayMap<String, Boolean> mExpandStates = new ArrayMap<>();

    /**
     * Reads view types and group layout from the adapter, so it assumes the numbering used in
     * buildGroups.
     */
    static class GameDetailItemDecoration extends RecyclerView.ItemDecoration {
        private int mItemSpace, mDividerHeight;
        private Paint mPaint, mDarkPaint;
        private Drawable mBottomShadowDrawable;

        public GameDetailItemDecoration(Context context) {
            mDividerHeight = context.getResources().getDimensionPixelOffset(AppResources.DimenIds.biligame_dip_1);
            mItemSpace = context.getResources().getDimensionPixelOffset(AppResources.DimenIds.biligame_dip_12);

            mPaint = new Paint();
            mPaint.setStrokeWidth(mDividerHeight);
            mPaint.setColor(ContextCompat.getColor(context, AppResources.ColorIds.biligame_gray_D9D9D9));
            mPaint.setAntiAlias(true);

            mDarkPaint = new Paint();
            mDarkPaint.setStrokeWidth(mDividerHeight);
            mDarkPaint.setColor(ContextCompat.getColor(context, AppResources.ColorIds.biligame_black_EE));
            mDarkPaint.setAntiAlias(true);
            mBottomShadowDrawable = ContextCompat.getDrawable(context, AppResources.DrawableIds.biligame_bottom_shadom);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

            if (holder == null) return;

            int viewType = holder.getItemViewType();
            // Every section except comment items gets top spacing, so comments stack directly
            // under one another; the last item also gets bottom spacing.
            if (viewType != 10) {
                outRect.top = mItemSpace;
            }
            if (holder.getAdapterPosition() == state.getItemCount() - 1) {
                outRect.bottom = mItemSpace;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            if (parent.getAdapter() instanceof GroupedAdapter) {
                GroupedAdapter adapter = (GroupedAdapter) parent.getAdapter();
                for (int i = 0, length = parent.getChildCount(); i < length; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                    if (holder instanceof GameCommentViewHolder) {
                        int position = holder.getAdapterPosition();
                        GroupInfo group = adapter.getGroupAt(position);
                        // Index within the group is the position minus the group start, minus one
                        // when there is a header. Only index 0 gets no line: with start 10 and a
                        // header, position 11 draws nothing and position 12 draws a divider.
                        if (group != null && position - group.startPosition - (group.headerId > 0 ? 1 : 0) > 0) {
                            // The divider is a band one divider-height tall, ending at the child's
                            // top edge.
                            float top = child.getTop() - mDividerHeight, bottom = child.getTop();
                            c.drawRect(child.getLeft(), top,
                                    child.getRight(), bottom, mPaint);
                        }
                    }
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            for (int i = 0, length = parent.getChildCount(); i < length; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                if (holder == null) continue;
                int viewType = holder.getItemViewType();
                // Only these section types get a full-width shadow under them, drawn over the
                // children that follow.
                boolean shouldDraw = viewType == 1 ||
                        viewType == 2 ||
                        viewType == 3 ||
                        viewType == 6 ||
                        viewType == 7 ||
                        viewType == 11 ||
                        viewType == 12;
                if (shouldDraw) {
                    float stopX = parent.getWidth();
                    // The shadow's height is the drawable's intrinsic height, starting at the
                    // child's bottom edge.
                    float startY = child.getBottom(), stopY = child.getBottom() + mBottomShadowDrawable.getIntrinsicHeight();
                    mBottomShadowDrawable.setBounds(0, (int) startY, (int) stopX, (int) stopY);
                    mBottomShadowDrawable.draw(c);
                }
            }
        }
    }
}
