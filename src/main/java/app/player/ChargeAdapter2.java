/*
 * Lists charge records as one section of a larger list. The section takes its size from the public
 * charges list, maps list positions into that list and inflates a ChargeHolder for its single view
 * type. Each holder fills avatar, name, time and amount from a Charge and stores the record as the
 * item view's tag. When the avatar or name is tapped, the holder reads that tag back, reports the
 * click and opens the charger's space. A null charges list gives an empty section.
 */
package app.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.upper.api.bean.Charge;

import java.util.List;
import java.util.Locale;

/**
 * 充电相关
 */
public class ChargeAdapter2 extends RenderableSection {
    /**
     * This fixed view type is returned for every position, and it is the only type for which
     * createViewHolder builds a holder.
     */
    private final int viewType;

    /**
     * Assigned from outside; a null list makes the section count as empty.
     */
    public List<Charge> charges;

    public ChargeAdapter2(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return  viewType;
    }

    @Override
    public int getCount5() {
        return charges == null ? 0 :  charges.size();
    }

    @Override
    public Object getItem2(int position) {
        // Positions passed here count from the start of the whole list, so the section's first
        // position is subtracted. With a first position of 5, position 7 reads charges.get(2).
        return charges.get(position - getFirstPosition());
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if(viewType == this.viewType) {
            return new ChargeHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds9.Layout2.bili_app_layout_list_item_upper_charge, parent, false));
        }
        // Any other view type gets no holder from this section.
        return null;
    }

    public static ChargeAdapter2 create(int viewType) {
        return new ChargeAdapter2(viewType);
    }


    public static class ChargeHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

        final CircleImageView avatarView;
        final LinearLayout electNameLayout;
        final TextView electNameText;
        final TextView timeText;
        final LinearLayout electNumLayout;
        final TextView electNumText;

        public ChargeHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ResourceIds9.Id.avatar_layout);
            electNameLayout = itemView.findViewById(ResourceIds9.Id.ll_elec_name);
            electNameText = itemView.findViewById(ResourceIds9.Id.tv_elec_name);
            timeText = itemView.findViewById(ResourceIds9.Id.tv_c_time);
            electNumLayout = itemView.findViewById(ResourceIds9.Id.ll_content);
            electNumText = itemView.findViewById(ResourceIds9.Id.tv_elec_num);

            electNameLayout.setOnClickListener(this);
            avatarView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data) {
            // A null item leaves the views as they were last bound.
            if (data == null) {
                return;
            }
            final Charge charge = (Charge) data;
            // When the avatar URL is empty, no load is started and the image view is not reset.
            if (!TextUtils.isEmpty(charge.avatar)) {
                ImageLoader.getInstance().loadImage(charge.avatar, avatarView);
            }
            if (!TextUtils.isEmpty(charge.uname)) {
                electNameLayout.setVisibility(View.VISIBLE);
                electNameText.setText(TextUtils.isEmpty(charge.uname) ? "" : charge.uname);
            } else {
                electNameLayout.setVisibility(View.GONE);
            }
            timeText.setText(TextUtils.isEmpty(charge.ctime) ? "" : charge.ctime);
            if (charge.elecNum > 0) {
                electNumLayout.setVisibility(View.VISIBLE);
                // A positive amount is shown with a leading plus sign, so 15 becomes "+15". A zero
                // or negative amount hides the whole amount row.
                electNumText.setText(String.format(Locale.SIMPLIFIED_CHINESE, "+%d", Long.valueOf(charge.elecNum)));
            } else {
                electNumLayout.setVisibility(View.GONE);
            }

            // onClick reads this tag, so it has to be set on every successful bind.
            itemView.setTag(charge);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds9.Id.avatar_layout || v.getId() == ResourceIds9.Id.ll_elec_name) {
                Object tag = itemView.getTag();
                // The instanceof check ignores taps on a holder that has not been bound yet.
                if (tag instanceof Charge) {
                    UploadReporter.reportNewChargeClick();
                    Charge charge = (Charge) tag;
                    MainRouteLauncher.openAuthorSpace(v.getContext(), charge.mid, charge.uname);
                }
            }
        }
    }
}
