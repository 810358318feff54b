/*
 * Lays out a coupon list as two sections: the coupon detail section, then an instruction footer,
 * each created and appended once in the constructor. setCouponInfo passes new data to the detail
 * section, shows the footer only when that data is non-empty, then calls refresh.
 * onCreateViewHolder routes each view type to the section that owns it.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bilibili.app.vip.module.VipCouponGeneralInfo;
import com.bilibili.app.vip.module.VipCouponItemInfo;

public class CouponAdapter extends RecyclerAdapterBase {

    private static final int SECTION_INFO = 0;
    private static final int SECTION_FOOTER = 1;

    private CouponInstructionAdapter footerSection;
    private VipCouponDetailAdapter infoSection;

    /**
     * The info section is appended before the footer, and the order of these two calls sets the
     * order of the appended sections.
     */
    public CouponAdapter(CouponListener listener, boolean showCouponTip) {
        initInfoSection(listener, showCouponTip);
        initFooterSection();
    }

    private void initInfoSection(CouponListener listener, boolean showCouponTip) {
        infoSection = new VipCouponDetailAdapter(SECTION_INFO, listener, showCouponTip);
        appendSection(infoSection);
    }

    private void initFooterSection() {
        footerSection = new CouponInstructionAdapter(SECTION_FOOTER);
        appendSection(footerSection);
    }

    /**
     * couponDataSet must not be null, because notEmpty is called on it after it is handed to the
     * detail section.
     */
    public void setCouponInfo(VipCouponGeneralInfo couponDataSet) {
        infoSection.setCouponInfo(couponDataSet);
        if (couponDataSet.notEmpty()) {
            footerSection.show();
        } else {
            footerSection.hide();
        }
        // Called after both the section data and the footer's visibility change, so one refresh
        // covers both updates.
        refresh();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolderBase viewHolder = null;
        // View types are the section ids given to each section's constructor, so SECTION_INFO and
        // SECTION_FOOTER pick the section that builds the holder.
        switch (viewType) {
            case SECTION_INFO:
                viewHolder = infoSection.createViewHolder(parent, viewType);
                break;
            case SECTION_FOOTER:
                viewHolder = footerSection.createViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public interface CouponListener {
        void onCouponClick(VipCouponItemInfo data);

        void onCouponCodeSubmit(String code);
    }
}
