/*
 * Binds one ticket card. The constructor looks up all child views, installs a click handler after
 * a delay and applies night-mode colors once. bindTicket fills the image, name, screening and
 * count from a screening bean, and setStyle picks the card's edge images for its list position.
 * The click handler reads whichever bean was bound last.
 */
package com.mall.ui.ticket.adapter;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;
import app.player.R;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.ImageLoader;
import com.mall.base.MessageView;
import com.mall.base.context.MallContext;
import com.mall.domain.ticket.TicketScreenBean;
import com.mall.ui.ticket.IMallTicketDetailPresenter;
import com.mall.ui.ticket.TicketUrlHelper;

public class MallTicketUnexpireHolder extends BaseViewHolder {

    private MessageView listener;

    private ConstraintLayout ticketItemLayout;
    private ImageView cardTopImage;
    private ConstraintLayout cardContentLayout;
    private ImageView cardBottomImage;

    private ScalableImageView ticketImage;
    private View nightCoverView;
    private ImageView qrCodeImage;
    private TextView ticketNameText;
    private TextView ticketScreenText;
    private TextView ticketNumText;
    private TextView ticketNumUnitText;

    private boolean nightMode;

    /**
     * Last bound bean; it is read at click time, so a rebound holder builds its URL from the new
     * bean.
     */
    private TicketScreenBean ticketScreen = null;

    public MallTicketUnexpireHolder(View itemView, MessageView listener) {
        super(itemView);
        this.listener = listener;

        ticketItemLayout = itemView.findViewById(R.id.cl_ticket_item);
        cardTopImage = itemView.findViewById(R.id.cardTopIV);
        cardContentLayout = itemView.findViewById(R.id.cardContentCL);
        cardBottomImage = itemView.findViewById(R.id.cardBottomIV);

        ticketImage = itemView.findViewById(R.id.imageIV);
        nightCoverView = itemView.findViewById(R.id.view_imageIV_night_cover);
        qrCodeImage = itemView.findViewById(R.id.qrcodeIV);
        ticketNameText = itemView.findViewById(R.id.ticketNameTV);
        ticketScreenText = itemView.findViewById(R.id.ticketScreenTV);
        ticketNumText = itemView.findViewById(R.id.ticketNumTV);
        ticketNumUnitText = itemView.findViewById(R.id.tickeNumUnitTV);

        // 延迟500毫秒后再设置点击事件
        itemView.postDelayed(() -> itemView.setOnClickListener(view -> {
            // Ignores clicks while no bean or no screenBean is bound. Otherwise it reports the
            // statistics event, builds the detail URL from screenId and the TDT_NORMAL ordinal,
            // and passes it to the listener's showToast. Clicks in the first 500 ms find no
            // listener at all.
            if (null != ticketScreen && null != ticketScreen.screenBean) {
                StatisticsReporter.reportEvent(R.string.mall_statistics_ticket_unexpire_list_ticket, null);
                String url = TicketUrlHelper.buildDetailUrl(ticketScreen.screenBean.screenId,
                        IMallTicketDetailPresenter.TicketDetailType.TDT_NORMAL.ordinal());
                this.listener.showToast(url);
            }
        }), 500);

        // Read once per holder at construction, so a theme change afterwards does not reach
        // existing holders.
        nightMode = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication());
        applyNightMode();
    }

    /**
     * A null bean, or one without screenBean, leaves the views with whatever they showed before,
     * but the field is still replaced, so clicks then do nothing.
     */
    public void bindTicket(final TicketScreenBean ticketScreen) {
        this.ticketScreen = ticketScreen;

        if (null != this.ticketScreen && null != this.ticketScreen.screenBean) {
            ImageLoader.loadImage(this.ticketScreen.screenBean.imageURL, this.ticketImage);
            this.ticketNameText.setText(this.ticketScreen.screenBean.name);
            this.ticketScreenText.setText(this.ticketScreen.screenBean.screenName);
            // String.valueOf is needed because setText(int) would treat the count as a string
            // resource id.
            this.ticketNumText.setText(String.valueOf(this.ticketScreen.screenBean.ticketNum));
        }
    }

    /**
     * Sets the top and bottom edge images: ST_FIRST keeps the shadowed top, ST_LAST the shadowed
     * bottom and ST_MIDDLE neither. A null style throws NullPointerException at the equals call.
     */
    public void setStyle(StyleType styleType) {
        if (styleType.equals(StyleType.ST_FIRST)) {
            cardTopImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_top);
            cardBottomImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_bottom_noshadow);
        } else if (styleType.equals(StyleType.ST_LAST)) {
            cardTopImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_top_noshadow);
            cardBottomImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_bottom);
        } else {
            cardTopImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_top_noshadow);
            cardBottomImage.setImageResource(R.drawable.mall_unexpire_ticket_item_bg_bottom_noshadow);
        }
    }

    private void applyNightMode() {
        // Changes colors only when the flag is set; otherwise the inflated layout colors remain,
        // and nothing here resets them.
        if (nightMode) {
            nightCoverView.setVisibility(View.VISIBLE);
            ticketItemLayout.setBackgroundColor(
                    UiUtils.getColor(R.color.mall_common_background_night));
            cardContentLayout.setBackgroundColor(
                    UiUtils.getColor(R.color.gray_light_4));

            qrCodeImage.setBackgroundResource(R.drawable.mall_unexpire_ticket_item_qrcode);

            ticketNameText.setTextColor(
                    UiUtils.getColor(R.color.mall_common_secondary_text_night));
            ticketScreenText.setTextColor(
                    UiUtils.getColor(R.color.mall_common_third_text_night));
            ticketNumText.setTextColor(
                    UiUtils.getColor(R.color.mall_home_pink_night));
            ticketNumUnitText.setTextColor(
                    UiUtils.getColor(R.color.mall_home_pink_night));
        }
    }

    public enum StyleType {
        // 三种排版，第一张，中间的，最后一张
        ST_FIRST,
        ST_MIDDLE,
        ST_LAST
    }
}
