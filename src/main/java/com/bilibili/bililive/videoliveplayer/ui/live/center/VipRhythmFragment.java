/*
 * Shows the user's rhythm danmu entries together with a master switch for the notice. loadSeeds
 * fetches the user's seeds; applySeeds then sets the switch from mIsOpen and registers this
 * fragment as switch listener. Only year VIP users go on to loadBeats, and for everyone else
 * pull-to-refresh is turned off. Turning the switch calls setVipViewStatus and, on failure, sets
 * the switch back. Editing an item opens DanmuEditFragment with request code 1001, and the list it
 * returns replaces the current one in onActivityResult.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.ResourceIds6;
import app.player.ToastHelper;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmData;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmItem;
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.BiliLiveCenterUserSeeds;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.norraria.videoliveplayer.ui.live.RhythmListAdapter;
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.lib.ui.LegacyRecyclerFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

public class VipRhythmFragment extends LegacyRecyclerFragment implements RhythmListAdapter.OnRhythmEditListener, RhythmListAdapter.OnRhythmSwitchListener {
    private LiveApiClient liveApi;
    private RhythmListAdapter beatAdapter;
    private TintProgressDialog progressDialog;

    public static Intent newIntent(Context context) {
        // Passes no arguments; everything this screen shows comes from the network.
        return StubSingleFragmentWithToolbarActivity.createIntent(context, VipRhythmFragment.class, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        liveApi = LiveApiClient.getInstance();
        getActivity().setTitle(getString(ResourceIds6.LiveStringIds.live_rhythm_only_vip_konw));
    }

    @Override
    public void onViewCreated(@NonNull RecyclerView view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        beatAdapter = new RhythmListAdapter();
        view.setLayoutManager(layoutManager);
        view.setAdapter(beatAdapter);
        // The first load starts once the view exists. Each refresh reloads the seeds first and
        // only then, for year VIPs, the beats.
        loadSeeds();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadSeeds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used in onRhythmEdit. Cancelled edits and results without data
        // are ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            NorraRiaRhythmData norraRiaRhythmData = data.getParcelableExtra("rhythm");
            // The returned beats replace the whole list rather than updating only the edited item.
            beatAdapter.setRhythmItems(norraRiaRhythmData.mBeats);
            // Passes RESULT_OK on to this activity's own caller, without any data.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private void loadSeeds() {
        showRefresh();
        liveApi.getUserSeeds2(new ApiCallback<BiliLiveCenterUserSeeds>() {
            @Override
            public void onSuccess(@Nullable BiliLiveCenterUserSeeds data) {
                // A success with null data is handled the same as a failed request.
                if (data == null) {
                    showLoadFailed();
                } else {
                    applySeeds(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                showLoadFailed();
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    private void applySeeds(@NonNull BiliLiveCenterUserSeeds userSeeds) {
        boolean isOpen = userSeeds.mIsOpen;
        // Missing VIP info counts as not a year VIP.
        boolean isYearVip = userSeeds.mVip == null ? false : userSeeds.mVip.isYearVip();
        beatAdapter.setAllChecked(isOpen);
        beatAdapter.setSwitchListener(this);
        if (isYearVip) {
            loadBeats();
        } else {
            // Users who are not year VIPs never load beats, and refresh is disabled so no further
            // reloads start.
            getRefreshLayout().setEnabled(false);
        }
    }

    private void loadBeats() {
        showRefresh();
        liveApi.getRhythmDanmuList(new ApiCallback<NorraRiaRhythmData>() {
            @Override
            public void onSuccess(@Nullable NorraRiaRhythmData data) {
                hideRefreshDelayed();
                // If data or mBeats is null, the refresh indicator is hidden but the list and
                // error state are left unchanged.
                if (data != null && data.mBeats != null) {
                    hideError();
                    beatAdapter.setRhythmItems(data.mBeats);
                    // The edit listener is attached only once beats have arrived, so items cannot
                    // be edited before that.
                    beatAdapter.setEditListener(VipRhythmFragment.this);
                }
            }

            @Override
            public void onError(Throwable t) {
                showLoadFailed();
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    private void showLoadFailed() {
        // Clears the list by passing null typed as a raw List.
        beatAdapter.setRhythmItems((List) null);
        showError();
        hideRefreshDelayed();
    }


    @Override
    public void onAllCheckedChanged(boolean checked) {
        // A click event is reported on every toggle, before the request is sent.
        EventReporter.report(new LiveClickEventTask.Builder()
                .setEventId("live_remind_open")
                .build());

        // Shows an indeterminate progress dialog that cannot be cancelled; both callbacks dismiss
        // it.
        progressDialog = TintProgressDialog.show(getActivity(), null, getString(ResourceIds6.LiveStringIds.live_sea_operaton), true, false);
        // Sends 1 when the switch is checked and 0 when it is unchecked.
        liveApi.setVipViewStatus(!checked ? 0 : 1, new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> list) {
                progressDialog.dismiss();
                ToastHelper.showShort(getActivity(), ResourceIds6.LiveStringIds.operate_success);
                Intent intent = new Intent();
                // The result is set but the activity is not finished, so the caller receives
                // "isNoticeOpen" only when the user leaves.
                intent.putExtra("isNoticeOpen", checked);
                getActivity().setResult(Activity.RESULT_OK, intent);
                // Saves the same state locally as 1 or 0.
                LiveSettingsUtils.setVipNoticeOpen(getContext(), checked ? 1 : 0);
            }

            @Override
            public void onError(Throwable t) {
                progressDialog.dismiss();
                // Sets the switch back to its state before the toggle, since the server did not
                // accept the change.
                beatAdapter.setAllChecked(!checked);
                ToastHelper.showShort(getActivity(), ResourceIds6.LiveStringIds.operate_faild);
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    @Override
    public void onRhythmEdit(int position, NorraRiaRhythmItem item) {
        // The numeric item id is turned into a string, because DanmuEditFragment takes its id as a
        // string argument.
        startActivityForResult(DanmuEditFragment.newIntent(getActivity(), String.valueOf(item.mId)), 1001);
    }
}
