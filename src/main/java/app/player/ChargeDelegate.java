/*
 * Shows a single header row above the charge ranking while charges is non-empty. The row binds no
 * data; tapping its label opens a fixed ranking page and reports the click.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.upper.api.bean.Charge;

import java.util.List;

public class ChargeDelegate extends RenderableSection {

    private final int viewType;
    /**
     * Used only to decide whether the header appears; nothing from it is bound.
     */
    public List<Charge> charges;

    private ChargeDelegate(int viewType) {
        this.viewType = viewType;
    }

    public static ChargeDelegate create(int viewType) {
        return new ChargeDelegate(viewType);
    }

    @Override
    public Object getItem2(int position) {
        // The header needs no data, so every position gets null and bindData ignores it.
        return null;
    }

    @Override
    public int getCount5() {
        // A null or empty list hides the header; any charges give one row.
        return (charges == null || charges.size() == 0) ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return viewType == this.viewType ? ChargeHeaderHolder.createHolder(parent) : null;
    }

    public static class ChargeHeaderHolder extends RecyclerAdapterBase.ViewHolderBase
            implements View.OnClickListener {

        private final LinearLayout chargeLabel;

        public ChargeHeaderHolder(View itemView) {
            super(itemView);
            chargeLabel = (LinearLayout) itemView.findViewById(R.id.ll_charge_label);
            // The listener is attached once at creation because binding changes nothing per item.
            chargeLabel.setOnClickListener(this);
        }

        public static ChargeHeaderHolder createHolder(ViewGroup parent) {
            return new ChargeHeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_upper_center_charge_header, parent, false));
        }

        @Override
        public void bindData(Object data) {

        }

        @Override
        public void onClick(View v) {
            // Navigation happens before the click is reported.
            MainRouteLauncher.openUri(v.getContext(), "https://member.studio.example/studio/gabriel/elec-charge/rank");
            UploadReporter.reportNewChargeMoreClick();
        }
    }
}
