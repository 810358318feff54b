/*
 * Shows a list of AttentionInfo entries in a RecyclerView, one row per entry with the nickname as
 * text and an avatar image loaded from its URL. Callers replace the whole list with
 * setAttentionInfos or add to its end with appendAttentionInfos, and each call notifies the
 * RecyclerView so it rebinds. Each bound row carries its entry as the view tag. If a click
 * listener has been set by the time a row is bound, that row gets it.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

public class AttentionListAdapter extends RecyclerView.Adapter<AttentionListAdapter.AttentionViewHolder> {
    @Nullable
    private View.OnClickListener itemClickListener;
    /**
     * Backing list owned by the adapter; both setters copy entries into it with addAll, so later
     * changes to the caller's list are not seen.
     */
    private List<AttentionInfo> attentionInfos = new ArrayList<>();

    @Override
    public void onBindViewHolder(AttentionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AttentionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(FollowingResources.Layouts.item_attention_list, parent, false);
        return new AttentionViewHolder(view);
    }

    public void bindHolder(AttentionViewHolder holder, int position) {
        final AttentionInfo info = attentionInfos.get(position);
        holder.nickName.setText(info.uname);
        ImageLoader.getInstance().loadImage(info.face, holder.avatar);
        // Storing the entry on the row lets the single shared click listener find out which entry
        // the clicked view shows.
        holder.itemView.setTag(info);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The group is returned as the view type, but createHolder ignores viewType, so every
        // group gets the same row layout; RecyclerView still only reuses holders between rows of
        // the same group.
        return attentionInfos.get(position).group;
    }

    @Override
    public int getItemCount() {
        return attentionInfos.size();
    }


    /**
     * infos must not be null. The new entries go in after the old ones: 10 old, 5 new and start 0
     * insert 5 at 10.
     */
    public void appendAttentionInfos(final int start, final List<AttentionInfo> infos) {
        // Must be read before addAll, because afterwards getItemCount already counts the new
        // entries and the insert would be reported past the end.
        int position = getItemCount() + start;
        attentionInfos.addAll(infos);
        notifyItemRangeInserted(position, infos.size());
    }

    public void setAttentionInfos(List<AttentionInfo> infos) {
        attentionInfos.clear();
        if (infos != null) {
            attentionInfos.addAll(infos);
        }
        // A null list just empties the adapter; a full data-set change is sent because the old and
        // new lists are not compared.
        notifyDataSetChanged();
    }

    static class AttentionViewHolder extends RecyclerView.ViewHolder {
        public TintTextView nickName;
        public StaticImageView avatar;

        AttentionViewHolder(View view) {
            super(view);
            nickName = (TintTextView) view.findViewById(FollowingResources.ViewIds.nick_name);
            avatar = (StaticImageView) view.findViewById(FollowingResources.ViewIds.avatar_image);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }
}
