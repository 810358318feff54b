/*
 * Lets the user edit the text of one rhythm danmu and send it to the server. newIntent stores the
 * item id in the arguments under "danmu_id", and onCreateView reads it back into danmuId.
 * setupToolbar runs in onCreate and adds a save button to the host activity's toolbar, so the host
 * must be a BaseToolbarActivity whose toolbar already exists at that point. When the save
 * succeeds, the returned rhythm data goes back to the caller as a RESULT_OK extra and the activity
 * finishes; when it fails, a toast is shown.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.player.ResourceIds6;
import app.player.ToastHelper;
import app.player.ToolbarThemeHelper;
import app.player.ThemeUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmData;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintEditText;
import com.bilibili.okretro.ApiCallback;

public class DanmuEditFragment extends BaseFragment implements View.OnClickListener {

    private LiveApiClient liveApi;

    private String danmuId;
    TintEditText danmuEdit;
    private Toolbar toolbar;

    /**
     * The id travels under the "danmu_id" key. onCreateView reads it back with the same key, so
     * both places must use the same string.
     */
    public static Intent newIntent(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("danmu_id", id);
        return StubSingleFragmentWithToolbarActivity.createIntent(context, DanmuEditFragment.class, bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls use getActivity() before the view exists, so they depend on the fragment
        // already being attached to its host.
        getActivity().setTitle(getString(ResourceIds6.LiveStringIds.live_rhythm_indentify_danmu));
        setupToolbar();
        liveApi = LiveApiClient.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceIds6.Layout2.bili_app_fragment_live_rhythm_danmu_edit, container, false);
        danmuEdit = (TintEditText) v.findViewById(ResourceIds6.Id.danmu_edit);
        // The clear button reaches the no-argument onClick() through onClick(View).
        v.findViewById(ResourceIds6.Id.clear_danmu).setOnClickListener(this);

        if (getArguments() != null) {
            // With no arguments bundle, danmuId stays null and that null is what submitRhythmDanmu
            // receives.
            danmuId = getArguments().getString("danmu_id");
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, not only the first, so the edit box is focused again
        // after returning to this screen.
        danmuEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Only the clear_danmu id is handled; any other view that uses this listener does nothing.
        if (v.getId() == ResourceIds6.Id.clear_danmu) {
            onClick();
        }
    }

    /**
     * Only empties the text; nothing is submitted or saved.
     */
    public void onClick() {
        danmuEdit.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void setupToolbar() {
        toolbar = ((BaseToolbarActivity) getActivity()).getToolbar();
        Button buttonView = (Button) LayoutInflater
                .from(getContext())
                .inflate(ResourceIds6.Layout2.bili_app_fragment_live_center_rhythm_danmu_save_button, toolbar, false);
        // The tint color is applied only in night theme; otherwise the button keeps the color from
        // its layout.
        if (ToolbarThemeHelper.isNightTheme(getActivity())) {
            buttonView.setTextColor(ThemeUtils.getThemeColor(getActivity(), ResourceIds6.Color2.theme_color_primary_tr_icon));
        }
        buttonView.setOnClickListener((view) -> saveDanmu());
        // Each call adds another button, so setupToolbar must run only once per toolbar.
        toolbar.addView(buttonView);
    }

    private void saveDanmu() {
        // TextUtils.isEmpty checks only for null or zero length, so text made of spaces passes and
        // is submitted.
        if (TextUtils.isEmpty(danmuEdit.getText().toString())) {
            ToastHelper.showShort(getActivity(), ResourceIds6.LiveStringIds.live_rhythm_danmu_not_null);
            return;
        } else {
            liveApi.submitRhythmDanmu(danmuId, danmuEdit.getText().toString(), new ApiCallback<NorraRiaRhythmData>() {
                @Override
                public void onSuccess(@Nullable NorraRiaRhythmData data) {
                    Intent result = new Intent();
                    // VipRhythmFragment.onActivityResult reads this data under the "rhythm" key
                    // for request code 1001.
                    result.putExtra("rhythm", data);
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                }

                @Override
                public void onError(Throwable t) {
                    // For server API errors the toast shows the server's own message; every other
                    // failure shows the generic save-failure text.
                    if (t instanceof BiliApiException) {
                        ToastHelper.showShort(getActivity(), ((BiliApiException) t).getMessage());
                    } else {
                        ToastHelper.showShort(getActivity(), ResourceIds6.LiveStringIds.live_rhythm_save_fail);
                    }
                }

                @Override
                public boolean isCancel() {
                    // Reports the callback as cancelled whenever activityDie() is true; the
                    // handlers above call getActivity().
                    return activityDie();
                }
            });
        }
    }
}
