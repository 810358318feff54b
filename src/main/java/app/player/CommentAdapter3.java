/*
 * Feeds a grouped RecyclerView on a comment screen: an optional rating group, a tabbed comment
 * group, and an empty-state row when there are no comments. Each refresh asks onAttachLoadMore to
 * rebuild the groups from the current fields. createItemView maps view types 0 to 4 to holders,
 * and bindItem fills them from the same fields. The comment list keeps an optional pinned comment
 * at index 0, ahead of the loaded pages, and selectTab, onCommentsLoaded and setPinnedComment all
 * preserve that order. Partial updates for single comments travel as payloads from
 * notifyCommentChanged to onBindViewHolder, and the expanded state of each comment is kept in a
 * map keyed by comment number.
 */
package app.player;

import android.support.v4.util.ArrayMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameCommentSummary;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.widget.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter3 extends LoadMoreAdapter implements GameCommentViewHolder.ExpandStateListener {
    /**
     * One pool is created per adapter and handed to every comment holder it creates, so those
     * holders share recycled views.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private LayoutInflater inflater;

    /**
     * Rows of the comment group, in display order; when pinnedComment is set it is kept at index
     * 0, ahead of the loaded pages.
     */
    private List<RecommendComment> comments;
    /**
     * Cache of loaded pages that ListUtils.reassembleList combines into one list; it is cleared on
     * a tab switch and on page 1.
     */
    private SparseArrayCompat<List<RecommendComment>> commentPager;

    /**
     * Index of the active tab; onCommentsLoaded drops any result whose tab differs, so a late
     * response for an old tab cannot overwrite the list.
     */
    private int selectedTab = 0;

    private GameCommentSummary ratingSummary;
    private List<GameDetailContent.MediaScore> mediaScores;

    /**
     * Only matters while the comment list is empty; onAttachLoadMore resets it to false once
     * comments exist.
     */
    private boolean showFooter = false;

    private RecommendComment pinnedComment;
    /**
     * Passed to the grade holder on bind; it is true when there is no pinned comment.
     */
    private boolean noPinnedComment = false;

    /**
     * Holds only true values: the presence of a comment number means that comment is expanded.
     */
    private ArrayMap<String, Boolean> expandedComments;

    CommentAdapter3(LayoutInflater inflater, boolean noPinnedComment) {
        this.comments = new ArrayList<>();
        this.commentPager = new SparseArrayCompat<>();

        this.expandedComments = new ArrayMap<>();

        this.inflater = inflater;
        this.viewPool = new RecyclerView.RecycledViewPool();

        this.noPinnedComment = noPinnedComment;
    }


    @Override
    protected void onAttachLoadMore(GroupedAdapter.GroupBuilder builder) {
        // The rating group appears only when a summary exists with a positive score and at least
        // 10 comments; for example, a score of 4.5 with 9 comments shows no rating group.
        if(ratingSummary != null && ratingSummary.score > 0D && ratingSummary.commentCount >= 10) {
            if(ListUtils.isListEmpty(mediaScores)) {
                // A single grade row (view type 2) without media scores, or the media score row
                // (type 3) when there are some.
                builder.addGroup(1, 2);
            }else {
                builder.addGroup(1, 3);
            }
        }

        if(!comments.isEmpty()) {
            // Resetting the flag here means a later setFooterVisible(true) differs from the stored
            // value and triggers a refresh.
            showFooter = false;
            // The comment group uses one row of type 0 per comment and a tab header of type 1.
            builder.addGroupWithHeader(comments.size(), 0, 1);
        }else if(showFooter){
            // The empty-state row (type 4) appears only when there are no comments and the footer
            // was requested.
            builder.addGroup(1, 4);
        }
    }


    @Override
    public CallbackViewHolder createItemView(ViewGroup parent, int type) {
        CallbackViewHolder holder;
        switch (type) {
            case 1 :
                View v2 = inflater.inflate(R.layout.biligame_item_game_comment_title, parent, false);
                holder = new TabHolder(v2, this);
                break;

            case 2: //Grade
                holder = GameGradeViewHolder.create(inflater, parent, this);
                break;

            case 3:
                holder = MediaScoreViewHolder.create(inflater, parent, this);
                break;

            case 4:
                holder = EmptyCommentViewHolder.create(inflater, parent, this);
                break;

            case 0:
            default:
                // Type 0 and any unknown type both get a comment holder, which is the only holder
                // that receives viewPool.
                holder = GameCommentViewHolder.create(inflater, viewPool, parent, this);
                break;
        }

        return holder;
    }

    @Override
    public void bindItem(CallbackViewHolder vh, int position) {
        if(vh instanceof GameCommentViewHolder) {
            // Converts the adapter position into an index within the comment group; the range
            // check guards against a position that no longer matches the list, and such a row is
            // left unbound.
            int dp = getPositionInGroup(position);
            int dataLength = comments != null ? comments.size() : 0;
            if(dp >= 0 && dp < dataLength) ((GameCommentViewHolder) vh).populate(comments.get(dp));
        }else if(vh instanceof TabHolder) {
            ((TabHolder) vh).bind(selectedTab);
        }else if(vh instanceof GameGradeViewHolder){
            ((GameGradeViewHolder) vh).bind(ratingSummary, noPinnedComment);
        }else if(vh instanceof MediaScoreViewHolder) {
            ((MediaScoreViewHolder) vh).bind(mediaScores, ratingSummary);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // A bind with no payload does a full bind through super, which ends in bindItem.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            // A payload bind, such as one from notifyCommentChanged, only updates counts on
            // comment holders; every other holder ignores it.
            if(holder instanceof GameCommentViewHolder) {
                int dp = getPositionInGroup(position);
                int dataLength = comments != null ? comments.size() : 0;
                if(dp >= 0 && dp < dataLength) ((GameCommentViewHolder) holder).updateCounts(comments.get(dp), payloads);
            }
        }
    }

    void selectTab(int tab) {
        selectedTab = tab;

        // Switching tabs throws away every cached page, so the new tab starts from an empty list
        // except for the pinned comment.
        commentPager.clear();
        comments.clear();

        String lastExpandedNo = null;
        if(pinnedComment != null) {
            comments.add(pinnedComment);
            //若被置顶的评论原本是展开状态，则在标签切换等操作触发列表全盘更新后还需保持其展开状态
            if(!TextUtils.isEmpty(pinnedComment.commentNo) && expandedComments.containsKey(pinnedComment.commentNo)) {
                lastExpandedNo = pinnedComment.commentNo;
            }
        }

        // Every other expanded state is dropped, because those comments leave the list.
        expandedComments.clear();
        if(!TextUtils.isEmpty(lastExpandedNo)) {
            expandedComments.put(lastExpandedNo, true);
        }

        refresh();
    }

    /**
     * Results whose tab no longer matches selectedTab are discarded.
     */
    void onCommentsLoaded(List<RecommendComment> data, int page, int tab) {
        if(tab != selectedTab) return;
        // Page 1 starts a fresh cache; later pages add to it, so the list grows across page loads.
        if(page == 1) {
            commentPager.clear();
        }

        // The list is rebuilt on each load: the pinned comment first, then all cached pages in the
        // order reassembleList returns.
        comments.clear();
        if(pinnedComment != null) {
            comments.add(pinnedComment);
        }

        comments.addAll(ListUtils.reassembleList(page, data, commentPager));
        refresh();
    }

    void setPinnedComment(RecommendComment comment) {
        //数据新展示 操作状态改变
        //1. 刷新2类型的数据
        //2. 刷新 0类型的控件
        if(pinnedComment == comment) {
            // Setting null again while already null still marks noPinnedComment and rebinds only
            // the first row of group 2, so the grade row shows the updated flag without a full
            // refresh.
            if(comment == null) {
                noPinnedComment = true;
                GroupedAdapter.GroupInfo groupInfo = getGroupById(2);
                if(groupInfo == null) return;
                notifyItemChanged(groupInfo.startPosition);
            }
            return;
        }

        noPinnedComment = comment == null;
        RecommendComment oldPinnedComment = pinnedComment;
        pinnedComment = comment;

        // Replacing one pinned comment with another swaps it in place when it sits at index 0 and
        // rebinds only that row.
        if(oldPinnedComment != null && comment != null){
            if(!comments.isEmpty() && comments.get(0) == oldPinnedComment) {
                comments.set(0, comment);
                GroupedAdapter.GroupInfo groupInfo = getGroupById(0);
                if(groupInfo == null) {
                    refresh();
                }else {
                    // The pinned row is the group's first item, one past the start when the group
                    // has a header; for example, a start of 2 with a header gives position 3.
                    notifyItemChanged(groupInfo.startPosition + (groupInfo.headerId != -1 ? 1 : 0));
                }
            } else {
                comments.add(0, comment);
                refresh();
            }
        } else if(oldPinnedComment == null && comment != null) {
            comments.add(0, comment);
            refresh();
        } else if(oldPinnedComment != null && comment == null) {
            // Removal assumes the old pinned comment is at index 0.
            comments.remove(0);
            refresh();
        }
    }

    void setRatingSummary(GameCommentSummary ratingSummary) {
        // Null and the same instance are both ignored, so passing the same summary again does not
        // trigger a refresh.
        if(ratingSummary != null && this.ratingSummary != ratingSummary) {
            this.ratingSummary = ratingSummary;
            refresh();
        }
    }

    void setMediaScores(List<GameDetailContent.MediaScore> mediaScores) {
        // Null is ignored, while a new list, even an empty one, replaces the old one and
        // refreshes.
        if(mediaScores != null) {
            this.mediaScores = mediaScores;
            refresh();
        }
    }

    void setFooterVisible(boolean visible) {
        // A refresh happens only on an actual change, so repeated calls with the same value cost
        // nothing.
        if(visible != showFooter) {
            showFooter = visible;
            refresh();
        }
    }

    void notifyCommentChanged(String commentNo, int operate) {
        if(ListUtils.isListEmpty(comments)) return;
        GroupedAdapter.GroupInfo info = getGroupById(0);
        if(info == null) return;

        // Only the first comment with a matching number is updated; operate is sent as the
        // payload, so onBindViewHolder updates counts only. With a header, start 3 and a match at
        // i = 2 update position 6.
        for(int i = 0, size = comments.size(); i < size; i++) {
            RecommendComment c = comments.get(i);
            if(TextUtils.equals(commentNo, c.commentNo)) {
                notifyItemChanged(i + info.startPosition + (info.headerId != -1 ? 1 : 0), operate);
                break;
            }
        }
    }

    @Override
    public void setExpanded(String commentNo, boolean expanded) {
        Boolean value = expandedComments.get(commentNo);
        // Collapsing removes the key, and expanding adds it once, so isExpanded reduces to a key
        // lookup.
        if(!expanded) {
            expandedComments.remove(commentNo);
        }else if(value == null || !value) {
            expandedComments.put(commentNo, true);
        }

    }

    @Override
    public boolean isExpanded(String commentNo) {
        return expandedComments.containsKey(commentNo);
    }


    /**
     * Adds top spacing before non-comment rows, draws a 1dp gray line between comments, and draws
     * a shadow under a group's last comment and under other rows.
     */
    static class CommentDividerDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;
        private int paddingTop;
        private Paint dividerPaint;
        private Drawable shadowDrawable;

        public CommentDividerDecoration(Context context) {
            dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.biligame_dip_1);
            paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12);

            dividerPaint = new Paint();
            dividerPaint.setStrokeWidth(dividerHeight);
            dividerPaint.setColor(ContextCompat.getColor(context, R.color.biligame_gray_D9D9D9));
            dividerPaint.setAntiAlias(true);

            shadowDrawable = ContextCompat.getDrawable(context, R.drawable.biligame_bottom_shadom);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
            // Comment rows (type 0) and loading rows get no top gap; every other row, such as
            // tabs, grade and empty state, is pushed down by paddingTop.
            if(vh != null && vh.getItemViewType() != 0 && !(vh instanceof LoadingViewHolder)) {
                outRect.top = paddingTop;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            if(parent.getAdapter() instanceof GroupedAdapter) {
                final GroupedAdapter adapter = (GroupedAdapter) parent.getAdapter();
                GroupedAdapter.GroupInfo group;

                int count = parent.getChildCount();
                for(int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                    if(holder == null) continue;

                    boolean drawShadow = false;

                    if(holder instanceof GameCommentViewHolder) {
                        int index = holder.getAdapterPosition();
                        group = adapter.getGroupAt(index);

                        if(group != null) {
                            // The header row is skipped here only when headerId is positive; with
                            // a header at start 5, the holder at position 7 gets index 1 and so
                            // gets a divider.
                            int positionInSection = index - group.startPosition - (group.headerId > 0 ? 1 : 0);
                            if(positionInSection > 0) {
                                //正常item之前的分割线，第一个除外
                                int left = child.getLeft();
                                // The line is drawn in the strip just above the child, so the
                                // first comment of a group, at index 0, gets no line.
                                int top = child.getTop() - dividerHeight;
                                int right = child.getRight();
                                int bottom = child.getTop();

                                c.drawRect(left, top, right, bottom, dividerPaint);
                            }


                            // The last comment of a group gets a shadow below it.
                            if(positionInSection == group.itemCount - 1) {
                                drawShadow = true;
                            }
                        }
                    }

                    // Every row other than comment and loading rows also gets a bottom shadow.
                    if(!(holder instanceof GameCommentViewHolder) && !(holder instanceof LoadingViewHolder)) drawShadow = true;

                    if(drawShadow) {
                        int left = child.getLeft();
                        int right = child.getRight();
                        int top = child.getBottom();
                        // The shadow starts at the child's bottom and is as tall as the drawable's
                        // intrinsic height.
                        int bottom = top + shadowDrawable.getIntrinsicHeight();
                        shadowDrawable.setBounds(left, top, right, bottom);
                        shadowDrawable.draw(c);
                    }
                }
            }
        }
    }

    /**
     * Header row with a set of tab labels; the highlighted tab changes on click or when bound from
     * the adapter's selectedTab.
     */
    static class TabHolder extends CallbackViewHolder implements View.OnClickListener, Bindable {
        private ViewGroup tabLayout;
        private int selectedIndex;

        @ColorInt
        private final int selectedColor;
        @ColorInt
        private final int normalColor;

        private OnTabSelectedListener listener;

        public TabHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            this.tabLayout = (ViewGroup) itemView.findViewById(R.id.layout_switch);
            final int count = tabLayout.getChildCount();

            // Every direct child of the tab layout acts as a tab, and its child index is the tab
            // number.
            for(int i = 0; i < count; i++) {
                View v = tabLayout.getChildAt(i);
                v.setOnClickListener(this);
            }

            selectedColor = ContextCompat.getColor(itemView.getContext(), R.color.biligame_blue_23AD);
            normalColor = ContextCompat.getColor(itemView.getContext(), R.color.biligame_black_99);
        }

        @Override
        public void bind(Object item) {
            bind((Integer) item);
        }

        public void bind(Integer tabIndex) {
            // Binding only recolors the tabs; it does not notify the listener, so rebinding does
            // not restart a tab load.
            selectTab(tabIndex.intValue());
        }

        public void setOnTabSelectedListener(OnTabSelectedListener listener) {
            this.listener = listener;
        }


        @Override
        public void onClick(View v) {
            // Ignores clicks from views that are not direct children of the tab layout.
            if(v.getParent() != tabLayout) return;

            int index = tabLayout.indexOfChild(v);
            // A click on the tab that is already selected does nothing; any other tab is recolored
            // and then reported to the listener, if one is set.
            if(selectedIndex != index) {
                selectTab(index);
                if(listener != null)listener.onTabSelected(index);
            }
        }

        private void selectTab(int tabIndex) {
            this.selectedIndex = tabIndex;
            final int count = tabLayout.getChildCount();

            for(int i = 0; i < count; i++) {
                // The cast requires every child of the tab layout to be a TextView; any other view
                // throws ClassCastException here.
                TextView v = (TextView) tabLayout.getChildAt(i);
                final boolean selected = tabIndex == i;

                v.setTextColor(selected ? selectedColor : normalColor);
            }
        }

        interface OnTabSelectedListener {
            void onTabSelected(int selectedIndex);
        }
    }
}
