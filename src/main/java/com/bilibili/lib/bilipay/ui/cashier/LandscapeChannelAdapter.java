/*
 * Binds a list of ChannelInfo into landscape rows that show a name and a logo, with at most one
 * row marked as selected. A click reads the row's position from its view tag, stores it, rebinds
 * every row so that only that row shows as selected, and then notifies the listener. Clicks are
 * gated by the adapter-wide itemsEnabled flag and by each holder's clickEnabled, but
 * setItemsEnabled only reaches the most recently created holder.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ThemePreferences;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;

/**
 * Description:横版支付渠道列表
 */
public class LandscapeChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ChannelInfo> channels;
    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectedPosition = -1;
    private LandscapeItemClickListener itemClickListener = null;
    /**
     * The most recently created holder; isItemsEnabled reads its state.
     */
    private LandscapeViewHolder activeHolder;
    /**
     * Checked in every holder's onClick, so setItemsEnabled(false) blocks all rows, even though
     * clickEnabled only changes on activeHolder.
     */
    private boolean itemsEnabled = true;

    /**
     * Interface definition for a callback to be invoked when a item in this view has been clicked.
     */
    public interface LandscapeItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Register a callback to be invoked when this item is clicked.
     *
     * @param clickListener The callback that will run
     */
    public void setOnItemClickListener(LandscapeItemClickListener clickListener) {
        itemClickListener = clickListener;
    }


    public LandscapeChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bilipay_item_pay_view_land, parent, false);
        // RecyclerView creates several holders, and each one overwrites activeHolder; earlier
        // holders keep their own clickEnabled.
        activeHolder = new LandscapeViewHolder(view);
        return activeHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof LandscapeViewHolder) || channels == null) {
            return;
        }
        // onClick reads this tag as the row's position. Setting it on every bind keeps it correct
        // when a holder is recycled for another row.
        holder.itemView.setTag(position);
        ChannelInfo info = channels.get(position);
        if (!TextUtils.isEmpty(info.payChannelName)) {
            String name = info.payChannelName;
            ((LandscapeViewHolder) holder).nameView.setText(name);
        } else {
            ((LandscapeViewHolder) holder).nameView.setText("");
        }
        // The logo is reloaded on every bind, including the full rebind that follows each click.
        ImageLoader.getInstance().loadImage(info.payChannelLogo, ((LandscapeViewHolder) holder).logoView);
        // Selected state is set in both branches, so a recycled holder does not keep the previous
        // row's selection.
        if (selectedPosition == position) {
            ((LandscapeViewHolder) holder).logoView.setSelected(true);
            ((LandscapeViewHolder) holder).nameView.setSelected(true);
        } else {
            ((LandscapeViewHolder) holder).logoView.setSelected(false);
            ((LandscapeViewHolder) holder).nameView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    public class LandscapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected boolean clickEnabled = true;
        protected TextView nameView;
        protected BilipayImageView logoView;

        public LandscapeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_payname);
            logoView = (BilipayImageView) itemView.findViewById(R.id.iv_pay);
            logoView.setFitNightMode(ThemePreferences.isLightTheme(itemView.getContext()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both this holder's flag and the adapter-wide flag must be true for a click to count.
            if (!clickEnabled || !itemsEnabled) {
                return;
            }

            // The tag is unboxed to int, so a holder clicked before its first bind throws.
            selectedPosition = (int) view.getTag();
            // Rebinds all rows so that the old selection is cleared and the new one is drawn.
            LandscapeChannelAdapter.this.notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, (int) view.getTag());
            }
        }


        /**
         * 设置点击事件是否可用
         */
        public void setClickEnabled(boolean clickEnabled) {
            this.clickEnabled = clickEnabled;
        }

        public boolean isClickEnabled() {
            return clickEnabled;
        }

    }

    public void setItemsEnabled(boolean enable) {
        itemsEnabled = enable;
        if (activeHolder != null) {
            activeHolder.setClickEnabled(enable);
        }
    }

    public boolean isItemsEnabled() {
        // Reads only the last created holder's clickEnabled, not itemsEnabled. It returns false
        // before any holder exists, even right after setItemsEnabled(true).
        return activeHolder != null ? activeHolder.isClickEnabled() : false;
    }
}
