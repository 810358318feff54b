/*
 * Shows one pay-info line, with the bean's title in the label view and its pay sum in the money
 * view.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.mall.domain.create.submit.PayinfoListItemBean;
import com.mall.ui.base.BaseViewHolder;

public class PayInfoViewHolder extends BaseViewHolder {
    private TextView labelView;
    private TextView moneyView;

    public PayInfoViewHolder(View view) {
        super(view);
        labelView = (TextView) view.findViewById(ResourceIds10.IdRes2.submit_payinfo_label);
        moneyView = (TextView) view.findViewById(ResourceIds10.IdRes2.submit_payinfo_money);
    }

    public void bind(PayinfoListItemBean bean){
        // A null bean leaves both views with whatever text they held before, including text from a
        // recycled row.
        if (bean != null){
            labelView.setText(bean.getTitle());
            moneyView.setText(bean.getPaySum());
        }
    }

}
