package tv.danmaku.bili.widget.dropdownmenu;

import android.view.View;
import android.view.ViewGroup;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import java.util.ArrayList;

/**
 * Builds and binds the option views of an open menu, as its subclass lays them out; a tap on an
 * option picks it in the DropDownMenuHead that shows them.
 */
public abstract class DropDownMenuAdapter<T extends DropDownMenuItem> extends ItemAdapter2 {

    private DropDownMenuContent.OnOptionClickListener optionClickListener;

    public abstract void setSubMenuList(ArrayList<T> subMenuList);

    public abstract CallbackViewHolder createSubMenuViewHolder(ViewGroup parent, int viewType);

    public abstract void bindSubMenuViewHolder(CallbackViewHolder holder, int position, View view);

    void setOnOptionClickListener(DropDownMenuContent.OnOptionClickListener listener) {
        optionClickListener = listener;
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup viewGroup, int viewType) {
        return createSubMenuViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (optionClickListener != null && position != -1) {
                    optionClickListener.onOptionClick(position);
                }
            }
        });
    }

    @Override
    public void bindView(CallbackViewHolder viewHolder, int position, View view) {
        bindSubMenuViewHolder(viewHolder, position, view);
    }
}
