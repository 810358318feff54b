package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds6;

import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.norraria.videoliveplayer.ui.live.address.Address;

import java.util.ArrayList;

/**
 * Last step of the award address picker (CityListFragment opens it under this name): lists the
 * districts of the chosen city; a pick ends the chain with the whole address (extra_address).
 */
public class CameraConfigManager extends LoadingRecyclerFragment {

    private String provinceName;
    private String cityName;
    private ArrayList<String> areas;

    public static Intent createIntent(Context context, String provinceName, String cityName, ArrayList<String> areas) {
        Bundle args = new Bundle();
        args.putString("extra_province", provinceName);
        args.putString("extra_city", cityName);
        args.putStringArrayList("extra_areas", areas);
        return StubSingleFragmentWithToolbarActivity.createIntent(context, CameraConfigManager.class, args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            provinceName = args.getString("extra_province");
            cityName = args.getString("extra_city");
            areas = args.getStringArrayList("extra_areas");
        }
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds6.layout.bili_app_list_item_live_address, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final String area = areas.get(position);
                TextView nameView = (TextView) holder.itemView.findViewById(ResourceIds6.id.award_address);
                nameView.setText(area);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAreaSelected(area);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return areas == null ? 0 : areas.size();
            }
        });
    }

    private void onAreaSelected(String area) {
        Intent data = new Intent();
        data.putExtra("extra_address", new Address(provinceName, cityName, area));
        getActivity().setResult(-1, data);
        getActivity().finish();
    }
}
