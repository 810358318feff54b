package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.player.ToastHelper;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpMedalInfo;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.R;

/**
 * The anchor's fans medal page, opened from the room setting: the medal's name, sent as a new medal
 * or, when the anchor has one, as its new name. A sent name ends the page with RESULT_OK.
 */
public class FansMedalFragment extends BaseFragment {
    private EditText name;
    private boolean hasMedal;

    public static Intent newIntent(Context context) {
        return StubSingleFragmentWithToolbarActivity.createIntent(context, FansMedalFragment.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.live_center_fans_medal);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        name = new EditText(inflater.getContext());
        name.setHint(R.string.live_center_fans_medal_name);
        Button send = new Button(inflater.getContext());
        send.setText(R.string.live_center_fans_medal_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(name);
        layout.addView(send);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LiveApiClient.getInstance().getMedalInfo(BiliAccount.get(getContext()).getMid(), new ApiCallback<NorraRiaUpMedalInfo>() {
            @Override
            public void onSuccess(@Nullable NorraRiaUpMedalInfo data) {
                if (data != null && !TextUtils.isEmpty(data.medalName)) {
                    hasMedal = true;
                    name.setText(data.medalName);
                }
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(getContext(), t.getMessage());
                getActivity().finish();
            }

            @Override
            public boolean isCanceled() {
                return activityDie();
            }
        });
    }

    private void send() {
        String medal = name.getText().toString().trim();
        if (medal.isEmpty()) {
            return;
        }
        ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(getContext(), t.getMessage());
            }

            @Override
            public boolean isCanceled() {
                return activityDie();
            }
        };
        long mid = BiliAccount.get(getContext()).getMid();
        if (hasMedal) {
            LiveApiClient.getInstance().renameMedal(mid, medal, callback);
        } else {
            LiveApiClient.getInstance().setFansMedal(mid, medal, callback);
        }
    }
}
