/*
 * RecyclerView adapter that shows search hot words as tappable chips. It reads words and widths
 * from a HotWordsProvider: each bound row gets its text and a width computed from that text, and a
 * tap passes the word to the HotWordClickListener. At most ten rows are shown, and none when there
 * is no provider.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class HotWordAdapter extends RecyclerView.Adapter {
    private Context context;
    private HotWordsProvider provider;
    private HotWordClickListener clickListener;
    public HotWordAdapter(Context context, HotWordsProvider provider, HotWordClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        this.provider = provider;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one view type, so viewType is passed along but not used.
        return createHotWordHolder(parent, viewType);
    }
    @NonNull
    public HotWordViewHolder createHotWordHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(EditorResources.layout.layout_video_editor_bgm_search_recommend_item, parent,false);
        return new HotWordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHotWord((HotWordViewHolder)holder, position);
    }
    public void bindHotWord(@NonNull HotWordViewHolder holder, int position) {
        HotWordItem word = provider.getHotWord(position);
        String name = word.getName();
        // The width is set on every bind because a recycled view keeps the width of the word it
        // showed before.
        int size = provider.getWidth(name);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = size;
        holder.itemView.setLayoutParams(params);
        holder.text.setText(name);
        // The lambda captures this position's word, so a recycled view reports the word it now
        // shows.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onHotWordClick(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The cap of 10 matches the ten words HotWordsProvider keeps; a provider whose request has
        // not finished yields 0 rows.
        return provider != null ? Math.min(provider.getCount(), 10) : 0;
    }

    static class HotWordViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        HotWordViewHolder(View root) {
            super(root);
            icon = (ImageView) root.findViewById(EditorResources.id.iv_icon);
            text = (TextView) root.findViewById(EditorResources.id.tv_hot_word);
        }
    }
    public interface HotWordClickListener {
        void onHotWordClick(HotWordItem hotWord);
    }
}
