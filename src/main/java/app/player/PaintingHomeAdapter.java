/*
 * Builds the painting home list as a single list of typed rows on top of PaintingCardAdapter. A
 * category header (type 0) always sits at index 0, and an optional pair of hot activity rows
 * (title 1 and tag list 2) sits at indices 1 and 2. A recommendation title (3) follows, then
 * painting cards (99) and a possible change-batch footer (100). The flags and recommendationCount
 * record which sections exist, so rows can be added or removed at fixed places. Layouts and
 * bindings are chosen per type, and clicks reach the listener only when it is a HomeClickListener.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.painting.api.entity.HotActivityContent;
import com.bilibili.bplus.painting.api.entity.HotActivityTag;
import com.bilibili.bplus.painting.api.entity.PaintingListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘画首页专用adapter
 */

public class PaintingHomeAdapter extends PaintingCardAdapter {
    private boolean hasHotActivities = false;
    private boolean hasRecommendations = false;
    private List<HotActivityTag> hotActivityTags;
    /**
     * Sum of the sizes of all recommendation lists appended since the last clear;
     * clearRecommendations treats zero as nothing to remove.
     */
    private int recommendationCount = 0;
    private int headerType;

    public PaintingHomeAdapter(Context context,
                                             List<PaintingListItem> items,
                                             int itemWidth, int headerType) {
        super(context, items, itemWidth, headerType);
        // The category header row is added right after the base constructor and occupies index 0.
        // The hot activity rows depend on that when they use indices 1 and 2.
        this.items.add(new PaintingListItem(0));
        hotActivityTags = new ArrayList<>();
        this.headerType = headerType;
    }


    @Override
    public void appendItems(List<PaintingListItem> items) {
        // The generic append always throws; recommendation cards are added through
        // appendRecommendations instead.
        throw new UnsupportedOperationException();
    }

    /**
     * 设置热门活动数据
     */
    public void setHotActivities(List<HotActivityTag> activities) {
        // Expects that no hot activity rows are present yet; setHotActivityContent clears existing
        // ones before calling this.
        if (activities == null || activities.size() <= 0) {
            return;
        }

        hasHotActivities = true;
        items.add(1, new PaintingListItem(1));
        items.add(2, new PaintingListItem(2));
        hotActivityTags = activities;

        // 更新视图
        notifyDataSetChanged();
    }

    /**
     * 清除热门活动数据
     */
    public void clearHotActivities() {
        if (!hasHotActivities) {
            return;
        }

        hasHotActivities = false;
        // Removing index 1 twice drops both the title and the list row, because the list row
        // shifts down to index 1 after the first removal.
        for (int i = 0; i < 2; i++) {
            items.remove(1);
        }
        hotActivityTags.clear();

        notifyDataSetChanged();
    }

    /**
     * 设置热门活动content 数据
     *
     * @param content 热门活动content数据
     */
    public void setHotActivityContent(HotActivityContent content) {
        // Empty content leaves the current activities in place; only non-empty content replaces
        // them.
        if (content == null || content.content == null || content.content.size() <= 0) {
            return;
        }

        // 清除已有数据，添加新数据
        clearHotActivities();
        setHotActivities(content.content);
    }

    /**
     * 设置推荐数据
     *
     * @param recommendations 推荐数据
     */
    public void appendRecommendations(List<PaintingListItem> recommendations) {
        if (recommendations == null || recommendations.size() <= 0) {
            return;
        }

        // The recommendation title row is added only once, before the first batch.
        if (!hasRecommendations) {
            items.add(new PaintingListItem(3));
            notifyItemInserted(items.size() - 1);
        }

        int position = items.size();
        int addCount = recommendations.size();

        hasRecommendations = true;
        // If the list ends with a change-batch footer, it is removed and the new batch starts
        // where it stood. With 20 rows whose last is the footer, position becomes 19.
        if (items.size() > 0 && items.get(items.size() - 1).getType() == 100) {
            position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
        }
        items.addAll(recommendations);
        // The count includes any footer row the batch itself carries.
        recommendationCount += recommendations.size();

        c(position, addCount);
    }

    /**
     * 清除推荐数据
     */
    public void clearRecommendations() {
        // With no counted batch, even the title row is left in place.
        if (recommendationCount <= 0) {
            return;
        }

        hasRecommendations = false;
        Iterator<PaintingListItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            PaintingListItem item = iterator.next();
            // Title, card and footer rows are removed by type wherever they sit; the category
            // header and hot activity rows stay.
            if (item.getType() == 3 || item.getType() == 99 || item.getType() == 100) {
                iterator.remove();
            }
        }
        recommendationCount = 0;

        notifyDataSetChanged();
    }

    /**
     * 替换推荐数据
     *
     * @param recommendations 新推荐数据
     */
    public void replaceRecommendations(List<PaintingListItem> recommendations) {
        if (recommendations == null || recommendations.size() <= 0) {
            return;
        }

        clearRecommendations();
        appendRecommendations(recommendations);
    }

    /**
     * 获取绘画推荐总数
     *
     * @return 绘画推荐总数
     */
    public int getRecommendationCount() {
        return recommendationCount;
    }

    /**
     * 获取列表头部个数
     *
     * @return 列表头部个数
     */
    public int getHeaderCount() {
        // With hot activities and recommendations this gives 2 + 1 + 1 = 4 rows before the first
        // card.
        int count = 0;
        // 热门活动头部
        if (hasHotActivities) {
            count += 2;
        }
        // 头部
        count += 1;
        // 推荐标题
        count += hasRecommendations ? 1 : 0;
        return count;
    }

    /**
     * 获取列表头部类型（绘画/摄影）
     *
     * @return 列表头部类型
     */
    public int getHeaderType() {
        return headerType;
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {

        // The base holder is created first; only the category header gets extra click handling
        // here.
        final BaseViewHolder holder = super.createItemHolder(parent, viewType);

        switch (viewType) {
            case 0: // 分类头部

                // The tapped view's tag is cast to String and passed as the category, so those
                // views must carry a String tag or none.
                android.view.View.OnClickListener mHotActiveListener = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (null != listener && listener instanceof HomeClickListener) {
                            ((HomeClickListener) listener).onCategoryClicked((String) v.getTag());
                        }
                    }
                };
                // headerType 1 wires the drawing category views and 2 the photography ones; any
                // other value leaves the header without click listeners.
                if (headerType == 1) {
                    holder.findView(R2.IdRes2.illustration).setOnClickListener(mHotActiveListener);
                    holder.findView(R2.IdRes2.comics).setOnClickListener(mHotActiveListener);
                    holder.findView(R2.IdRes2.other).setOnClickListener(mHotActiveListener);
                } else if (headerType == 2) {
                    holder.findView(R2.IdRes2.cosplay_iv).setOnClickListener(mHotActiveListener);
                    holder.findView(R2.IdRes2.private_iv).setOnClickListener(mHotActiveListener);
                }
                break;
        }

        return holder;
    }

    @Override
    public int getLayoutId(int type) {
        switch (type) {
            case 100:
                return R2.LayoutRes2.item_painting_rechange_footer;
            case 0: { //分类入口
                if (headerType == 1) { // 绘画首页分类
                    return R2.LayoutRes2.item_painting_home_header;
                } else if (headerType == 2) {//摄影首页分类
                    return R2.LayoutRes2.item_painting_photography_header;
                }
                // An unknown header kind maps to 0, and any unknown row type to -1.
                return 0;
            }
            case 1: { //绘画首页热门活动头部
                return R2.LayoutRes2.item_painting_home_title;
            }
            case 2: { // 绘画首页热门活动
                return R2.LayoutRes2.item_painting_home_hot_activities;
            }
            case 3: { // 绘画首页推荐头部
                return R2.LayoutRes2.item_painting_home_title;
            }
            case 99://绘画类型的item
                return R2.LayoutRes2.item_painting_paint;
        }
        return -1;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, PaintingListItem listItem) {
        switch (listItem.getType()) {
            case 0: { //绘画首页的分类头部
                // In night mode the category images are dimmed to 70% opacity.
                if (ThemeManager.isNightMode()) {
                    if (headerType == 1) {
                        holder.findView(R2.IdRes2.illustration).setAlpha(0.7f);
                        holder.findView(R2.IdRes2.comics).setAlpha(0.7f);
                        holder.findView(R2.IdRes2.other).setAlpha(0.7f);
                    } else if (headerType == 2) {
                        holder.findView(R2.IdRes2.cosplay_iv).setAlpha(0.7f);
                        holder.findView(R2.IdRes2.private_iv).setAlpha(0.7f);
                    }
                }

                break;
            }
            case 1: { // 绘画首页的热门活动头部
                holder.setImageResource2(R2.IdRes2.image, R2.DrawableRes2.ic_hot_activity)
                        .setText(R2.IdRes2.title, context.getString(R2.StringRes2.painting_hot_activity));
                break;
            }
            case 2: { // 热门活动列表
                RecyclerView list = (RecyclerView) holder.findView(R2.IdRes2.activities_list);
                // If the inner list already has an adapter with items, binding stops here and that
                // adapter is kept as is.
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                    break; // 有数据，仅执行一次
                }

                // The inner adapter receives the current hotActivityTags list, and each tap is
                // forwarded as onHotActivityClicked with the tapped tag.
                HotActivityTagAdapter adapter = new HotActivityTagAdapter(context, hotActivityTags);
                adapter.setItemClickListener((view, position1, tag) -> {
                    if (listener != null && listener instanceof HomeClickListener) {
                        ((HomeClickListener) listener).onHotActivityClicked(tag);
                    }
                });

                // The tag list scrolls horizontally inside the vertical home list.
                list.setHasFixedSize(true);
                list.setLayoutManager(new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false));
                list.setAdapter(adapter);

                break;
            }
            case 3: { // 热门绘画数据头部
                holder.setImageResource2(R2.IdRes2.image, R2.DrawableRes2.ic_paint_recommend)
                        .setText(R2.IdRes2.title, context.getString(R2.StringRes2.painting_recommend));
                if (ThemeManager.isNightMode()) {
                    holder.findView(R2.IdRes2.image).setAlpha(0.7f);
                }
                break;
            }
            case 99:// 绘画类型的item
                // Painting rows use the base class's card binding.
                bindCard(holder, listItem);
                break;
            case 100: // 换一批footer
                // The footer's click handler is set again on every bind, so a recycled footer
                // reports to the current listener.
                holder.setOnClickListener2(R2.IdRes2.footer_rechange, view -> {
                    if (null != listener && (listener instanceof HomeClickListener)) {
                        ((HomeClickListener) listener).onRechangeClicked();
                    }
                });
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 主页面点击监听
     */
    public interface HomeClickListener extends CardClickListener {
        /**
         * Called when the change-batch footer is tapped.
         */
        void onRechangeClicked();

        /**
         * 热门活动点击回调
         */
        void onHotActivityClicked(HotActivityTag tag);

        /**
         * 头布局类型点击回调
         */
        void onCategoryClicked(String type);
    }
}
