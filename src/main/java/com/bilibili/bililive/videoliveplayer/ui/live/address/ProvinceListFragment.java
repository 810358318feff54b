/*
 * First screen of the address picker: it loads the province list, shows it, and opens the city
 * screen for the tapped province. onViewCreated builds the RecyclerView and adapter before
 * AudioTrackWrapper.load is called with this fragment. The adapter therefore exists when results
 * come back through onProvincesLoaded or onLoadFailed. An accepted result from the city screen is
 * passed to this activity's caller, and onDestroy cancels the pending load.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.bilibili.bililive.videoliveplayer.ui.widget.GridSpacingDecoration;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import java.util.List;

public class ProvinceListFragment extends LoadingRecyclerFragment implements ProvinceAdapter.ProvinceClickListener, AudioTrackWrapper.Companion2 {

    private ProvinceAdapter provinceAdapter;

    /**
     * Held only so setupAdapter can reach the view given to onViewCreated.
     */
    private RecyclerView recyclerView;

    /**
     * Takes no arguments: the province data comes from the load, not from the caller.
     */
    public static Intent createIntent(Context context) {
        return StubSingleFragmentWithToolbarActivity.createIntent(context, ProvinceListFragment.class, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(ResourceIds6.string.live_award_chose_province);
    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        this.recyclerView = recyclerView;
        setupAdapter();
        // Must follow setupAdapter, since onProvincesLoaded writes straight into provinceAdapter.
        AudioTrackWrapper.load(getActivity(), this);
    }

    private void setupAdapter() {
        setupRecyclerView(recyclerView);
        provinceAdapter = new ProvinceAdapter(getActivity());
        provinceAdapter.setOnProvinceClickListener(this);
        recyclerView.setAdapter(provinceAdapter);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 0, 0));
    }

    @Override
    public void onProvinceSelected(Province province) {
        // The chosen province's cities go to the city screen as its arguments, so that screen
        // needs no load of its own.
        Intent intent = CityListFragment.createIntent(getActivity(), province.name, province.cities);
        // 272 is the request code of the address picker chain
        startActivityForResult(intent, 272);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK (-1) for the chain's request, the picked address Intent is forwarded up and
        // this screen closes. Other results keep the province list open.
        if (-1 == resultCode && 272 == requestCode) {
            getActivity().setResult(-1, data);
            getActivity().finish();
        }
    }

    @Override
    public void onProvincesLoaded(List<Province> provinces) {
        // The load can finish after the user has left, so the update is skipped when the activity
        // is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            provinceAdapter.setProvinces(provinces);
        }
    }

    @Override
    public void onLoadFailed() {
        // Same guard as above: no toast is shown over a finishing or detached activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastHelper.showShort(getActivity(), ResourceIds6.string.live_award_address_init_failed);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy, so the load is stopped while the fragment is still
        // intact.
        AudioTrackWrapper.cancel();
        super.onDestroy();
    }
}
