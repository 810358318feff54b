/*
 * Builds the VIP purchase panel as a single RecyclerView adapter made of stacked sections. Each
 * section is a delegate appended in the constructor, so the order of the init calls is the order
 * on screen. bindPanel stores the panel data and passes it to the header, combine and product
 * sections. refreshProducts then picks, by the tag "vip" or "tv", either a priced product list or
 * a single tv update product, swaps the two sections in place and hands the chosen product to the
 * hosting activity. View holders are created by mapping each view type back to its delegate, and
 * the selected product for each tag is kept here for later reads.
 */
package com.bilibili.app.vip.vip.buy.buypanel;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import app.player.ThemeUtils;
import app.player.PayChannelAdapter;
import app.player.PriceAdapter;
import app.player.PrivilegeAdapter;
import app.player.ProductTitleAdapter;
import app.player.R;
import app.player.Section2;
import app.player.RecyclerAdapterBase;
import app.player.ShadowSpaceAdapter;
import app.player.SpannableUtils;
import app.player.TipAdapter;
import app.player.TvUpdateAdapter;
import app.player.VipBannerAdapter;
import app.player.VipBottomBehaviorAdapter;
import app.player.VipBuyPageTitleAdapter;
import app.player.VipBuyPanelItemDecoration;
import app.player.VipCombineMemberAdapter;
import app.player.VipCouponAdapter;
import app.player.VipTopBroadcastAdapter;
import app.player.VipUserInfoAdapter;
import app.player.VipUtils;

import com.bilibili.app.vip.module.VipBannerInfo;
import com.bilibili.app.vip.module.VipBroadcastTipInfo;
import com.bilibili.app.vip.module.VipBuyPageTitleInfo;
import com.bilibili.app.vip.module.VipBuyProductTypeInfo;
import com.bilibili.app.vip.module.VipChannelItem;
import com.bilibili.app.vip.module.VipCombineMemberInfo;
import com.bilibili.app.vip.module.VipCouponWithTip;
import com.bilibili.app.vip.module.VipPanelInfo;
import com.bilibili.app.vip.module.VipPrivilegeInfo;
import com.bilibili.app.vip.module.VipProductItemInfo;
import com.bilibili.app.vip.module.VipUserInfo;

import java.util.List;

public class VipBuyPanelAdapter extends RecyclerAdapterBase {

    /**
     * Each delegate is built with its view type number, and onCreateViewHolder maps the same
     * numbers back to these fields.
     */
    private VipTopBroadcastAdapter broadcastDelegate;
    private ProductTitleAdapter typeDelegate;
    private VipUserInfoAdapter userDelegate;
    private PriceAdapter sectionDelegate;
    private TvUpdateAdapter productDelegate;
    private VipCouponAdapter couponDelegate;
    private PayChannelAdapter channelDelegate;
    private TipAdapter descriptionDelegate;
    private VipBannerAdapter bannerDelegate;

    private PrivilegeAdapter privilegeListDelegate;
    private ShadowSpaceAdapter privilegeFooterDelegate;
    private VipBuyPageTitleAdapter privilegeTitleDelegate;

    private VipCombineMemberAdapter combineListDelegate;
    private ShadowSpaceAdapter combineFooterDelegate;
    private VipBuyPageTitleAdapter combineTitleDelegate;

    /**
     * Footer for the channel section; it shares view type 4 with the other two shadow footers.
     */
    private ShadowSpaceAdapter channelFooterDelegate;

    private VipBottomBehaviorAdapter promotionDelegate;

    /**
     * Selected product per tag: "tv" writes the second field, while "vip" and any other tag write
     * the first (see setSelectedItem).
     */
    private VipProductItemInfo vipSelectedItem;
    private VipProductItemInfo tvSelectedItem;
    /**
     * Set by bindPanel; refreshProducts and updateChannel dereference it without a null check, so
     * bindPanel must run before them.
     */
    private VipPanelInfo panelInfo;
    private Context context;
    /**
     * Created here, and created again in applyItemOffsets if the field is null.
     */
    private VipBuyPanelItemDecoration itemDecoration;

    /**
     * The init calls append sections in this order: broadcast, user info, product type, price
     * list, description, coupon, pay channel and its footer, banner, combine title, list and
     * footer, privilege title, list and footer, then promotion. The tv update section is created
     * but not appended.
     */
    VipBuyPanelAdapter(Context context, BuyPanelCallback callback) {
        this.context = context;
        this.itemDecoration = new VipBuyPanelItemDecoration();
        initHeaderDelegates(callback);
        initSectionDelegates(callback);
        initCouponDelegate(callback);
        initChannelDelegates();
        initBannerDelegate();
        initCombineDelegates();
        initPrivilegeDelegates();
        initPromotionDelegate();
    }

    /**
     * Fills outRect for one child by delegating to the decoration, and passes this adapter so the
     * decoration can query the sections.
     */
    public void applyItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (itemDecoration == null) {
            itemDecoration = new VipBuyPanelItemDecoration();
        }
        itemDecoration.computeOffsets(outRect, view, parent, this);
    }

    /**
     * Receives user choices from the product type, price, tv update and coupon sections, each of
     * which is given this callback when it is built.
     */
    public interface BuyPanelCallback {
        /**
         * 切换会员类型
         */
        void onTypeChanged(@Nullable String tag, VipBuyProductTypeInfo typeInfo);

        void onChannelChanged(String channelType);

        /**
         * 切换计费商品
         */
        void onProductChanged(VipProductItemInfo productItemInfo);

        /**
         * 切换优惠券
         */
        void onCouponChanged(VipCouponWithTip couponInfo);
    }

    /**
     * User info is appended before product type, so the type section sits below the user section
     * even though the type delegate is built first.
     */
    private void initHeaderDelegates(BuyPanelCallback callback) {
        broadcastDelegate = new VipTopBroadcastAdapter(0);
        typeDelegate = new ProductTitleAdapter(11, callback);
        /**
         * 用户信息
         */
        userDelegate = new VipUserInfoAdapter(10);

        appendSection(broadcastDelegate);
        appendSection(userDelegate);
        appendSection(typeDelegate);
    }

    /**
     * The description always sits directly after whichever of the price or tv update sections
     * holds the slot, because the swap replaces a section at the same index.
     */
    private void initSectionDelegates(BuyPanelCallback callback) {
        sectionDelegate = new PriceAdapter(2, callback);
        descriptionDelegate = new TipAdapter(3);

        appendSection(sectionDelegate);
        appendSection(descriptionDelegate);
        // not appended here; swapped in for the price section when needed
        productDelegate = new TvUpdateAdapter(12, callback);
    }

    private void initCouponDelegate(BuyPanelCallback callback) {
        couponDelegate = new VipCouponAdapter(5, callback);
        appendSection(couponDelegate);
    }

    /**
     * The channel section takes no callback; its current choice is read back through
     * getChannelItem.
     */
    private void initChannelDelegates() {
        channelDelegate = new PayChannelAdapter(13);
        channelFooterDelegate = new ShadowSpaceAdapter(4);
        appendSection(channelDelegate);
        appendSection(channelFooterDelegate);
    }

    private void initBannerDelegate() {
        bannerDelegate = new VipBannerAdapter(9);
        appendSection(bannerDelegate);
    }

    private void initCombineDelegates() {
        combineTitleDelegate = new VipBuyPageTitleAdapter(1);
        /**
         * 联合会员列表
         */
        combineListDelegate = new VipCombineMemberAdapter(8);
        combineFooterDelegate = new ShadowSpaceAdapter(4);

        appendSection(combineTitleDelegate);
        appendSection(combineListDelegate);
        appendSection(combineFooterDelegate);
    }

    private void initPrivilegeDelegates() {
        privilegeTitleDelegate = new VipBuyPageTitleAdapter(1);
        privilegeListDelegate = new PrivilegeAdapter(7);
        privilegeFooterDelegate = new ShadowSpaceAdapter(4);

        appendSection(privilegeTitleDelegate);
        appendSection(privilegeListDelegate);
        appendSection(privilegeFooterDelegate);
    }

    private void initPromotionDelegate() {
        promotionDelegate = new VipBottomBehaviorAdapter(6);
        appendSection(promotionDelegate);
    }

    /**
     * Maps each view type to the delegate that builds its holder; a type with no case returns
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderBase viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = broadcastDelegate.createViewHolder(parent, viewType);
                break;
            // Type 1 is shared by the combine and privilege titles, so this one instance creates
            // holders for both title sections.
            case 1:
                viewHolder = combineTitleDelegate.createViewHolder(parent, viewType);
                break;
            case 2:
                viewHolder = sectionDelegate.createViewHolder(parent, viewType);
                break;
            case 3:
                viewHolder = descriptionDelegate.createViewHolder(parent, viewType);
                break;
            // Type 4 is shared by the three shadow footers, and the privilege footer instance
            // creates every such holder.
            case 4:
                viewHolder = privilegeFooterDelegate.createViewHolder(parent, viewType);
                break;
            case 5:
                viewHolder = couponDelegate.createViewHolder(parent, viewType);
                break;
            case 6:
                viewHolder = promotionDelegate.createViewHolder(parent, viewType);
                break;
            case 7:
                viewHolder = privilegeListDelegate.createViewHolder(parent, viewType);
                break;
            case 8:
                viewHolder = combineListDelegate.createViewHolder(parent, viewType);
                break;
            case 9:
                viewHolder = bannerDelegate.createViewHolder(parent, viewType);
                break;
            case 10:
                viewHolder = userDelegate.createViewHolder(parent, viewType);
                break;
            case 11:
                viewHolder = typeDelegate.createViewHolder(parent, viewType);
                break;
            case 12:
                viewHolder = productDelegate.createViewHolder(parent, viewType);
                break;
            case 13:
                viewHolder = channelDelegate.createViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    /**
     * Returns true at the first non-null auto-renew product. An empty list gives false, and a null
     * list throws from the loop.
     */
    public boolean hasAutoRenew(List<VipProductItemInfo> products) {
        for (VipProductItemInfo item : products) {
            if (item != null && item.isAutoRenew()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the choice per tag; any tag other than "tv" writes the vip slot. A null type throws,
     * because a switch on a String dereferences it.
     */
    public void setSelectedItem(String type, VipProductItemInfo item) {
        switch (type) {
            case "vip":
                vipSelectedItem = item;
                break;
            case "tv":
                tvSelectedItem = item;
                break;
            default:
                vipSelectedItem = item;
                break;
        }
    }

    /**
     * Mirrors setSelectedItem, so an unknown tag reads the vip slot; returns null until a
     * selection has been stored.
     */
    @Nullable
    public VipProductItemInfo getSelectedItem(String type) {
        switch (type) {
            case "vip":
                return vipSelectedItem;
            case "tv":
                return tvSelectedItem;
            default:
                return vipSelectedItem;
        }
    }

    /**
     * Reads the current choice from the channel section rather than from a stored field.
     */
    public VipChannelItem getChannelItem() {
        return channelDelegate.getSelectedChannel();
    }

    /**
     * Keeps only the first selected item selected; if none is selected, selects the first non-null item.
     */
    public VipProductItemInfo pickSelectedItem(List<VipProductItemInfo> items) {
        // Example: items [A selected, B selected, null, C] keep A, clear B and return A. For
        // [null, B, C] with nothing selected, B is marked and returned. An empty or all-null list
        // returns null.
        boolean selectedExisted = false;
        VipProductItemInfo selectedItem = null;
        for (VipProductItemInfo item : items) {
            if (item != null) {
                if (item.checkSelected()) {
                    if (selectedExisted) {
                        item.setSelected(false);
                    } else {
                        selectedExisted = true;
                        selectedItem = item;
                    }
                }
            }
        }
        if (!selectedExisted) {
            for (VipProductItemInfo item : items) {
                if (item != null) {
                    item.setSelected(true);
                    selectedItem = item;
                    break;
                }
            }
        }
        return selectedItem;
    }

    /**
     * Does nothing when context or tag is null. The field is stored first because refreshProducts
     * reads panelInfo through it. For "tv", refreshProducts clears the combine members bound just
     * before it. The final refresh redraws once every section is bound.
     */
    public void bindPanel(VipPanelInfo panelInfo, String tag, VipBuyProductTypeInfo typeInfo) {
        if (context == null || tag == null) {
            return;
        }
        this.panelInfo = panelInfo;

        bindProductType(typeInfo);
        bindBroadcastTip(panelInfo.vipBroadcastTipInfo);
        bindUserInfo(panelInfo.vipUserInfo);
        bindCombineMembers(panelInfo.combineVipList);
        refreshProducts(tag, typeInfo);
        refresh();
    }

    /**
     * Sets type flags from which price lists are present. Example: a non-empty priceList and a
     * tvPriceList with suit types 1 and 10 enable normal, tv and tv update. An empty tvPriceList
     * leaves both tv flags unset.
     */
    public VipBuyProductTypeInfo buildProductType(VipPanelInfo info) {
        VipBuyProductTypeInfo typeInfo = new VipBuyProductTypeInfo();
        if (VipUtils.isNotEmpty(info.priceList)) {
            typeInfo.setNormalEnable(true);
        }
        if (VipUtils.isNotEmpty(info.tvPriceList)) {
            typeInfo.setTvEnable(true);
            for (VipProductItemInfo product : info.tvPriceList) {
                if (product.suitType == 10) {
                    typeInfo.setTvUpdateEnable(true);
                }
            }
        }
        return typeInfo;
    }

    private void bindBroadcastTip(VipBroadcastTipInfo tipInfo) {
        broadcastDelegate.setTipInfo(tipInfo);
    }

    private void bindProductType(VipBuyProductTypeInfo type) {
        typeDelegate.setProductType(type);
    }

    /**
     * Looks up the channel data by channelType. A null map, or a null or empty type, sends null to
     * the channel section.
     */
    public void updateChannel(String channelType) {
        boolean hasChannel = panelInfo.channelData != null && !TextUtils.isEmpty(channelType);

        channelDelegate.setInfo(hasChannel ? panelInfo.channelData.get(channelType) : null);
    }

    public void bindProductItem(VipProductItemInfo item) {
        productDelegate.setProduct(item);
    }

    /**
     * Returns the tv update section's total price; refreshProducts uses it as the pay button text.
     */
    public String getChannelType() {
        return productDelegate.getTotalPrice();
    }

    /**
     * Returns the tv update section's month count.
     */
    public int getChannelIndex() {
        return productDelegate.getMonthCount();
    }

    public void bindSections(List<VipProductItemInfo> sectionInfos) {
        sectionDelegate.setProducts(sectionInfos);
    }

    private void bindUserInfo(VipUserInfo userInfo) {
        userDelegate.setUserInfo(userInfo);
    }

    /**
     * refreshProducts passes a null coupon for "tv" and the panel's coupon for "vip", together
     * with the panel's coupon switch.
     */
    public void bindCoupon(String tag, VipCouponWithTip couponInfo, int couponSwitch) {
        couponDelegate.setCoupon(context, couponInfo, couponSwitch, tag);
    }

    public void bindCouponTip(VipCouponWithTip couponWithTips, String type) {
        couponDelegate.setCoupon(context, couponWithTips, type);
    }

    /**
     * Unlike most binders here, this one redraws the list at once.
     */
    public void setBanners(List<VipBannerInfo> bannerList) {
        bannerDelegate.setBanners(bannerList);
        refresh();
    }

    /**
     * A non-empty list shows the localized title, the members and the footer shadow. Null or empty
     * clears the title and the list and hides the shadow, which is how refreshProducts hides this
     * section for "tv".
     */
    public void bindCombineMembers(List<VipCombineMemberInfo> members) {
        if (VipUtils.isNotEmpty(members)) {
            combineTitleDelegate.setTitleInfo(new VipBuyPageTitleInfo(
                    context.getString(R.string.vip_combine_package),
                    context.getString(R.string.vip_combine_package_mark)));
            combineListDelegate.setMembers(members);
            combineFooterDelegate.setShadowVisible(true);
        } else {
            combineTitleDelegate.setTitleInfo(null);
            combineListDelegate.setMembers(null);
            combineFooterDelegate.setShadowVisible(false);
        }
    }

    /**
     * For "tv", refreshProducts passes zero for both the discount policy and the coupon type.
     */
    public void bindPromotion(String tag, int vipDiscountPolicy, int vipGiveCouponType,
                              boolean autoRenewShow, boolean autoRenew) {
        promotionDelegate.setState(tag, vipDiscountPolicy, vipGiveCouponType, autoRenewShow, autoRenew);
    }

    /**
     * Converts an adapter position to an index inside the price section and compares it with
     * limit. With limit 3, local indices 0 to 2 give true. Returns false when sectionDelegate is
     * null.
     */
    public boolean isSectionBelowLimit(int position, int limit) {
        return sectionDelegate != null && sectionDelegate.toLocalPosition(position) < limit;
    }

    /**
     * True when the position maps to the final member of the combine list, found by comparing its
     * local index with the count minus one.
     */
    public boolean isLastItem(int position) {
        return combineListDelegate != null
                && combineListDelegate.toLocalPosition(position) == combineListDelegate.getCount5() - 1;
    }

    /**
     * A null product changes nothing and skips the refresh; a missing name or remark clears the
     * text.
     */
    public void bindProductRemark(VipProductItemInfo product) {
        if (product != null) {
            if (TextUtils.isEmpty(product.productName) || TextUtils.isEmpty(product.remark)) {
                descriptionDelegate.setText("");
            } else {
                // Builds "name ： remark", with the name in the primary body color and the remark
                // in the supplementary color. Each span covers only the text appended with it.
                String mainTitle = product.productName + " ： ";
                String remark = product.remark;
                int titleColorId = R.color.daynight_color_text_body_primary;
                int markColorId = R.color.daynight_color_text_supplementary_dark;

                SpannableStringBuilder content = new SpannableStringBuilder();
                SpannableUtils.appendSpanned(mainTitle, new ForegroundColorSpan(ThemeUtils.getColor(context, titleColorId))
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, content);
                SpannableUtils.appendSpanned(remark, new ForegroundColorSpan(ThemeUtils.getColor(context, markColorId))
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, content);

                descriptionDelegate.setText(content);
            }
            refresh();
        }
    }

    /**
     * All three parts are needed: a null info, an empty title or an empty list hides the title,
     * list and footer. Pass autoRefresh as false to leave the redraw to the caller.
     */
    public void bindPrivilege(VipPrivilegeInfo privileges, boolean autoRefresh) {
        if (privileges != null && !TextUtils.isEmpty(privileges.privilegeTitle)
                && VipUtils.isNotEmpty(privileges.list)) {
            privilegeTitleDelegate.setTitleInfo(new VipBuyPageTitleInfo(privileges.privilegeTitle));
            privilegeListDelegate.setPrivileges(privileges.list);
            privilegeFooterDelegate.setShadowVisible(true);
        } else {
            hidePrivilege();
        }

        if (autoRefresh) {
            refresh();
        }
    }

    private void hidePrivilege() {
        privilegeTitleDelegate.setTitleInfo(null);
        privilegeListDelegate.setPrivileges(null);
        privilegeFooterDelegate.setShadowVisible(false);
    }

    /**
     * moveItem treats a negative result as meaning the section is not appended.
     */
    public int indexOfItem(Section2 item) {
        return indexOfSection(item);
    }

    /**
     * Puts the price section in place of the tv update section.
     */
    public void swapToProductOrder() {
        // Does nothing while the tv update section is not in the list, as after construction,
        // since the constructor does not append it.
        moveItem(productDelegate, sectionDelegate);
    }

    /**
     * Puts the tv update section in place of the price section.
     */
    public void swapToSectionOrder() {
        // Does nothing when the price section is not currently appended.
        moveItem(sectionDelegate, productDelegate);
    }

    /**
     * Replaces item with before at the same index: item is removed, before is inserted where it
     * stood, and the list is redrawn. Example: with the price section at index 3, moveItem(price,
     * tvUpdate) puts tv update at index 3 with the description still right after it.
     */
    public void moveItem(Section2 item, Section2 before) {
        int index = indexOfItem(item);
        if (index >= 0) {
            removeSection(item);
            addSection(index, before);
            refresh();
        }
    }

    /**
     * Leaves every section as it was when the tag has no products. This includes any tag other
     * than "vip" or "tv", since getProductList returns null for those.
     */
    public void refreshProducts(String tag, VipBuyProductTypeInfo typeInfo) {
        List<VipProductItemInfo> products = getProductList(tag, panelInfo);
        if (!VipUtils.isNotEmpty(products)) {
            return;
        }

        // Privilege data is rebound for the tag before the product sections.
        refreshPrivilege(tag);

        // tv
        if ("tv".equals(tag)) {
            // The tv path hides the combine members and clears the coupon before it tries the
            // single update product.
            bindCombineMembers(null);
            bindCoupon(tag, null, panelInfo.couponSwitch);
            // The tv path shows one product and returns only when the type flags allow tv update
            // and the list holds an item with suit type 10. Otherwise it falls through to the list
            // path below.
            if (typeInfo.isTvUpdateEnable()) {
                VipProductItemInfo productItemInfo = findTvUpdateItem(products);
                if (productItemInfo != null) {
                    bindProductItem(productItemInfo);
                    bindProductRemark(productItemInfo);
                    updateChannel(productItemInfo.channelType);
                    bindPromotion(tag, 0, 0, hasAutoRenew(products), productItemInfo.checkPromotion());
                    // Puts the tv update section into the price section's slot, then sets the pay
                    // button text from getChannelType. The context must be a VipBuyActivity for
                    // the cast.
                    swapToSectionOrder();
                    ((VipBuyActivity) context).setPayButtonText(getChannelType());
                    return;
                }
            }
        } else if ("vip".equals(tag)) {
            // normal
            bindCombineMembers(panelInfo.combineVipList);
            bindCoupon(tag, panelInfo.couponInfo, panelInfo.couponSwitch);
        }

        // Puts the price list back in the slot if the tv update section held it, then picks and
        // stores the selection for this tag.
        swapToProductOrder();
        VipProductItemInfo selectedItem = pickSelectedItem(products);
        setSelectedItem(tag, selectedItem);
        // The channel and promotion follow the picked product; the code and give switches apply
        // only to "vip".
        updateChannel(selectedItem.channelType);
        bindSections(products);
        bindPromotion(tag, "vip".equals(tag) ? panelInfo.codeSwitch : 0, "vip".equals(tag)
                ? panelInfo.giveSwitch : 0, hasAutoRenew(products), selectedItem.checkPromotion());

        // Reads back the selection just stored for this tag, binds its remark and hands it to the
        // activity's payProduct, which also needs a VipBuyActivity context.
        selectedItem = getSelectedItem(tag);
        if (selectedItem != null) {
            bindProductRemark(selectedItem);
            ((VipBuyActivity) context).payProduct(selectedItem);
        }
    }

    /**
     * Maps "vip" to priceList and "tv" to tvPriceList. Any other tag returns null, and a null tag
     * throws in the switch.
     */
    @Nullable
    public List<VipProductItemInfo> getProductList(@NonNull String tag, @NonNull VipPanelInfo panelInfo) {
        switch (tag) {
            case "vip":
                return panelInfo.priceList;
            case "tv":
                return panelInfo.tvPriceList;
        }

        return null;
    }

    /**
     * Returns the first non-null item with suit type 10, or null for a null, empty or non-matching
     * list.
     */
    @Nullable
    public VipProductItemInfo findTvUpdateItem(@Nullable List<VipProductItemInfo> list) {
        if (VipUtils.isNotEmpty(list)) {
            for (VipProductItemInfo item : list) {
                if (item != null && item.suitType == 10) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the privilege for this tag in the panel's map. When panelInfo or the map is null,
     * the privilege sections keep their previous content. bindPrivilege already refreshes, so the
     * list is redrawn twice when the map exists.
     */
    public void refreshPrivilege(String tag) {
        if (panelInfo != null && panelInfo.privilege != null) {
            VipPrivilegeInfo privilege = panelInfo.privilege.get(tag);
            bindPrivilege(privilege, true);
        }
        refresh();
    }
}
