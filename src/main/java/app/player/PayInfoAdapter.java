/*
 * Supplies pay-info rows to a header/footer list: one PayInfoViewHolder for each
 * PayinfoListItemBean, inflated from mall_submit_payinfo_detail and filled by bind.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.domain.create.submit.PayinfoListItemBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class PayInfoAdapter extends HeaderFooterAdapter {
    private List<PayinfoListItemBean> payInfos = new ArrayList<>();
    private Context context;

    public PayInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying; a null list gives a body count of 0.
     */
    public void setPayInfos(List<PayinfoListItemBean> payInfos) {
        this.payInfos = payInfos;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        // Without a context no holder can be inflated, so null is returned.
        if (context == null) return null;
        return new PayInfoViewHolder(LayoutInflater.from(context).inflate(ResourceIds10.LayoutRes2.mall_submit_payinfo_detail, null, false));
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof PayInfoViewHolder){
            ((PayInfoViewHolder)holder).bind(payInfos.get(position));
        }
    }


    @Override
    public int getBodyCount() {
        return payInfos == null ? 0 : payInfos.size();
    }
}
