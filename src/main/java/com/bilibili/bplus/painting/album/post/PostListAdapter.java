package com.bilibili.bplus.painting.album.post;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.player.PaintingRouter;

import com.bilibili.bplus.painting.api.entity.PaintingItem;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;

/**
 * The creative center's list of the user's own posts: a row a post (its first picture, title,
 * upload time and counts; a tap opens the post), and a loading footer while more pages remain
 * (onShow / onHide).
 */
public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_POST = 0;
    private static final int TYPE_FOOTER = 1;

    private final PaintingPostFragment fragment;
    private final List<PaintingItem> items = new ArrayList<>();
    private boolean footerShown;

    public PostListAdapter(PaintingPostFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<PaintingItem> list) {
        items.clear();
        addItems(list);
    }

    public void addItems(List<PaintingItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** More pages remain: the footer shows. */
    public void onShow() {
        footerShown = true;
        notifyDataSetChanged();
    }

    /** The last page is in: no footer. */
    public void onHide() {
        footerShown = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_POST : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_painting_post_footer, parent, false)) {
            };
        }
        return new PostHolder(inflater.inflate(R.layout.item_painting_post, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostHolder) {
            ((PostHolder) holder).bind(items.get(position));
        }
    }

    private class PostHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final TextView time;
        private final TextView counts;

        PostHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            counts = itemView.findViewById(R.id.counts);
        }

        void bind(final PaintingItem item) {
            if (item.pictures != null && !item.pictures.isEmpty()) {
                ImageLoaderFacade.display(itemView.getContext(), cover, item.pictures.get(0).src, R.drawable.bili_default_image_tv);
            } else {
                cover.setImageResource(R.drawable.bili_default_image_tv);
            }
            title.setText(item.title);
            time.setText(item.uploadTimeDesc);
            counts.setText(itemView.getContext().getString(R.string.painting_post_counts, item.viewCount, item.likeCount));
            itemView.setOnClickListener(v -> PaintingRouter.openPaintingDetail(fragment.getContext(), item.docId, false, 0));
        }
    }
}
