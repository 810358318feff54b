/*
 * Shows the cities of one province as a list and passes the user's choice on to the next picker
 * screen. createIntent packs the province name and city list into fragment arguments, and onCreate
 * reads them back and builds the adapter before onViewCreated attaches it. Choosing a city starts
 * the next screen for a result. An accepted result is handed unchanged to this activity's caller
 * before it finishes, so the picked address travels back up through each screen of the chain.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.ResourceIds6;

import com.bilibili.bililive.videoliveplayer.ui.widget.GridSpacingDecoration;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class CityListFragment extends LoadingRecyclerFragment implements CityAdapter.OnCityClickListener {

    private String provinceName;
    private List<City> cities;
    private CityAdapter cityAdapter;

    /**
     * The list goes in as a Serializable, so City must be serializable, and the ArrayList type is
     * what lets onCreate cast it back.
     */
    public static Intent createIntent(Context context, String provinceName, ArrayList<City> city) {
        Bundle args = new Bundle();
        args.putString("extra_province", provinceName);
        args.putSerializable("extra_city", city);
        return StubSingleFragmentWithToolbarActivity.createIntent(context, CityListFragment.class, args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(ResourceIds6.string.live_award_chose_city);
        Bundle args = getArguments();
        // With no arguments, provinceName and cities stay null and the adapter is constructed with
        // a null list.
        if (args != null) {
            provinceName = args.getString("extra_province");
            cities = (ArrayList<City>) args.getSerializable("extra_city");
        }
        cityAdapter = new CityAdapter(getActivity(), cities);
        cityAdapter.setOnCityClickListener(this);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        setupRecyclerView(recyclerView);
        recyclerView.setAdapter(cityAdapter);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 0, 0));
    }

    /**
     * The province name read from the arguments travels with the chosen city's name and areas, so
     * the next screen receives the whole address picked so far.
     */
    @Override
    public void onCitySelected(City city) {
        // 272 is the request code of the address picker chain
        startActivityForResult(CameraConfigManager.createIntent(getActivity(), provinceName, city.name, city.areas), 272);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so only an accepted result from this chain's request closes
        // the screen. The data Intent is passed up as is. A cancelled result leaves the user on
        // the city list to pick again.
        if (-1 == resultCode && 272 == requestCode) {
            getActivity().setResult(-1, data);
            getActivity().finish();
        }
    }
}
