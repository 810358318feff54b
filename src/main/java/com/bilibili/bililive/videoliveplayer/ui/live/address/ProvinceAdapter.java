/*
 * Renders provinces as one-line rows in a RecyclerView and reports taps to a single listener. The
 * list arrives later through setProvinces, which replaces it and redraws all rows; until then
 * getItemCount reports zero. Each bind installs a click handler that captures that row's province.
 * The listener is read at click time, so it can be set or changed after rows are bound.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds6;

import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ProvinceClickListener {
        void onProvinceSelected(Province province);
    }

    /**
     * The name view is looked up once per inflated row and reused each time the row is rebound.
     */
    class ProvinceViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ResourceIds6.id.award_address);
        }

        public void bind(final Province province) {
            nameView.setText(province.name);
            // A fresh click listener is set on every bind, so a recycled row reports the province
            // it now shows, not one from an earlier position.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are ignored.
                    if (ProvinceAdapter.this.clickListener != null) {
                        clickListener.onProvinceSelected(province);
                    }
                }
            });
        }
    }

    private LayoutInflater inflater;
    private List<Province> provinces;
    private ProvinceClickListener clickListener;

    public ProvinceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller's list is kept by reference, not copied, and every row is redrawn after each
     * call.
     */
    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates without attaching to the parent, because the RecyclerView adds the row itself;
     * onCreateViewHolder only forwards here.
     */
    public ProvinceViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ProvinceViewHolder(inflater.inflate(ResourceIds6.layout.bili_app_list_item_live_address, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProvinceViewHolder) holder, position);
    }

    /**
     * Only reached after setProvinces, because getItemCount is zero while the list is null.
     */
    public void bindHolder(ProvinceViewHolder holder, int position) {
        holder.bind(provinces.get(position));
    }

    @Override
    public int getItemCount() {
        return provinces == null ? 0 : provinces.size();
    }

    public void setOnProvinceClickListener(ProvinceClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
