/*
 * Shows audio effect names in a RecyclerView and keeps at most one item marked through the
 * selected flag on each AudioFxListItem. A tap changes selection by updating the flags and then
 * passing the position and item to the OnFxSelectListener. selectFx, given an effect ID, updates
 * the flags without calling the listener. setAllEnabled sets every item's enable flag; disabled
 * items are drawn in the disabled color and ignore taps. Each change redraws the whole list with
 * notifyDataSetChanged.
 */
package com.bilibili.studio.videoeditor.ms.record;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.List;

public class AudioFxAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Replaced by the list passed to the constructor, so the adapter reads and writes the caller's
     * list and the flags of its items directly.
     */
    private List<AudioFxListItem> items = new ArrayList<>();
    @Nullable
    private OnFxSelectListener listener;
    /**
     * Holds the last value given to setAllEnabled and starts true, so setAllEnabled(true) on a
     * fresh adapter does nothing.
     */
    boolean enabled = true;

    public interface OnFxSelectListener {
        void onFxSelected(int position,AudioFxListItem item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFxViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FxViewHolder) holder, position);
    }

    public static class FxViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public FxViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(EditorResources.id.fx_name);
        }
    }

    public void setOnFxSelectListener(OnFxSelectListener listener) {
        this.listener = listener;
    }

    public AudioFxAdapter(Context context, List<AudioFxListItem> list) {
        this.context = context;
        this.items=list;
    }

    /**
     * Selects the item whose fxID equals fxId and ignores a null or empty fxId. The first loop
     * finds the selected index and the matching index, keeping the last of each if there are
     * several. The list is rewritten only when the two differ, so selecting the current item again
     * causes no redraw.
     */
    public void selectFx(String fxId){
        if (items!=null&&fxId!=null&&!fxId.isEmpty()){
            int selectindex=-1;int newIndex=-1;
            for (int i=0;i<items.size();i++){
                if (items.get(i).selected){
                    selectindex=i;
                }
                if (items.get(i).fxID.equals(fxId)){
                    newIndex=i;
                }
            }
            // This branch also runs when fxId matches nothing but some item is selected: newIndex
            // stays -1, so every item ends up unselected.
            if (selectindex!=newIndex){
                for (int i=0;i<items.size();i++){
                    if (items.get(i).fxID.equals(fxId)){
                        items.get(i).selected=true;
                    }else {
                        items.get(i).selected=false;
                    }
                }
                notifyDataSetChanged();
            }else if (selectindex==newIndex && selectindex==-1){
                for (int i=0;i<items.size();i++){
                    if (i==0){
                        items.get(i).selected=true;
                    }else {
                        items.get(i).selected=false;
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setAllEnabled(boolean enable) {
        // Only a real change of the flag touches the items and redraws.
        if (enabled != enable) {
            enabled = enable;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).enable = enable;
                }
                notifyDataSetChanged();
            }
        }
    }

    public FxViewHolder createFxViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(EditorResources.layout.bili_app_list_item_upper_audio_fx, parent, false);
        FxViewHolder viewHolder = new FxViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(FxViewHolder holder, final int position) {
        if (items != null && position<items.size() && position >= 0) {
            final AudioFxListItem item = items.get(position);
            if (item != null) {
                holder.nameText.setText(item.nameCH);
                if (item.enable) {
                    holder.nameText.setTextColor(ContextCompat.getColor(context, EditorResources.color.upper_white));
                } else {
                    holder.nameText.setTextColor(ContextCompat.getColor(context, EditorResources.color.upper_text_disable));
                }
                if (item.selected) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }

                // The handler uses the position captured at this bind. A tap on the item that is
                // already selected leaves the flags unchanged but still redraws and calls the
                // listener again.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.enable){
                            //维护列表的 selected 字段
                            if (!items.get(position).selected){
                                items.get(position).selected=true;
                                for (int i=0;i<items.size();i++){
                                    if (i!=position){
                                        items.get(i).selected=false;
                                    }
                                }
                            }
                            notifyDataSetChanged();
                            if (listener!=null){
                                listener.onFxSelected(position, items.get(position));
                            }
                        }
                    }
                });
            }
        }
    }
}
