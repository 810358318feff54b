/*
 * Presents the supported payment channels as one section row that holds a nested vertical list,
 * and tracks which channel is selected. setInfo feeds a VipPayChannelInfo into the shared
 * ChannelState. That state keeps only the channels PayChannelManager supports and picks a default
 * selection. The section reports one row while any channel survives. ChannelViewHolder binds that
 * state and builds the inner ChannelListAdapter once. The list shows the first two channels until
 * the show-more button sets showAll. Item taps call ChannelState.select and refresh the inner
 * list, and getSelectedChannel reads the choice back.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipChannelItem;
import com.bilibili.app.vip.module.VipPayChannelInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.PayChannelManager;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道adapter
 */
public class PayChannelAdapter extends RenderableSection {
    final private String mainWebUrl = "activity://main/web";

    /**
     * One state object is shared by the section, its holder and the inner list; getItem2 returns
     * it for every position.
     */
    private ChannelState state = new ChannelState();
    private int viewType;

    public PayChannelAdapter(int tp) {
        viewType = tp;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_vip_pay_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public Object getItem2(int position) {
        return state;
    }

    @Override
    public int getCount5() {
        // The section shows either a single row that contains the whole nested list or nothing, so
        // an empty filtered list hides it entirely.
        if (state.channels == null || state.channels.size() <= 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public void setInfo(VipPayChannelInfo info) {
        state.update(info);
    }

    /**
     * Returns null when no supported channel exists, because update then leaves selectedChannel
     * unset.
     */
    public VipChannelItem getSelectedChannel() {
        return (state != null) ? state.selectedChannel : null;
    }

    private static class ChannelState {
        public List<VipChannelItem> channels = new ArrayList<>();
        public VipChannelItem selectedChannel;
        public String defaultPayChannel;
        public boolean showAll;
        /**
         * Set by bindData once the current channel list has been rendered; update clears it so the
         * next bind refreshes the views.
         */
        public boolean bound;
        /**
         * Number of channels shown before show-more is pressed; it also limits which channels may
         * become the default selection.
         */
        public static int defaultVisibleCount = 2;

        public ChannelState() {

        }

        public void update(VipPayChannelInfo info) {
            // Resetting bound and showAll means new info collapses the list back to the default
            // rows and forces the next bind to refresh.
            channels.clear();
            bound = false;
            showAll = false;

            // Clears the isSelected flag on the previous item, which may belong to older info,
            // before dropping the reference.
            if (selectedChannel != null) {
                selectedChannel.isSelected = false;
                selectedChannel = null;
            }

            if (info == null) {
                return;
            }

            defaultPayChannel = info.defaultPayChannel;

            // Only channels that PayChannelManager reports as supported are kept, in the order the
            // info lists them.
            for (VipChannelItem channel : info.channels) {
                if (PayChannelManager.INSTANCE.isSupportChannel(channel.payChannel)) {
                    channels.add(channel);
                }
            }

            // For example, 5 supported channels give count 2, and 1 supported channel gives count
            // 1.
            int count = (channels.size() > defaultVisibleCount) ? defaultVisibleCount : channels.size();

            // only the channels visible without expanding can become the default selection
            for (int i = 0; i < count; i++) {
                VipChannelItem channel = channels.get(i);
                // A default channel beyond the visible ones is ignored: with defaultPayChannel
                // matching index 3, no match occurs here and index 0 is chosen below; a null
                // default never matches.
                if (channel.payChannel.equalsIgnoreCase(defaultPayChannel)) {
                    select(channel);
                }
            }

            // Falls back to the first supported channel, so a non-empty list always ends with a
            // selection.
            if (selectedChannel == null && channels.size() > 0) {
                select(channels.get(0));
            }
        }

        /**
         * Keeps one item flagged isSelected at a time by clearing the old flag before setting the
         * new one; item must be non-null.
         */
        public void select(VipChannelItem item) {
            if (selectedChannel != null) {
                selectedChannel.isSelected = false;
            }
            selectedChannel = item;
            selectedChannel.isSelected = true;

        }
    }

    private class ChannelViewHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

        private RecyclerView recyclerView;
        private TextView showMoreButton;
        private ChannelListAdapter listAdapter;

        public ChannelViewHolder(View view) {
            super(view);

            recyclerView = view.findViewById(R.id.recyclerview);
            showMoreButton = view.findViewById(R.id.btn_show_more_channel);
            showMoreButton.setOnClickListener(this);

            // Keeps the nested list from taking focus, including in touch mode.
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setFocusable(false);
        }

        @Override
        public void bindData(Object data) {
            if (!(data instanceof ChannelState)) {
                return;
            }

            ChannelState bundle = (ChannelState) data;


            // Rebinding the same state to a holder that is already set up does nothing until
            // update() clears bound again.
            if (bundle != null && (!bundle.bound || listAdapter == null)) {
                bundle.bound = true;

                // The show-more button appears only when more than defaultVisibleCount channels
                // exist, e.g. 3 or more.
                showMoreButton.setVisibility((bundle.channels.size() > ChannelState.defaultVisibleCount) ? View.VISIBLE : View.GONE);

                // The layout manager and inner adapter are created once per holder; later binds
                // only notify the existing adapter.
                if (listAdapter == null) {
                    LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(manager);

                    listAdapter = new ChannelListAdapter();
                    recyclerView.setAdapter(listAdapter);
                }

                listAdapter.notifyDataSetChanged();
            }
        }

        private class ChannelListAdapter extends RecyclerView.Adapter {

            @NonNull
            @Override
            public ChannelItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_vip_channel_item, parent, false);
                return new ChannelItemHolder(v);
            }


            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindItem((ChannelItemHolder) holder, position);
            }

            void bindItem(@NonNull ChannelItemHolder holder, int pos) {

                // Reads the outer adapter's state directly rather than the bound data, so it
                // always shows the latest channel list.
                final VipChannelItem item = state.channels.get(pos);

                holder.name.setText(item.payChannelName);
                holder.describe.setText(item.disCountInfo);
                holder.checkBox.setChecked(item.isSelected);


                ImageLoader.getInstance().loadImage(item.payChannelLogo, holder.icon);

                // Tapping the discount text opens its URL through the router's web route only when
                // a URL is set; otherwise the tap does nothing.
                holder.describe.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(item.disCountInfoUrl)) {
                        Router.getGlobal()
                                .withContext(holder.itemView.getContext())
                                .withUri(Uri.parse(item.disCountInfoUrl))
                                .open(mainWebUrl);
                    }
                });

                // pos is captured at bind time; the whole list is refreshed so the previously
                // checked radio button is redrawn unchecked.
                holder.itemView.setOnClickListener(v -> {
                    state.select(state.channels.get(pos));
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                int count = 0;

                // Both branches start from the full size, and only the collapsed case is capped: 5
                // channels show 2 rows until showAll is set, then 5.
                if (state.showAll) {
                    count = state.channels.size();
                } else {
                    count = state.channels.size();
                    if (count > ChannelState.defaultVisibleCount) {
                        count = ChannelState.defaultVisibleCount;
                    }
                }

                return count;
            }

            private class ChannelItemHolder extends RecyclerView.ViewHolder {
                private ImageView icon;
                private TextView name;
                private TextView describe;
                private TintRadioButton checkBox;

                public ChannelItemHolder(View view) {
                    super(view);

                    icon = view.findViewById(R.id.iv_channel_icon);
                    name = view.findViewById(R.id.tv_channel_name);
                    describe = view.findViewById(R.id.tv_channel_describe);
                    checkBox = view.findViewById(R.id.cb_check_box);
                }
            }

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_show_more_channel) {
                // showAll stays true until the next update call, and the button is hidden so it
                // cannot be pressed twice.
                state.showAll = true;
                showMoreButton.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
