/*
 * Binds ChannelInfo into portrait rows that show a name with an optional quote, a logo, a radio
 * button, an optional redirect link and an optional horizontal list of instalment terms. The
 * selected position starts at 0. The selected row has its radio checked and its terms shown, and
 * its PortTermAdapter becomes stageAdapter, which getSelectedStage reads. Clicks set the selection
 * from the row's view tag, rebind all rows and notify the listener; they are gated by itemsEnabled
 * and by each holder's clickEnabled.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.player.ThemePreferences;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.ui.base.hybrid.BilipayBaseWebActivity;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:竖版支付渠道列表
 */
public class PortChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ChannelInfo> channels;
    /**
     * Starting at 0 means the first channel is checked before any click.
     */
    private int selectedPosition = 0;
    /**
     * A value of 1 swaps in a different radio drawable; any other value keeps the layout's
     * drawable.
     */
    private int styleType;
    /**
     * Replaced each time the selected row is bound, so getSelectedStage reads the selected
     * channel's terms.
     */
    private PortTermAdapter stageAdapter;
    /**
     * Each new holder overwrites this, so setItemsEnabled and isItemsEnabled only affect or read
     * the last created holder.
     */
    private PortViewHolder activeHolder;
    private boolean itemsEnabled = true;
    private PortItemClickListener itemClickListener = null;


    /**
     * Interface definition for a callback to be invoked when a item in this view has been clicked.
     */
    public interface PortItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Register a callback to be invoked when this item is clicked.
     *
     * @param clickListener The callback that will run
     */
    public void setOnItemClickListener(PortItemClickListener clickListener) {
        itemClickListener = clickListener;
    }


    public PortChannelAdapter(Context context, ArrayList<ChannelInfo> channels, int styleType) {
        this.context = context;
        this.channels = channels;
        this.styleType = styleType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bilipay_item_pay_view_port, parent, false);
        activeHolder = new PortViewHolder(view);
        return activeHolder;
    }

    /**
     * Does not notify the adapter, so the change shows only after the caller triggers a rebind.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof PortViewHolder) || channels == null) {
            return;
        }
        holder.itemView.setTag(position);
        ChannelInfo info = channels.get(position);
        if (!TextUtils.isEmpty(info.payChannelName)) {
            String name = info.payChannelName;
            // The quote is appended right after the name with no separator. A quote without a name
            // still results in empty text.
            if (!TextUtils.isEmpty(info.channelQuote)) {
                name += info.channelQuote;
            }
            ((PortViewHolder) holder).nameView.setText(name);
        } else {
            ((PortViewHolder) holder).nameView.setText("");
        }
        ImageLoader.getInstance().loadImage(info.payChannelLogo, ((PortViewHolder) holder).logoView);

        // The redirect row appears only when there is a description; the URL then decides whether
        // the row is clickable.
        if (!TextUtils.isEmpty(info.channelRedirectDesc)) {
            ((PortViewHolder) holder).jumpInfoLayout.setVisibility(View.VISIBLE);
            ((PortViewHolder) holder).jumpTitleView.setVisibility(View.VISIBLE);
            ((PortViewHolder) holder).jumpTitleView.setText(info.channelRedirectDesc);
            if (!TextUtils.isEmpty(info.channelRedirectUrl)) {
                ((PortViewHolder) holder).jumpTitleView.setTextColor(((PortViewHolder) holder).jumpTitleColors);
                ((PortViewHolder) holder).jumpArrowView.setVisibility(View.VISIBLE);
                ((PortViewHolder) holder).jumpInfoLayout.setOnClickListener(view -> {
                    // The URL is reported as a click event before the web page opens.
                    Map<String, String> map = new HashMap<>(16);
                    map.put("channelurl", info.channelRedirectUrl);
                    ReportUtils.reportClick("app_cashier_channel_url", JSON.toJSONString(map));

                    // The page is started from the adapter's context, not from the clicked view's
                    // context.
                    Intent intent = new Intent(context, BilipayBaseWebActivity.class);
                    intent.putExtra("load_url", info.channelRedirectUrl);
                    context.startActivity(intent);
                });
            } else {
                ((PortViewHolder) holder).jumpTitleView.setTextColor(context.getResources().getColor(R.color.daynight_color_text_supplementary_dark));
                ((PortViewHolder) holder).jumpArrowView.setVisibility(View.GONE);
                ((PortViewHolder) holder).jumpInfoLayout.setOnClickListener(null);
            }
        } else {
            ((PortViewHolder) holder).jumpInfoLayout.setVisibility(View.GONE);
        }

        // 表示如果有分期选项，那么执行分期功能
        PortTermAdapter termAdapter = null;
        // A new layout manager and a new PortTermAdapter are created on every bind. Any term state
        // held by the previous adapter is therefore dropped, including on the rebind that follows
        // a click.
        if (info.eachTermPriceList != null && info.eachTermPriceList.size() > 0) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((PortViewHolder) holder).stagesView.setLayoutManager(linearLayoutManager);
            termAdapter = new PortTermAdapter(context, info.eachTermPriceList);
            ((PortViewHolder) holder).stagesView.setAdapter(termAdapter);
            ((PortViewHolder) holder).stagesView.setVisibility(View.VISIBLE);
        } else {
            ((PortViewHolder) holder).stagesView.setVisibility(View.GONE);
        }


        // stageAdapter is replaced only while the selected row is bound. It becomes null when that
        // channel has no terms, so getSelectedStage then returns 0. Non-selected rows always hide
        // their terms.
        if (selectedPosition == position) {
            stageAdapter = termAdapter;
            ((PortViewHolder) holder).checkButton.setChecked(true);
        } else {
            ((PortViewHolder) holder).checkButton.setChecked(false);
            ((PortViewHolder) holder).stagesView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.size() : 0;
    }

    public class PortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected boolean clickEnabled = true;
        protected TextView nameView;
        protected BilipayImageView logoView;
        protected RadioButton checkButton;
        protected RecyclerView stagesView;

        // 跳转详细功能
        protected LinearLayout jumpInfoLayout;
        protected TextView jumpTitleView;
        protected TintImageView jumpArrowView;
        protected ColorStateList jumpTitleColors;


        public PortViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_payname);
            logoView = (BilipayImageView) itemView.findViewById(R.id.iv_pay);
            logoView.setFitNightMode(ThemePreferences.isLightTheme(itemView.getContext()));
            checkButton = (RadioButton) itemView.findViewById(R.id.check_button);

            jumpInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_channel_jump_info);
            jumpTitleView = (TextView) itemView.findViewById(R.id.tv_channel_jump_title);
            // Captured before any bind changes the colour, so these are the layout's original
            // colours.
            jumpTitleColors = jumpTitleView.getTextColors();
            jumpArrowView = (TintImageView) itemView.findViewById(R.id.iv_channel_jump_arrow);

            // Reads the outer adapter's styleType, since this holder is an inner class.
            if (styleType == 1) {
                checkButton.setButtonDrawable(R.drawable.bilipay_style_radiobutton_subject);
            }
            stagesView = (RecyclerView) itemView.findViewById(R.id.pay_stages);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both this holder's flag and the adapter-wide flag must be true for a click to count.
            if (!clickEnabled || !itemsEnabled) {
                return;
            }

            // The tag is unboxed to int, so the row must have been bound first.
            selectedPosition = (int) view.getTag();
            // The full rebind moves the radio check and replaces stageAdapter with the new
            // selected row's term adapter.
            PortChannelAdapter.this.notifyDataSetChanged();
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

    public int getSelectedStage() {
        // Returns 0 when the selected row has no term adapter.
        return stageAdapter != null ? stageAdapter.getSelectedTerm() : 0;
    }

    public void setItemsEnabled(boolean enable) {
        itemsEnabled = enable;
        if (activeHolder != null) {
            activeHolder.setClickEnabled(enable);
        }
    }

    public boolean isItemsEnabled() {
        // Reads only the last created holder's flag; it returns false before any holder exists.
        return activeHolder != null ? activeHolder.isClickEnabled() : false;
    }
}
