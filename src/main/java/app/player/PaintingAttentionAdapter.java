/*
 * Feeds a RecyclerView with painting cards followed by an optional footer row. getItemViewType
 * maps each item to one of three card kinds by category and picture count, and onCreateViewHolder
 * builds the matching card. onBindViewHolder fills the card and attaches the shared
 * PaintingActions listener. The public methods replace, append, remove and patch items in the one
 * list these callbacks read; setItems, setFooterVisible and updateLikeStatus refresh the whole
 * view.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.painting.api.entity.PaintingAttentionItem;
import com.bilibili.bplus.painting.api.entity.PaintingConstants;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表adapter
 */
public class PaintingAttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PaintingAttentionItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Either 0 or 1: whether a footer row follows the items. Only setFooterVisible changes it.
     */
    private int footerCount = 0;
    /**
     * Holds the logged-in account's id, read on construction and on each setItems; it keeps its
     * previous value when no one is logged in.
     */
    private long userId;
    private PaintingActions listener;

    private static final int ITEM_FOOTER = 1;

    public PaintingAttentionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        refreshUserId();
    }

    private void refreshUserId() {
        if (context != null && AccountLoginHelper.isLoggedIn(context)) {
            userId = BiliAccount.getInstance(context).getMid();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Types 3, 4 and 5 come from getItemViewType; any type other than these and the footer
        // yields null.
        if (viewType == ITEM_FOOTER) { // footer
            return new FooterViewHolder(inflater.inflate(R2.LayoutRes2.item_painting_waterfull_footer, parent, false));
        } else if (viewType == 3) {
            return PaintingDailyCard.create(context, parent);
        } else if (viewType == 4) {
            return PaintingCosCard.create(context, parent);
        } else if (viewType == 5) {
            return PaintingSpecialDailyCard.create(context, parent);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to items.size() is the one just past the last item, which is only
        // counted while footerCount is 1.
        if (position == items.size()) { // 判断是否为footer
            return ITEM_FOOTER;
        }
        PaintingAttentionItem item = items.get(position);
        // A daily-category card with one picture becomes type 5 and with several pictures 3; a
        // card in any other category becomes 4.
        if (item.mPaintingCardItem != null) {
            // 日常分类：单图为5，多图为3；其他分类为4
            if (item.mPaintingCardItem.isDailyCategory()) {
                if (item.mPaintingCardItem.isSinglePicture()) {
                    return 5;
                } else {
                    return 3;
                }
            } else {
                return 4;
            }
        }
        // Items without card data get the footer type, so they are created as footer rows rather
        // than yielding null.
        return ITEM_FOOTER; //未知情况，兼容下
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders match no branch and stay unbound. Each card branch skips items without
        // card data and applies settings only when the inner item exists.
        if (holder instanceof PaintingCosCard) {
            PaintingAttentionItem item = items.get(position);
            if (item != null && item.mPaintingCardItem != null) {
                ((PaintingCosCard) holder).bindItem(item.mPaintingCardItem);
                ((PaintingCosCard) holder).setListener(listener);
                //设置设定状态
                if (item.mPaintingCardItem.item != null) {
                    ((PaintingCosCard) holder).setSetting(item.mPaintingCardItem.item.settings);
                }
            }
        } else if (holder instanceof PaintingDailyCard) {
            PaintingAttentionItem item = items.get(position);
            if (item != null && item.mPaintingCardItem != null) {
                ((PaintingDailyCard) holder).bindItem(item.mPaintingCardItem);
                ((PaintingDailyCard) holder).setListener(listener);
                //设置设定状态
                if (item.mPaintingCardItem.item != null) {
                    ((PaintingDailyCard) holder).setSetting(item.mPaintingCardItem.item.settings);
                }
            }
        } else if (holder instanceof PaintingSpecialDailyCard) {
            PaintingAttentionItem item = items.get(position);
            if (item != null && item.mPaintingCardItem != null) {
                ((PaintingSpecialDailyCard) holder).bindItem(item.mPaintingCardItem);
                ((PaintingSpecialDailyCard) holder).setListener(listener);
                //设置设定状态
                if (item.mPaintingCardItem.item != null) {
                    ((PaintingSpecialDailyCard) holder).setSetting(item.mPaintingCardItem.item.settings);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row when visible; for example, 10 items with the footer shown give
        // 11.
        return items == null ? 0 : items.size() + footerCount;
    }

    public void setItems(List<PaintingAttentionItem> items) {
        // A null or empty list is ignored, so the previous items stay shown. The list is kept by
        // reference, so later appends and removals change the caller's list too.
        if (items != null && !items.isEmpty()) {
            this.items = items;
            refreshUserId();
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<PaintingAttentionItem> items) {
        if (items != null && !items.isEmpty()) {
            // The start is read before addAll so it points at the first new row; 10 existing items
            // plus 5 new give start 10 and count 5.
            int startPos = this.items.size();
            int itemCount = items.size();
            this.items.addAll(items);
            c(startPos, itemCount);
        }
    }

    public PaintingAttentionItem getItem(int pos) {
        PaintingAttentionItem item = null;
        if (items != null && pos >= 0 && pos < items.size()) {
            item = items.get(pos);
        }
        return item;
    }

    public void setFooterVisible(boolean visible) {
        this.footerCount = visible ? 1 : 0;
        notifyDataSetChanged();
    }

    //删除item
    public void removeItem(int position) {
        // Positions outside the item range are ignored.
        if (items != null && position >= 0 && position <= items.size() - 1) {
            items.remove(position);
            f(position);
        }
    }

    /**
     * 更新动态点赞、取消点赞
     *
     * @param id       动态id
     * @param likeFlag 点赞状态
     */
    public void updateLikeStatus(long id, int likeFlag, int totalLikeCount) {
        // Ids of zero or below, and an empty list, end the update at once.
        if (id <= 0 || items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            PaintingAttentionItem item = items.get(i);

            // Every item with a matching docId gets the new total. The like flag changes only for
            // flagOn or flagOff and is left alone for any other value. Each match refreshes the
            // whole view.
            if (null != item.mPaintingCardItem && item.mPaintingCardItem.item != null && item.mPaintingCardItem.item.docId == id) {
                item.mPaintingCardItem.item.likeSumTotal = totalLikeCount;
                if (likeFlag == PaintingConstants.flagOn) {
                    item.mPaintingCardItem.item.like = PaintingConstants.flagOn;
                } else if (likeFlag == PaintingConstants.flagOff) {
                    item.mPaintingCardItem.item.like = PaintingConstants.flagOff;
                }
                notifyDataSetChanged();
            }

        }
    }

    public void setListener(PaintingActions listener) {
        this.listener = listener;
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
