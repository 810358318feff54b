/*
 * Lists joined memberships, one row per entry; each row shows a title and remark and opens its
 * link in a web page when tapped. setMembers copies the non-null entries into the adapter's own
 * list, and getItem2 maps a list position to an entry. The first holder creation reports that the
 * list was shown.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipCombineMemberInfo;
import com.bilibili.app.vip.router.VipRouter;

import java.util.ArrayList;
import java.util.List;

public class VipCombineMemberAdapter extends RenderableSection {
    /**
     * Becomes true at the first createViewHolder and is never reset here, so the exposure is
     * reported at most once per adapter instance.
     */
    private boolean loaded;
    private List<VipCombineMemberInfo> members = new ArrayList();
    private int viewType;

    static class CombineMemberViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        private TextView remarkText;
        private TextView titleText;

        public static CombineMemberViewHolder create(ViewGroup parent) {
            return new CombineMemberViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_vip_combine_page_item, parent, false));
        }

        CombineMemberViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.text1);
            this.remarkText = (TextView) view.findViewById(R.id.text2);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipCombineMemberInfo) {
                this.titleText.setText(((VipCombineMemberInfo) data).title);
                this.remarkText.setText(((VipCombineMemberInfo) data).remark);
                this.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reports the entry's title before opening its link.
                                VipReporter.reportUnionListClick(((VipCombineMemberInfo) data).title);
                                VipRouter.openVipWeb(v.getContext(), ((VipCombineMemberInfo) data).link);
                            }
                        }
                );
            }
        }
    }

    public VipCombineMemberAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        // Report the exposure only once
        if (!this.loaded) {
            VipReporter.reportUnionListShow();
            this.loaded = true;
        }
        return CombineMemberViewHolder.create(parent);
    }

    @Override
    public Object getItem2(int position) {
        // toLocalPosition turns the list position into an index into members. Out-of-range
        // results, such as -1 or members.size(), give null.
        int index = toLocalPosition(position);
        return index >= 0 && index < this.members.size() ? this.members.get(index) : null;
    }

    public void setMembers(List<VipCombineMemberInfo> members) {
        // Cleared first, so null or empty input leaves the section with no rows. Null entries are
        // skipped; for example, [a, null, b] stores [a, b].
        this.members.clear();
        if (VipUtils.isNotEmpty(members)) {
            for (int i = 0; i < members.size(); i++) {
                VipCombineMemberInfo info = members.get(i);
                if (info != null) {
                    this.members.add(info);
                }
            }
        }
    }

    @Override
    public int getCount5() {
        return this.members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
