package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds6;

import java.util.List;

/** Lists the city names of one province (CityListFragment), in the province list's rows. */
public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCityClickListener {
        void onCitySelected(City city);
    }

    private final LayoutInflater inflater;
    private final List<City> cities;
    private OnCityClickListener clickListener;

    public CityAdapter(Context context, List<City> cities) {
        inflater = LayoutInflater.from(context);
        this.cities = cities;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(ResourceIds6.layout.bili_app_list_item_live_address, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final City city = cities.get(position);
        TextView nameView = (TextView) holder.itemView.findViewById(ResourceIds6.id.award_address);
        nameView.setText(city.name);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCitySelected(city);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities == null ? 0 : cities.size();
    }
}
