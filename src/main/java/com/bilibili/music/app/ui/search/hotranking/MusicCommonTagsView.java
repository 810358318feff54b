/*
 * Shows a header with a flowing set of tags and is used both for hot words and for search history.
 * setTags chooses the mode by comparing the title with the history string resource. The tag layout
 * starts limited to two lines, and after the first layout pass a one-time pre-draw check decides
 * whether the expand button is needed. In history mode tags can be deleted one by one or all
 * cleared, and both actions write back to PreferenceStore under "search_history". The clear button
 * shows only when the block is expanded or when all tags already fit. Taps and clears are passed
 * on to a single TagSelectedListener.
 */
package com.bilibili.music.app.ui.search.hotranking;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import res.R;

import com.bilibili.magicasakura.widgets.TintView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.ui.view.MaxHeightNestedScrollView;
import com.bilibili.music.app.ui.view.tags.MusicSearchTagLayout;
import com.bilibili.music.app.ui.view.tags.TagData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史和搜索热词控件
 */

public class MusicCommonTagsView extends ConstraintLayout {
    interface TagSelectedListener {
        void onTagSelected(String tag);

        void onHistoryCleared();
    }

    /**
     * Provides empty defaults so callers override only the callbacks they need.
     */
    public static abstract class TagSelectedAdapter implements TagSelectedListener {
        @Override
        public void onTagSelected(String tag) {
        }

        @Override
        public void onHistoryCleared() {
        }
    }

    private TextView titleView;
    private TextView expandView;//展开/收起tag按钮
    private TintView searchDivider;
    private TintView cleanDivider;
    private TextView clearView;//清除搜索历史按钮
    private MaxHeightNestedScrollView scrollView;
    private MusicSearchTagLayout tagLayout;

    private boolean expanded;//当前tag已展开
    private boolean showingHistory;//当前展示的是搜索历史
    private MusicCommonTagsView.TagSelectedListener tagSelectedListener;

    public MusicCommonTagsView(Context context) {
        super(context);
    }

    public MusicCommonTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicCommonTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views are looked up once inflation finishes, so setTags must not be called before
     * that.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.tv_search_title);
        expandView = findViewById(R.id.tv_search_expand);
        searchDivider = findViewById(R.id.tv_search_divider);
        cleanDivider = findViewById(R.id.tv_clean_divider);
        clearView = findViewById(R.id.tv_clear);
        scrollView = findViewById(R.id.nsv_search_tags);
        tagLayout = findViewById(R.id.tags_hot_search);
    }

    /**
     * A null list hides the whole block, but an empty list still shows it. Each call replaces the
     * listeners and the data but keeps the previous expanded state, which is applied again at the
     * end.
     */
    public void setTags(String title, List<String> tags) {
        if (tags == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The mode is chosen by text: only a title equal to the music_search_history string
            // turns on history behaviour, and the hot words caller passes a null title.
            showingHistory = getContext() != null && getContext().getString(R.string.music_search_history).equals(title);
            List<TagItem> tagItems = toTagItems(tags);
            tagLayout.setOnTagSelectedListener(new MusicSearchTagLayout.TagActions.TagActionListener() {
                @Override
                public void onTagClick(MusicSearchTagLayout.TagActions actionView, int position, TagData tagData) {
                    //点击tag,通知监听器
                    DataStatistics.getInstance().reportEvent("search_click_hot_words");
                    if (tagSelectedListener != null) {
                        tagSelectedListener.onTagSelected(tagData.getTagName());
                    }
                }

                @Override
                public void onTagDelete(MusicSearchTagLayout.TagActions actionView, int position, TagData tagData) {
                    //删除历史搜索中tag时更新数据
                    List<String> restTags = null;
                    // The deletion is applied to the stored bean and saved before the layout is
                    // checked, so restTags holds the list after removal. It stays null if nothing
                    // was stored or if the last entry was removed.
                    MusicSearchTagBean historyTagBean = PreferenceStore.getInstance(getContext()).getObject("search_history", MusicSearchTagBean.class);
                    if (historyTagBean != null) {
                        historyTagBean.deleteHistoryTag(tagData.getTagName());
                        PreferenceStore.getInstance(getContext()).putObject("search_history", historyTagBean);
                        restTags = historyTagBean.getSortTags();
                    }
                    // A child count of zero means the layout has nothing left, so the whole stored
                    // history is cleared.
                    if (tagLayout.getChildCount() == 0) {
                        //删除完最后一个tag,清空历史
                        clearHistory();
                    } else if (restTags == null || restTags.size() <= position) {
                        //删除的是最后一个tag
                    } else {
                        //删除的不是最后一个tag, 根据剩下的tag数量,动态修改是否显示展开和清空历史按钮
                        int width = tagLayout.getWidth();
                        // Remeasures at the current width with a very large height bound (1 << 29,
                        // or 536870912 px) so that the per-line tag counts are fresh for the
                        // remaining tags.
                        tagLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(1 << 29, MeasureSpec.AT_MOST));
                        // If the first two lines now hold every remaining tag, there is nothing to
                        // expand: the expand button is hidden, the clear button is shown and the
                        // state returns to collapsed. For example, 5 tags left with 3 and 2 per
                        // line gives 5 >= 5.
                        if (tagLayout.getLineTagCount(0) + tagLayout.getLineTagCount(1) >= restTags.size()) {
                            expandView.setVisibility(GONE);
                            expandView.setTag(null);
                            clearView.setVisibility(VISIBLE);
                            cleanDivider.setVisibility(VISIBLE);
                            expanded = false;
                        }
                    }
                }
            });
            tagLayout.setData(tagItems);
            tagLayout.setMaxLines(2);
            // Line counts are known only after layout, so the expand check waits for the next
            // pre-draw, runs once and removes itself. Returning false cancels that single draw
            // pass.
            tagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tagLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    updateExpandVisibility(tagItems);
                    return false;
                }
            });

            expandView.setOnClickListener(view -> {
                // The expand button's view tag doubles as the expanded flag, with null meaning
                // collapsed, so each tap toggles the state.
                if (expandView.getTag() == null) {
                    setExpanded(true);
                } else {
                    setExpanded(false);
                }
                updateClearVisibility();
            });

            if (showingHistory) {
                tagLayout.setHasDelete(true);//历史搜索的tag可删除
                titleView.setText(title);
                clearView.setOnClickListener(view -> {
                    clearHistory();
                });
            } else {
                // Hot word tags cannot be deleted, and the clear button and its divider stay
                // hidden.
                tagLayout.setHasDelete(false);
                clearView.setVisibility(GONE);
                cleanDivider.setVisibility(GONE);
            }
            // Applies again the state left by an earlier setTags call or delete, then makes the
            // clear button match it.
            setExpanded(expanded);
            updateClearVisibility();
        }
    }

    /**
     * History mode counts the tags in the first two lines, while hot words use getLinesViewCount.
     * Example: 7 history tags at 3 per line gives 6 < 7, so expand is shown and clear follows the
     * expanded state. With 6 tags everything fits, so expand is hidden and clear is shown.
     */
    private void updateExpandVisibility(List<TagItem> tagItems) {
        //设置是否展示"查看更多"按钮
        if (showingHistory) {
            int maxTagCount = tagLayout.getLineTagCount(0) + tagLayout.getLineTagCount(1);
            if (maxTagCount >= tagItems.size()) {
                expandView.setVisibility(GONE);
                clearView.setVisibility(VISIBLE);
                cleanDivider.setVisibility(VISIBLE);
            } else {
                expandView.setVisibility(VISIBLE);
                updateClearVisibility();
            }
        } else {
            int maxTagCount = tagLayout.getLinesViewCount();
            if (maxTagCount >= tagItems.size()) {
                expandView.setVisibility(GONE);
            } else {
                expandView.setVisibility(VISIBLE);
            }
        }
    }

    private List<TagItem> toTagItems(List<String> tags) {
        List<TagItem> tagItems = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            // Every item is stamped with the time of this call, and TagItem exposes only the name.
            tagItems.add(new TagItem(System.currentTimeMillis(), tags.get(i)));
        }
        return tagItems;
    }

    /**
     * Erases the stored history, empties the layout and resets to collapsed before notifying the
     * listener, which lets the owner hide the section.
     */
    private void clearHistory() {
        PreferenceStore.getInstance(getContext()).putObject("search_history", null);
        tagLayout.setData(null);
        expanded = false;
        expandView.setTag(null);
        if (tagSelectedListener != null) {
            tagSelectedListener.onHistoryCleared();
        }
    }

    /**
     * Acts only in history mode, where the clear button and its divider show only while expanded.
     * In hot words mode they keep the hidden state that setTags gave them.
     */
    private void updateClearVisibility() {
        if (showingHistory) {
            clearView.setVisibility(expanded ? VISIBLE : GONE);
            cleanDivider.setVisibility(expanded ? VISIBLE : GONE);
        }
    }

    /**
     * Keeps four things in step: the field, the expand button's view tag, the line limit and the
     * button text. Nested scrolling in the scroll view is on only while the block is expanded.
     */
    private void setExpanded(boolean expanded) {
        if (expanded) {
            this.expanded = true;
            expandView.setTag(true);
            tagLayout.setMaxLines(Integer.MAX_VALUE);
            expandView.setText(getContext().getString(R.string.music_search_tags_shrink));
        } else {
            this.expanded = false;
            expandView.setTag(null);
            tagLayout.setMaxLines(2);
            expandView.setText(getContext().getString(R.string.music_search_look_expand));
        }
        scrollView.setNestedScrollingEnabled(this.expanded);
    }

    public void setTagSelectedListener(MusicCommonTagsView.TagSelectedListener tagSelectedListener) {
        this.tagSelectedListener = tagSelectedListener;
    }

    /**
     * Wraps a plain string in the TagData interface that the tag layout uses.
     */
    static class TagItem implements TagData {
        private long createdTime;
        private String tagName;

        public TagItem(long createdTime, String tagName) {
            this.createdTime = createdTime;
            this.tagName = tagName;
        }

        @Override
        public String getTagName() {
            return tagName;
        }
    }
}
