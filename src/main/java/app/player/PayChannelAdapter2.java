/*
 * Lists payment channels as single-choice rows, each with a name, a logo, an optional redirect
 * link and, for the chosen row, a horizontal list of installment terms. Selection lives in
 * selectedIndex: a row click reads the position stored in the row's tag, updates it, rebinds all
 * rows and then tells the listener. Binding the selected row also passes a pixel offset to the
 * view model. Each row with terms creates a new PayTermAdapter, which getTermCount later reads.
 */
package app.player;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.mall.base.context.MallContext;
import com.mall.ui.BaseSubmitViewModel;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayChannelAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnChannelClickListener listener;

    /**
     * Position of the checked row; stays 0 until setSelectedIndex or a click changes it.
     */
    private int selectedIndex = 0;

    private Context context;

    private ArrayList<ChannelInfo> channels;

    private int payType;

    /**
     * Holds the term adapter of the most recently bound row that had terms, which is not
     * necessarily the selected row.
     */
    private PayTermAdapter termAdapter;

    private BaseSubmitViewModel viewModel;

    public PayChannelAdapter2(Context context, ArrayList<ChannelInfo> channels, int payType, BaseSubmitViewModel baseSubmitViewModel) {
        this.listener = null;
        this.viewModel = null;
        this.context = context;
        this.channels = channels;
        this.payType = payType;
        this.viewModel = baseSubmitViewModel;
    }

    public void setOnChannelClickListener(OnChannelClickListener onChannelClickListener) {
        this.listener = onChannelClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ChannelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ResourceIds10.LayoutRes2.mall_item_pay_view_port, viewGroup, false));
    }

    /**
     * Sets the selection without notifying, so the change shows only after the next rebind.
     */
    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        String str;
        if ((holder instanceof ChannelViewHolder) && this.channels != null) {
            // The position is stored on the row view so ChannelViewHolder.onClick can read it
            // back.
            holder.itemView.setTag(Integer.valueOf(i));
            ChannelInfo channelInfo = channels.get(i);
            // The quote is appended straight after the name with no separator, so name "A" and
            // quote "B" show as "AB"; an empty name leaves the row blank even when a quote exists.
            if (!TextUtils.isEmpty(channelInfo.payChannelName)) {
                str = channelInfo.payChannelName;
                if (!TextUtils.isEmpty(channelInfo.channelQuote)) {
                    str = str + channelInfo.channelQuote;
                }
                ((ChannelViewHolder) holder).nameView.setText(str);
            } else {
                ((ChannelViewHolder) holder).nameView.setText("");
            }
            ImageLoader.getInstance().loadImage(channelInfo.payChannelLogo, ((ChannelViewHolder) holder).logoView);
            // The redirect row shows only when a description
            // exists; without a URL it stays visible but greyed, with no arrow and no click
            // action.
            if (!TextUtils.isEmpty(channelInfo.channelRedirectDesc)) {
                ((ChannelViewHolder) holder).jumpContainer.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).jumpTitle.setVisibility(View.VISIBLE);
                ((ChannelViewHolder) holder).jumpTitle.setText(channelInfo.channelRedirectDesc);
                // Recycled rows may have been greyed or given a click listener, so both branches
                // set the color, the arrow and the listener again.
                if (!TextUtils.isEmpty(channelInfo.channelRedirectUrl)) {
                    ((ChannelViewHolder) holder).jumpTitle.setTextColor(((ChannelViewHolder) holder).jumpTitleColors);
                    ((ChannelViewHolder) holder).jumpArrow.setVisibility(View.VISIBLE);
                    ((ChannelViewHolder) holder).jumpContainer.setOnClickListener(view -> {
                        // The click reports the redirect URL as JSON under the key "channelurl"
                        // before routing to it.
                        Map hashMap = new HashMap(16);
                        hashMap.put("channelurl", channelInfo.channelRedirectUrl);
                        ReportUtils.reportClick("app_cashier_channel_url", JSON.toJSONString(hashMap));
                        Router.getGlobal().withContext(context).getInstance(channelInfo.channelRedirectUrl);
                    });
                } else {
                    ((ChannelViewHolder) holder).jumpTitle.setTextColor(context.getResources().getColor(ResourceIds10.ColorRes2.daynight_color_text_supplementary_dark));
                    ((ChannelViewHolder) holder).jumpArrow.setVisibility(View.GONE);
                    ((ChannelViewHolder) holder).jumpContainer.setOnClickListener(null);
                }
            } else {
                ((ChannelViewHolder) holder).jumpContainer.setVisibility(View.GONE);
            }
            // Terms show only when the list is non-empty; the visibility set here is overridden to
            // GONE below for any row that is not selected.
            if (channelInfo.eachTermPriceList == null || channelInfo.eachTermPriceList.size() <= 0) {
                ((ChannelViewHolder) holder).termList.setVisibility(View.GONE);
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // The terms scroll sideways.
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((ChannelViewHolder) holder).termList.setLayoutManager(linearLayoutManager);
                // A new adapter is built on every bind, so a term picked earlier in this row goes
                // back to the first term.
                termAdapter = new PayTermAdapter(context, channelInfo.eachTermPriceList);
                ((ChannelViewHolder) holder).termList.setAdapter(termAdapter);
                ((ChannelViewHolder) holder).termList.setVisibility(View.VISIBLE);
            }
            if (selectedIndex == i) {
                ((ChannelViewHolder) holder).radioButton.setChecked(true);
                // The value is 50dp converted to pixels, times the row number counted from 1; for
                // example, selected position 2 gives three times 50dp in pixels.
                viewModel.setTimestamp(UiUtils.dp2px(MallContext.getInstance().getApplication(), 50.0F) * (i + 1));
                return;
            }
            ((ChannelViewHolder) holder).radioButton.setChecked(false);
            ((ChannelViewHolder) holder).termList.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.channels != null ? this.channels.size() : 0;
    }

    /**
     * Returns the term last bound as selected in termAdapter, or 0 when no row with terms has been
     * bound yet.
     */
    public int getTermCount() {
        return this.termAdapter != null ? this.termAdapter.getTerm() : 0;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView jumpArrow;
        protected LinearLayout jumpContainer;
        protected TextView jumpTitle;
        private ColorStateList jumpTitleColors;
        protected TextView nameView;
        protected BilipayImageView logoView;
        protected RadioButton radioButton;
        protected RecyclerView termList;

        public ChannelViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(ResourceIds10.IdRes2.tv_payname);
            this.logoView = (BilipayImageView) view.findViewById(ResourceIds10.IdRes2.iv_pay);
            this.radioButton = (RadioButton) view.findViewById(ResourceIds10.IdRes2.check_button);
            this.jumpContainer = (LinearLayout) view.findViewById(ResourceIds10.IdRes2.ll_channel_jump_info);
            this.jumpTitle = (TextView) view.findViewById(ResourceIds10.IdRes2.tv_channel_jump_title);
            // Captured once here so that a row greyed for a missing URL can get its original
            // colors back when it is recycled.
            this.jumpTitleColors = this.jumpTitle.getTextColors();
            this.jumpArrow = (ImageView) view.findViewById(ResourceIds10.IdRes2.iv_channel_jump_arrow);
            // With payType 1 the radio button uses the mall_submit_pay_list_item drawable; other
            // values keep the layout's default.
            if (payType == 1) {
                this.radioButton.setButtonDrawable(ResourceIds10.DrawableRes.mall_submit_pay_list_item);
            }
            this.termList = (RecyclerView) view.findViewById(ResourceIds10.IdRes2.pay_stages);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The selection changes before notifyDataSetChanged, so the rebind checks the clicked
            // row and unchecks the rest; the listener then runs with the same position.
            selectedIndex = ((Integer) view.getTag()).intValue();
            PayChannelAdapter2.this.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(view, ((Integer) view.getTag()).intValue());
            }
        }
    }

    public interface OnChannelClickListener {
        void onItemClick(View view, int i);
    }
}
