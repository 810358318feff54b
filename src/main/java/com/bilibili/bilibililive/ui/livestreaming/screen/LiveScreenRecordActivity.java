package com.bilibili.bilibililive.ui.livestreaming.screen;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2;
import com.bilibili.bilibililive.ui.livestreaming.screen.view.LiveStreamingScreenRecordView;
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingServiceManager;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveCallGameRepository;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveScreenRecordViewModel;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

/**
 * The anchor's screen-recording live screen, which the streaming service's notification opens
 * while a screen stream runs. It makes the activity-scoped LiveScreenRecordViewModel that its
 * ScreenRecordFragment looks up, and hosts that fragment. The screen-capture grant, which the
 * fragment's checks ask for from the activity (request code 1), is handed on to the fragment. The
 * room's screen stream (LiveStreamingScreenRecordView) pushes the screen once the live is started.
 */
public class LiveScreenRecordActivity extends BaseAppCompatActivity {
    public static final String EXTRA_ROOM_INFO = "roomInfo";

    private LiveStreamingScreenRecordView recordView;
    private TintProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveStreamingRoomInfoV2 roomInfo = getIntent().getParcelableExtra(EXTRA_ROOM_INFO);
        LiveScreenRecordViewModel viewModel = ViewModelProviders.of(this,
                new ViewModelFactory<>(() -> new LiveScreenRecordViewModel(new LiveCallGameRepository())))
                .get(LiveScreenRecordViewModel.class);
        viewModel.getRoomInfo().setValue(roomInfo);
        // the recorder streams through the streaming service: bound now, so that it is there at the start
        StreamingServiceManager.getInstance().setContext(getApplicationContext());
        StreamingServiceManager.getInstance().bindService();
        if (roomInfo != null) {
            recordView = new LiveStreamingScreenRecordView(this, roomInfo);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ScreenRecordFragment.Companion.newInstance(roomInfo))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showProgressDialog(int message) {
        dismissProgressDialog();
        progressDialog = TintProgressDialog.show(this, null, getString(message), true, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (recordView != null) {
            recordView.releaseResources();
        }
        super.onDestroy();
    }
}
