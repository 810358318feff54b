/*
 * Binds one blind-box feed goods card: cover image, title, tag row, price block, an overlay for
 * the invalid state and a wish border. bind stores the goods, looks up the views, fills them and
 * sets a click listener. The listener reports a click with the goods id, hidden-type flag and wish
 * flag, then opens the first jump URL through the fragment. bindContent recomputes hideFlag on
 * every bind because both the click report and trackShow read it. trackShow reports an exposure at
 * most once per goods object by moving its hasEventLog marker from 0 to 1.
 */
package app.player;

import com.mall.ui.base.BaseViewHolder;

import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.blindbox.bean.BlindBoxFeedsGoodsBean;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.blindbox.view.BlindBoxFragment;
import com.mall.ui.home2.HomeGoodsTagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedItemHolder extends BaseViewHolder {

    /**
     * Used only to open the goods' jump URL on click.
     */
    private BlindBoxFragment fragment;
    private View rootView;

    private ConstraintLayout container;
    private BilipayImageView cover;
    private TextView name;
    private TextView priceTip;
    private TextView pricePrefix;
    private TextView price;
    private TextView priceSymbol;
    private BilipayImageView priceSymbolImg;

    private HomeGoodsTagLayout tagLayout;
    private View invalidCover;
    private ImageView wishLabel;

    private BlindBoxFeedsGoodsBean goods;
    //有隐藏款标签时为 1，作为 is_yincang 上报
    private int hideFlag;
    private int position;

    public FeedItemHolder(BlindBoxFragment fragment, View contentView) {
        super(contentView);
        this.fragment = fragment;
        rootView = contentView;
    }

    public void bind(BlindBoxFeedsGoodsBean goods, int pos) {
        if (goods != null) {
            this.goods = goods;
            this.position = pos;
            // Views are looked up on every bind rather than once in the constructor. findViews
            // searches rootView, which is the same view passed to super.
            findViews(itemView);
            bindContent(goods);
            // Each bind replaces this listener, so the captured goods and this.goods refer to the
            // same item whenever it fires.
            itemView.setOnClickListener(view -> {
                Map<String, String> map = new HashMap<>(3);
                map.put("goodsid", this.goods.getItemsId() + "");
                map.put("is_yincang", hideFlag + "");
                map.put("is_wish", this.goods.getHasWished() + "");
                MallStatisticsReporter.INSTANCE
                                      .trackPageClick(R.string.mall_statistics_magicpage_feed_click, map,
                                                                    R.string.mall_statistics_magicpage_pv);
                // Only the first jump URL is used. With none, the click is still reported but
                // nothing opens.
                if (goods.getJumpUrls() != null && goods.getJumpUrls().size() > 0) {
                    fragment.openUrl(goods.getJumpUrls().get(0));
                }
            });
        }
    }

    private void bindContent(BlindBoxFeedsGoodsBean goods) {
        // hideFlag becomes 1 when the tags hold at least one hidden-type name, otherwise 0. It is
        // reset on each bind because a recycled holder may previously have shown a hidden-type
        // goods.
        if (this.goods.getTags() != null && this.goods.getTags().getBlindBoxHideTypeNames() != null
            && this.goods.getTags().getBlindBoxHideTypeNames().size() != 0) {
            hideFlag = 1;
        } else {
            hideFlag = 0;
        }
        if (goods.getImageUrls() != null && goods.getImageUrls().size() > 0) {
            ImageLoader.loadImage(goods.getImageUrls().get(0), cover);
        }

        if (!TextUtils.isEmpty(goods.getTitle())) {
            name.setVisibility(View.VISIBLE);
            name.setText(FormatUtils.nullToEmpty(goods.getTitle()));
        } else {
            name.setVisibility(View.GONE);
        }
        bindTags(goods);
        bindPrice(goods);
        setInvalidState(goods.getSubStatus());
        setWishState(goods.getHasWished());
    }

    private void bindPrice(BlindBoxFeedsGoodsBean goods) {
        // The price block appears only when the first priceDesc entry is non-empty. Otherwise all
        // five price views are hidden together.
        if (goods.getPriceDesc() != null && goods.getPriceDesc().size() > 0 && !TextUtils.isEmpty(goods.getPriceDesc()
                                                                                                      .get(0))) {
            priceTip.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            String mainPrice = goods.getPriceDesc().get(0);
            if (mainPrice.contains(".")) {
                //从小数点起的部分使用 12sp 字号
                int pointIndex = mainPrice.indexOf(".");
                SpannableString spannablePrice = new SpannableString(mainPrice);
                spannablePrice.setSpan(
                        new AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().getApplication(), 12)),
                        pointIndex,
                        mainPrice.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                price.setText(spannablePrice);
            } else {
                price.setText(mainPrice);
            }
            //价格前缀
            if (!TextUtils.isEmpty(goods.getPricePrefix())) {
                pricePrefix.setVisibility(View.VISIBLE);
                pricePrefix.setText(goods.getPricePrefix());
            } else {
                pricePrefix.setVisibility(View.GONE);
            }

            // The text symbol and the image symbol are decided independently, so both, either or
            // neither can show.
            if (!TextUtils.isEmpty(goods.getPriceSymbol())) {
                priceSymbol.setText(goods.getPriceSymbol());
                priceSymbol.setVisibility(View.VISIBLE);
            } else {
                priceSymbol.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(goods.getPriceSymbolImg())) {
                ImageLoader.loadImage(goods.getPriceSymbolImg(), priceSymbolImg);
                priceSymbolImg.setVisibility(View.VISIBLE);
            } else {
                priceSymbolImg.setVisibility(View.GONE);
            }
        } else {
            price.setVisibility(View.GONE);
            pricePrefix.setVisibility(View.GONE);
            priceSymbol.setVisibility(View.GONE);
            priceSymbolImg.setVisibility(View.GONE);
            priceTip.setVisibility(View.GONE);
        }
    }

    private void bindTags(BlindBoxFeedsGoodsBean goods) {
        // The tag row shows when there is a type-and-limit tag name or at least one hidden-type
        // name. The type name is passed to addTag with the recommend colors, and the hidden names
        // are passed to addTags with the hidden-type colors. The returned list then replaces the
        // layout's tags.
        if (goods.getTags() != null) {
            boolean hasAreaTag = false;
            if (goods.getTags().getTypeAndLimitTagName() != null) {
                hasAreaTag = true;
            } else if (goods.getTags().getBlindBoxHideTypeNames() != null
                       && goods.getTags().getBlindBoxHideTypeNames().size() > 0) {
                hasAreaTag = true;
            }
            List<HomeGoodsTagLayout.TagItem> tagItems = new ArrayList<>();
            if (hasAreaTag) {
                int textColor = R.color.mall_goods_recommend_tag_color;
                int bgId = R.drawable.mall_home_picture_tag_color;
                tagItems = HomeGoodsTagLayout.addTag(tagItems, goods.getTags().getTypeAndLimitTagName(), textColor, bgId);
                tagItems = HomeGoodsTagLayout.addTags(tagItems,
                                   goods.getTags().getBlindBoxHideTypeNames(),
                                   R.color.mall_blind_box_hide_type,
                                   R.drawable.mall_blind_box_hide_type_tag_bg);
                tagLayout.setVisibility(View.VISIBLE);
                tagLayout.setItemTags(tagItems);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    private void findViews(View contentView) {
        container = rootView.findViewById(R.id.blind_box_goods_item_container);
        cover = rootView.findViewById(R.id.feeds_goods_cover);
        name = rootView.findViewById(R.id.goods_name);
        priceTip = rootView.findViewById(R.id.empty);
        pricePrefix = rootView.findViewById(R.id.goods_price_prefix);
        price = rootView.findViewById(R.id.goods_price);
        priceSymbol = rootView.findViewById(R.id.goods_price_symbol);
        priceSymbolImg = rootView.findViewById(R.id.goods_price_symbol_img);
        tagLayout = rootView.findViewById(R.id.goods_tags);
        invalidCover = rootView.findViewById(R.id.feeds_goods_invalid_cover);
        wishLabel = rootView.findViewById(R.id.wish_label);
    }

    /**
     * 根据商品状态显示/隐藏无效蒙层
     *
     * @param state 商品状态
     */
    private void setInvalidState(int state) {
        // State 13 shows the overlay and dims the cover to 40% opacity. Any other value hides the
        // overlay and restores full opacity, which a reused holder needs.
        invalidCover.setVisibility(state == 13 ? View.VISIBLE : View.GONE);
        cover.setAlpha(state == 13 ? 0.4f : 1);
    }

    private void setWishState(int hasWish) {
        // hasWish 1 shows the label and the wish border; any other value uses the normal card
        // background.
        wishLabel.setVisibility(hasWish == 1 ? View.VISIBLE : View.GONE);
        container.setBackgroundDrawable(hasWish == 1 ? UiUtils.getDrawable(R.drawable.mall_blind_box_wish_border)
                                                     : UiUtils.getDrawable(R.drawable.mall_blind_box_good_card_bg));
        // Padding is reset after the background swap because setting a background drawable can
        // apply that drawable's own padding to the view.
        container.setPadding(0, 0, 0, 0);
    }

    public void trackShow() {
        // goods is null until bind has received a non-null item. The 0-to-1 marker lives on the
        // goods object, so scrolling the same object back into view does not report it again.
        if (goods != null && goods.getHasEventLog() == 0) {
            Map<String, String> map = new HashMap<>(3);
            map.put("goodsid", goods.getItemsId() + "");
            map.put("is_yincang", hideFlag + "");
            map.put("is_wish", goods.getHasWished() + "");
            MallStatisticsReporter.INSTANCE
                                  .trackPageExpose(R.string.mall_statistics_magicpage_feed_show, map,
                                                                 R.string.mall_statistics_magicpage_pv);
            goods.setHasEventLog(1);
        }
    }
}
