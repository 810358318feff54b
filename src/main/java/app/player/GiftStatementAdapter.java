/*
 * RecyclerView adapter for the gift statement list. Adapter position 0 is a fixed header, and each
 * later position shows one ValueHolder, shifted by one. A ValueHolder of kind 0 is bound as a gift
 * combo and one of kind 1 as a guard purchase. Each row gets a name, a formatted time, an icon
 * with detail text, and a value line ending in a gold icon. addItems appends at the end and
 * trimItems keeps only the newest 300 entries; both send range notifications that account for the
 * header.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GiftComboEndMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.GuardBuyMessage;
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.ValueHolder;
import com.bilibili.bilibililive.ui.livestreaming.view.MarqueeTextView;
import com.bilibili.norraria.live.interaction.GuardUtilsKt;
import com.bilibili.norraria.live.interaction.LivePropsCacheHelper;
import com.bilibili.bililive.live.interaction.TitleSpanFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = GiftStatementAdapter.class.getSimpleName();
    /**
     * Data items without the header; item i appears at adapter position i + 1.
     */
    private List<ValueHolder> items;
    private Context    context;
    private int        iconSize;
    private int        goldIconSize;
    private Drawable   goldIcon;
    /**
     * Shared span that colors only the number after the leading "= " in the value line.
     */
    private ForegroundColorSpan valueSpan; //"="

    public GiftStatementAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        initResources();
    }

    /*
    * 图标尺寸
    * 20 dp
    * 12 dp
    * */
    private void initResources() {
        // Sizes are converted to pixels once here and reused for every bound row.
        iconSize = DensityUtils2.dp2px(context, 20);
        goldIcon = context.getResources().getDrawable(ResourceIds3.DrawableIds.ic_seed_gold_small);
        goldIconSize = DensityUtils2.dp2px(context, 12);
        valueSpan = new ForegroundColorSpan(Color.parseColor("#FCA622"));
    }

    public void addItems(List<ValueHolder> addedItems) {
        int startPosition = items.size();
        items.addAll(addedItems);
        // The first new item lands at item index startPosition, which is adapter position
        // startPosition + 1 because of the header.
        notifyItemRangeInserted(startPosition + 1, addedItems.size());
    }

    public void trimItems() {
        // Removes the oldest entries beyond 300 from the front. Example: with 305 items, indices 0
        // to 4 are cleared and 5 items are reported removed starting at adapter position 1, just
        // after the header.
        final int maxSize = 300;
        int size = items.size();
        if (size > maxSize) {
            items.subList(0, size - maxSize).clear();
            size -= maxSize;
            notifyItemRangeRemoved(1, size);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (1 == viewType) {
            View view = LayoutInflater.from(context).inflate(ResourceIds3.LayoutIds.gift_statement_list_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(ResourceIds3.LayoutIds.gift_statement_list_content, parent, false);
            holder = new GiftItemViewHolder(view);
        }

        return holder;
    }

    /*
    * 摆放元素
    */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no data to bind; content rows read the item at position - 1.
        if (holder == null || holder instanceof HeaderViewHolder) return;
        ValueHolder msg = items.get(position - 1);
        if (msg != null) {
            GiftItemViewHolder viewHolder = (GiftItemViewHolder) holder;
            // The kind decides the cast of value: 0 must hold a GiftComboData and 1 a
            // GuardBuyData. Any other kind leaves the recycled row showing its previous contents.
            if (msg.kind == 0) {
                bindComboEnd(viewHolder, (GiftComboEndMessage.GiftComboData) msg.value, msg.startTime);
            } else if (msg.kind == 1) {
                bindGuardBuy(viewHolder, (GuardBuyMessage.GuardBuyData) msg.value, msg.startTime);
            }
        }
    }

    private void bindComboEnd(GiftItemViewHolder holder, GiftComboEndMessage.GiftComboData msg, long value) {
        if (msg == null) return;

        // A sender with a positive guard level gets the title for that level formatted in front of
        // the name, in that level's color.
        if (msg.guardLevel > 0) { holder.nameText.setText(TitleSpanFormatter.formatGuardTitle(GuardUtilsKt.getGuardTitle(msg.guardLevel), msg.uname, new SpannableStringBuilder(), GuardUtilsKt.getGuardTitleColor(msg.guardLevel)));
        } else { holder.nameText.setText(msg.uname); }

        // endTime is in seconds and is scaled to milliseconds, then shown as 24-hour time in the
        // device's default time zone.
        String timeStr = new SimpleDateFormat("HH:mm:ss").format(new Date(msg.endTime * 1000L));
        holder.timeText.setText(context.getString(ResourceIds3.StringRes2.gift_statement_item_time, timeStr));

        Drawable icon = LivePropsCacheHelper.Companion.getInstance().getBasicIcon(msg.giftId);
        // Without a cached icon, the row keeps whatever compound drawable the recycled view had.
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
            holder.detailText.setCompoundDrawables(icon, null, null, null);
        }
        String detal = context.getString(ResourceIds3.StringRes2.gift_statement_item_detail, msg.giftName, msg.comboNum);
        holder.detailText.setText(Html.fromHtml(detal));

        goldIcon.setBounds(0, 0, goldIconSize, goldIconSize);
        holder.valueText.setCompoundDrawables(null, null, goldIcon, null);
        // The amount shown is the ValueHolder's startTime, which onBindViewHolder passes in as
        // value.
        SpannableString valueSS = new SpannableString("= " + formatCount(value));
        valueSS.setSpan(valueSpan, 2, valueSS.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.valueText.setText(valueSS);
    }

    private void bindGuardBuy(GiftItemViewHolder holder, GuardBuyMessage.GuardBuyData msg, long value) {
        if (msg == null) return;

        holder.nameText.setText(msg.username);
        String timeStr = new SimpleDateFormat("HH:mm:ss").format(new Date(msg.endTime * 1000L));
        holder.timeText.setText(context.getString(ResourceIds3.StringRes2.gift_statement_guard_item_time, timeStr));
        Drawable icon;
        // Levels 1 and 2 have their own icons; every other level, including 0, falls back to the
        // captain icon.
        if (msg.guardLevel == 1) {
            icon = context.getResources().getDrawable(ResourceIds3.DrawableIds.widget_live_icon_guard_governor);
        } else if (msg.guardLevel == 2) {
            icon = context.getResources().getDrawable(ResourceIds3.DrawableIds.widget_live_icon_guard_commander);
        } else {
            icon = context.getResources().getDrawable(ResourceIds3.DrawableIds.widget_live_icon_guard_captain);
        }

        icon.setBounds(0, 0, iconSize, iconSize);
        holder.detailText.setCompoundDrawables(icon, null, null, null);
        String detal = context.getString(ResourceIds3.StringRes2.gift_guard_item_detail, msg.giftName, msg.num);
        holder.detailText.setText(Html.fromHtml(detal));
        goldIcon.setBounds(0, 0, goldIconSize, goldIconSize);
        holder.valueText.setCompoundDrawables(null, null, goldIcon, null);
        SpannableString valueSS = new SpannableString("= " + formatCount(value));
        valueSS.setSpan(valueSpan, 2, valueSS.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.valueText.setText(valueSS);
    }

    /**
     * Below 10000 the number is printed as is. From 10000 up it is divided by 10000, rounded half
     * up to one decimal and suffixed with 万. Example: 12345 gives 1.2万, and 20000 gives 2.0, whose
     * trailing .0 is cut to give 2万.
     */
    private String formatCount(long count) {
        String res;
        if (count < 10000) {
            res = String.valueOf(count);
        } else {
            String tmp = String.valueOf(new BigDecimal((float) count / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            String lastCh = tmp.substring(tmp.length() - 1);
            if ("0".equals(lastCh)) {
                tmp = tmp.substring(0, tmp.length() - 2);
            }
            res = tmp + "万";
        }

        return res;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1; //Header
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2; //1: Header, 2: Content
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class GiftItemViewHolder extends RecyclerView.ViewHolder {

        MarqueeTextView nameText;
        TextView        timeText;
        TextView        detailText;
        TextView        valueText;

        GiftItemViewHolder(View itemView) {
            super(itemView);
            nameText = (MarqueeTextView) itemView.findViewById(ResourceIds3.ViewIds.tv_name);
            timeText = (TextView) itemView.findViewById(ResourceIds3.ViewIds.tv_time);
            detailText = (TextView) itemView.findViewById(ResourceIds3.ViewIds.tv_detail);
            valueText = (TextView) itemView.findViewById(ResourceIds3.ViewIds.tv_value);
        }
    }
}
