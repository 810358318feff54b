/*
 * Shows the list of VIP privileges, one row per non-null item, each with a name and an icon loaded
 * through ImageLoader. setPrivileges replaces the content, and getCount5 and getItem2 serve it by
 * local position. The first createViewHolder call reports a privilege-show event.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipPrivilegeItemInfo;
import com.bilibili.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *特权list的adapter
 */
public class PrivilegeAdapter extends RenderableSection {

    private List<VipPrivilegeItemInfo> privileges = new ArrayList<>();
    /**
     * Guards the show report so it is sent at most once per adapter instance.
     */
    private boolean initialized = false;

    private int viewType;

    public PrivilegeAdapter(int tp) {
        viewType = tp;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(final ViewGroup parent, final int viewType) {
        // The report is tied to the first holder creation rather than to setPrivileges, so it is
        // sent only once rows are actually being created.
        if (!initialized) {
            initialized = true;
            VipReporter.reportPrivilegeShow();
        }

        return PrivilegeViewHolder.create(parent);
    }

    @Override
    public Object getItem2(int position) {
        // Positions outside this section's range return null, which bindData skips.
        final int relativePosition = toLocalPosition(position);

        if (relativePosition < 0 || relativePosition >= privileges.size()) {
            return null;
        }

        return privileges.get(relativePosition);
    }

    public void setPrivileges(List<VipPrivilegeItemInfo> list) {
        // Clears first, so a null or empty list empties the section; null entries in a non-empty
        // list are dropped.
        privileges.clear();
        if (VipUtils.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                VipPrivilegeItemInfo privilegeItemInfo = list.get(i);
                if (null != privilegeItemInfo) {
                    privileges.add(privilegeItemInfo);
                }
            }
        }
    }

    @Override
    public int getCount5() {
        // Returns 0 for an empty list, which hides the section.
        return VipUtils.isNotEmpty(privileges) ? privileges.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    static class PrivilegeViewHolder extends RecyclerAdapterBase.ViewHolderBase {

        private TextView nameText;
        private ImageView iconView;

        PrivilegeViewHolder(final View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.image);
        }

        public static PrivilegeViewHolder create(final ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_vip_privilege, parent, false);
            return new PrivilegeViewHolder(view);
        }

        @Override
        public void bindData(Object data) {
            if (data instanceof VipPrivilegeItemInfo) {
                VipPrivilegeItemInfo info = (VipPrivilegeItemInfo) data;
                nameText.setText(info.name);
                ImageLoader.getInstance().loadImage(info.iconUrl, iconView);
            }
        }
    }


}
