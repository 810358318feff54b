/*
 * Drives a rotating banner row built from server info items plus an optional unread-message item.
 * setItems keeps the beans that have a link, and rebuildItems then drops type 2 entries and
 * splices in the message. setMessage only stores the message, so it must be called before setItems
 * for the message to appear. The resulting list is the single item handed to
 * FlipperInfoViewHolder, which turns each model into a view and starts or stops the ViewFlipper.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.bilibili.upper.api.bean.UpMessageBean;
import com.bilibili.upper.api.bean.UpperFlags;
import com.bilibili.upper.flipperinfo.model.FlipperInfoItemBean;
import com.bilibili.upper.flipperinfo.model.FlipperItemModel;

import java.util.ArrayList;
import java.util.List;

public class FlipperInfoSection extends RenderableSection {

    /**
     * rebuildItems replaces this list rather than mutating it, and it is never null.
     */
    private List<FlipperItemModel> items = new ArrayList<>();
    @Nullable
    private FlipperItemModel messageItem;
    private int viewType;

    public FlipperInfoSection(int viewType) {
        this.viewType = viewType;
    }

    public void setItems(List<FlipperInfoItemBean> beans) {
        items.clear();
        if (beans != null) {
            for (FlipperInfoItemBean bean : beans) {
                // Entries without a link are dropped before the type filter runs.
                if (!TextUtils.isEmpty(bean.link)) {
                    items.add(new FlipperItemModel(bean));
                }
            }
        }
        rebuildItems();
    }

    public void setMessage(Context context, @Nullable UpMessageBean bean) {
        // A missing bean, or an unread flag that UpperFlags reports as off, clears the message
        // item.
        if (bean == null || UpperFlags.isOff(bean.unread)) {
            messageItem = null;
        } else {
            messageItem = new FlipperItemModel(context, bean);
        }
    }

    // 去掉 type 为 2 的条目，并插入消息条目
    private void rebuildItems() {
        List<FlipperItemModel> newItems = new ArrayList<>();
        for (FlipperItemModel item : items) {
            if (item.getType() != 2) {
                newItems.add(item);
            }
        }
        if (messageItem != null) {
            // The message goes second when at least two items remain: [A, B, C] becomes [A, M, B,
            // C], while [A] becomes [A, M] and an empty list becomes [M].
            if (newItems.size() >= 2) {
                newItems.add(1, messageItem);
            } else {
                newItems.add(messageItem);
            }
        }
        items = newItems;
    }

    @Nullable
    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_bili_app_flipper_info_section, parent, false);
            return new FlipperInfoViewHolder(view);
        }
        return null;
    }

    @Override
    public Object getItem2(int position) {
        return items;
    }

    @Override
    public int getCount5() {
        return items != null && items.size() != 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public static class FlipperInfoViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        private ViewFlipper flipper;
        private Context context;

        FlipperInfoViewHolder(View itemView) {
            super(itemView);
            flipper = itemView.findViewById(R.id.vf_flipper_info);
            context = itemView.getContext();
        }

        @Override
        public void bindData(final Object data) {
            //noinspection unchecked
            if (data instanceof List) {
                List<FlipperItemModel> itemModels = (List<FlipperItemModel>) data;
                flipper.removeAllViews();
                int count = 0;
                for (FlipperItemModel item : itemModels) {
                    FlipperInfoItemView view = FlipperInfoFactory.create(context, item);
                    if (view != null) {
                        flipper.addView(view);
                        ++count;
                    }
                }
                // A lone view is held still; otherwise the flipper rotates through the views
                // FlipperInfoFactory could build, and models for which it returned null are
                // skipped.
                if (count == 1) {
                    flipper.stopFlipping();
                } else {
                    flipper.startFlipping();
                }
            }
        }
    }
}
