/*
 * Shows a live-room settings screen for the signed-in account and sets each row's enabled state
 * and status text from two chained requests. Loading starts in onActivityCreated and again on
 * every pull-to-refresh: room info is requested first, and the fan-medal request is fired only
 * from its success callback. So the refresh indicator is hidden either by a medal callback or by
 * the room-info error path. A global router action registered in onCreate receives verification
 * results and feeds them into the same status display the room info uses. Row taps report a click
 * event before opening a route, dialog, toast or activity.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.GuardResources;
import app.player.ImageLoaderFacade;
import app.player.LiveUserRoutes;
import common.R;
import app.player.SimpleDialog;
import app.player.ToastHelper;
import app.player.ErrorReporter2;

import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaStreamRoomInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpMedalInfo;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.norraria.videoliveplayer.ui.widget.PercentBarTextView;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.CircleImageView;
import com.bilibili.lib.ui.SwipeRefreshFragment;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout;

/**
 * 直播间设置页面
 */
public class RoomSettingFragment extends SwipeRefreshFragment implements View.OnClickListener {

    /**
     * Created only when the swipe layout is a FrameLayout, so it can stay null.
     */
    protected LoadingImageView loadingView;

    // 用户头像、用户名、房间信息、等级信息
    private CircleImageView userIcon;
    private TextView userName, roomCode, upLevel;
    private PercentBarTextView updateRatio;
    private ImageView hintIcon;

    // 各模块
    private LinearLayout uploadCover, identify, fansMedal;
    private TextView statusIdentify, statusFansMedal;
    private ImageView actionIconIdentify, actionIconFansMedal, actionIconUploadCover;

    /**
     * Last medal info received; null until a medal request succeeds with data, and onClick ignores
     * medal-row taps while it is null.
     */
    private NorraRiaUpMedalInfo medalInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getString(R.string.live_center_room_setting));
        // Registered once per fragment creation under a fixed global key; the action checks
        // attachment itself before touching views.
        registerAuthCallback();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, SwipeRefreshLayout swipeRefreshLayout, Bundle savedInstanceState) {
        // Inflated with a null parent, so no parent layout params are applied to the root here.
        View view = inflater.inflate(R.layout.bili_app_fragment_live_room_setting, null, false);
        addLoadingView(swipeRefreshLayout);
        // Views are bound before any request can call back, because every callback writes to these
        // fields; click listeners are attached later, in onViewCreated.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits for the activity, since the request reads the account through
        // getContext().
        loadRoomInfo();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadRoomInfo();
    }

    /**
     * Requests room info for the current account id and, on success, chains the medal request; on
     * failure it disables all three rows and shows the account's own avatar and name instead.
     */
    private void loadRoomInfo() {
        showRefresh();
        LiveApiClient.getInstance().getStreamRoomInfo(BiliAccount.getInstance(getContext()).getMid(), new ApiCallback<NorraRiaStreamRoomInfo>() {
            @Override
            public void onSuccess(@Nullable NorraRiaStreamRoomInfo data) {
                // Called even when data is null, so the medal callbacks are the only place the
                // indicator is hidden on this path.
                loadMedalInfo();
                if (data != null) {
                    // Order matters: the enable calls make the action icons visible, and
                    // updateIdentifyStatus below hides the identify icon and disables the row
                    // again for status 0 or 1.
                    setUploadCoverEnabled(true);
                    setIdentifyEnabled(true);
                    fillRoomInfo(data);
                    //更新认证信息
                    updateIdentifyStatus(data.identificationCheckStatus);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideRefreshDelayed();
                // Falls back to the locally refreshed account so the header still shows an avatar
                // and name.
                loadAccountInfo();
                setUploadCoverEnabled(false);
                setIdentifyEnabled(false);
                setFansMedalEnabled(false);

                if (t instanceof BiliApiException) {
                    ToastHelper.showShort(getContext(), t.getMessage());
                    // API error code -801 also opens the dialog offering the verification route,
                    // in addition to the toast.
                    if (((BiliApiException) t).mCode == -801) {
                        showIdentifyDialog();
                    }
                }
            }

            @Override
            public boolean isCanceled() {
                // Ties the callback's cancellation to activityDie(), so the client can drop the
                // result once the screen is gone.
                return activityDie();
            }
        });
    }

    /**
     * Maps the router's state to the codes used by updateIdentifyStatus (0 pending, 1 verified, 2
     * rejected, 3 none). Examples: state 0 shows rejected, 2 shows pending, 1 and 3 both show
     * verified, and -1 shows none. Any other state leaves the display as it was.
     */
    private void registerAuthCallback() {
        // 认证结果回调，按 state 更新认证状态
        Action<Object> authCallback = new Action<Object>() {
            @Nullable
            @Override
            public Object act(@NonNull RouteRequest2 request) {
                // The action can fire after the fragment has left its activity; views and
                // resources are touched only while it is attached.
                if (!isDetached() && isAdded()) {
                    int state = request.extras.getInt("state");
                    switch (state) {
                        case 0:
                            updateIdentifyStatus(2);
                            break;
                        case 1:
                            updateIdentifyStatus(1);
                            break;
                        case 2:
                            updateIdentifyStatus(0);
                            break;
                        case 3:
                            updateIdentifyStatus(1);
                            break;
                        case -1:
                            updateIdentifyStatus(3);
                            break;
                        default:
                    }
                }

                return null;
            }
        };

        Router.getGlobal().register("action://auth-callback", authCallback);
    }

    /**
     * Shown for API error -801; its positive button opens the verification route from this
     * fragment, and the negative button just closes the dialog.
     */
    private void showIdentifyDialog() {
        SimpleDialog dialog = new SimpleDialog(getContext(), 2);
        dialog.setDialogMessage(R.string.live_center_room_setting_hint_fraze)
                .setPositiveButton(R.string.live_dialog_positive_to_identify, new SimpleDialog.PositiveClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        LiveUserRoutes.openAuth(RoomSettingFragment.this);
                    }
                })
                .setNegativeButton(R.string.live_dialog_negative, null)
                .show();
    }

    /**
     * Stores the medal info, enables the medal row and renders its status; null data leaves the
     * row as it was, and both outcomes end the refresh indicator.
     */
    private void loadMedalInfo() {
        LiveApiClient.getInstance().getMedalInfo(BiliAccount.getInstance(getContext()).getMid(), new ApiCallback<NorraRiaUpMedalInfo>() {
            @Override
            public void onSuccess(@Nullable NorraRiaUpMedalInfo data) {
                hideRefreshDelayed();
                if (data != null) {
                    medalInfo = data;
                    setFansMedalEnabled(true);
                    updateMedalStatus(medalInfo);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideRefreshDelayed();
                setFansMedalEnabled(false);
            }

            @Override
            public boolean isCanceled() {
                return activityDie();
            }
        });
    }

    /**
     * Adds a centered, initially hidden loading view on top of the content; nothing is added for
     * other layout types.
     */
    private void addLoadingView(ViewGroup swipeRefreshLayout) {
        if (swipeRefreshLayout instanceof FrameLayout) {
            loadingView = new LoadingImageView(swipeRefreshLayout.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(layoutParams);
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.addView(loadingView);
        }
    }

    private void bindViews(View view) {
        userIcon = (CircleImageView) view.findViewById(R.id.user_icon);
        userName = (TextView) view.findViewById(R.id.user_name);
        roomCode = (TextView) view.findViewById(R.id.room_code_num);
        upLevel = (TextView) view.findViewById(R.id.up_level);
        updateRatio = (PercentBarTextView) view.findViewById(R.id.update_ratio);
        hintIcon = (ImageView) view.findViewById(R.id.hint_icon);

        uploadCover = (LinearLayout) view.findViewById(R.id.upload_cover);
        identify = (LinearLayout) view.findViewById(R.id.identify);
        fansMedal = (LinearLayout) view.findViewById(R.id.fans_medal);

        statusIdentify = (TextView) view.findViewById(R.id.status_identify);
        statusFansMedal = (TextView) view.findViewById(R.id.status_fans_medal);

        actionIconUploadCover = (ImageView) view.findViewById(R.id.action_icon_upload_cover);
        actionIconIdentify = (ImageView) view.findViewById(R.id.action_icon_identify);
        actionIconFansMedal = (ImageView) view.findViewById(R.id.action_icon_fans_medal);
    }

    private void bindClickListeners() {
        hintIcon.setOnClickListener(this);

        uploadCover.setOnClickListener(this);
        identify.setOnClickListener(this);
        fansMedal.setOnClickListener(this);
    }

    /**
     * Fills the header from room info: avatar only when a face URL is present, then name, room id
     * with fan count, level text, and a progress bar.
     */
    private void fillRoomInfo(NorraRiaStreamRoomInfo info) {
        if (info != null) {

            // 用户信息
            if (!TextUtils.isEmpty(info.face)) ImageLoaderFacade.display(getContext(), userIcon, Uri.parse(info.face));
            userName.setText(info.uName);
            roomCode.setText(getString(R.string.live_center_user_room_info, info.roomId, info.fansNum));

            // 等级信息和等级进度
            int level = info.masterLevelColor;
            GuardResources guardResources = GuardResources.INSTANCE;
            int defaultLvColor = -4696463;
            // The server's level color passes through ColorHelper.colorOrDefault with a fixed
            // fallback color; the result tints both the level text and the progress bar.
            level = ColorHelper.colorOrDefault(level, defaultLvColor);
            upLevel.setTextColor(level);
            upLevel.setText(getString(R.string.live_center_user_room_level, LiveTextFormatter.toText(info.masterLevel)));
            updateRatio.setProgressColor(level);

            // At or above the max level the bar is drawn full with the max-level text. Otherwise
            // it shows masterScore against masterLevelCurrent; with a score of 300 and a threshold
            // of 1000, both numbers go to setProgress and into the ratio format string.
            if (info.masterLevel >= info.maxLevel) {
                updateRatio.setDrawRatio(1f);
                updateRatio.setText(R.string.live_center_user_level_max);
            } else {
                updateRatio.setProgress(info.masterScore, info.masterLevelCurrent);
                updateRatio.setText(
                        getString(R.string.live_center_user_level_ratio_text, info.masterScore, info.masterLevelCurrent));
            }
        }
    }

    /**
     * Status 1 gets the major text color and every other value gets pink. Statuses 0 and 1 hide
     * the action icon and disable the row, so verification can't be reopened while it is pending
     * or already done. Statuses 2 and 3 keep the row clickable. An unknown status shows empty text
     * in pink and stays clickable.
     */
    public void updateIdentifyStatus(int status) {
        statusIdentify.setText(getIdentifyStatusText(status));
        statusIdentify.setTextColor(getResources().getColor(status == 1 ? R.color.theme_color_live_text_major : R.color.theme_color_pink));
        actionIconIdentify.setVisibility(status == 0 || status == 1 ? View.GONE : View.VISIBLE);
        identify.setEnabled(status != 0 && status != 1);
    }

    /**
     * Returns an empty string for any code outside 0 to 3.
     */
    private String getIdentifyStatusText(int errorCode) {
        String msgString = "";
        switch (errorCode) {
            // 0待审核 1已认证 2拒绝 3未认证
            case 0:
                msgString = getString(R.string.live_room_identify_status_ing);
                break;
            case 1:
                msgString = getString(R.string.live_room_identify_status_ok);
                break;
            case 2:
                msgString = getString(R.string.live_room_identify_status_reject);
                break;
            case 3:
                msgString = getString(R.string.live_room_identify_status_none);
                break;
            default:
        }
        return msgString;
    }

    /**
     * liveStatus 1 takes the opened path, where status 2 switches to rename handling. The
     * not-opened branch sets the text but leaves the text color as it was.
     */
    private void updateMedalStatus(NorraRiaUpMedalInfo fansMedalInfo) {

        if (fansMedalInfo.liveStatus == 1) {
            // 已开通

            if (fansMedalInfo.status == 2) {
                // 正在改名
                updateMedalByRename(fansMedalInfo);
            } else {
                // 正常状态
                updateMedalByStatus(fansMedalInfo);
            }
        } else {
            // 未开通
            statusFansMedal.setText(R.string.live_room_medal_status_none);
        }
    }

    /**
     * Maps status -1, 0 and 1 to rejected, none and under review; any other status keeps the
     * previous text but still turns it pink.
     */
    private void updateMedalByStatus(NorraRiaUpMedalInfo fansMedalInfo) {
        statusFansMedal.setTextColor(getResources().getColor(R.color.theme_color_pink));

        if (fansMedalInfo.status == -1) {
            // 拒绝
            statusFansMedal.setText(R.string.live_room_identify_status_reject);
        } else if (fansMedalInfo.status == 0) {
            // 未开通
            statusFansMedal.setText(R.string.live_room_medal_status_none);
        } else if (fansMedalInfo.status == 1) {
            // 审核中
            statusFansMedal.setText(R.string.live_room_identify_status_ing);
        }
    }

    /**
     * A rename status of -1 shows rejected and 2 shows under review, both in pink. Any other value
     * shows the new name in the major color, falling back to medalName when renameName is empty.
     */
    private void updateMedalByRename(NorraRiaUpMedalInfo fansMedalInfo) {
        if (fansMedalInfo.renameStatus == -1) {
            // 拒绝
            statusFansMedal.setText(R.string.live_room_identify_status_reject);
            statusFansMedal.setTextColor(getResources().getColor(R.color.theme_color_pink));
        } else if (fansMedalInfo.renameStatus == 2) {
            // 正在审核
            statusFansMedal.setText(R.string.live_room_identify_status_ing);
            statusFansMedal.setTextColor(getResources().getColor(R.color.theme_color_pink));
        } else {
            statusFansMedal.setText(TextUtils.isEmpty(fansMedalInfo.renameName) ? fansMedalInfo.medalName : fansMedalInfo.renameName);
            statusFansMedal.setTextColor(getResources().getColor(R.color.theme_color_live_text_major));
        }
    }

    /**
     * refreshAccountInfo may throw; the exception is reported and the header is left unchanged, as
     * it is when the result is null.
     */
    private void loadAccountInfo() {
        AccountInfo info = null;
        try {
            info = BiliAccount.getInstance(getContext()).refreshAccountInfo();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        if (info != null) {
            ImageLoaderFacade.display(getContext(), userIcon, info.getAvatar(), R.drawable.ic_noface);
            userName.setText(info.getUserName());
        }
    }

    /**
     * Disabling also hides the action icon so the row no longer looks tappable.
     */
    private void setUploadCoverEnabled(boolean enabled) {
        uploadCover.setEnabled(enabled);
        actionIconUploadCover.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the cover row, this also hides the status text when disabled.
     */
    private void setIdentifyEnabled(boolean enabled) {
        identify.setEnabled(enabled);
        statusIdentify.setVisibility(enabled ? View.VISIBLE : View.GONE);
        actionIconIdentify.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setFansMedalEnabled(boolean enabled) {
        fansMedal.setEnabled(enabled);
        statusFansMedal.setVisibility(enabled ? View.VISIBLE : View.GONE);
        actionIconFansMedal.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Each tap first reports a click event with the row's fixed event id, then performs the row's
     * action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload_cover) {
            EventReporter.report(new LiveClickEventTask.Builder()
                    .setEventId("room_set_cover").build());
            LiveUserRoutes.openUploadPic(getContext());
        } else if (v.getId() == R.id.identify) {
            EventReporter.report(new LiveClickEventTask.Builder()
                    .setEventId("room_set_confirm").build());
            LiveUserRoutes.openAuth(this);
        } else if (v.getId() == R.id.fans_medal) {
            EventReporter.report(new LiveClickEventTask.Builder()
                    .setEventId("room_set_medal").build());
            // A medal tap does nothing until medal info has loaded. With liveStatus 1 it opens the
            // medal screen with request code 0, which onActivityResult checks; otherwise it toasts
            // the server's openConditionMsg.
            if (medalInfo != null) {
                if (medalInfo.liveStatus == 1) {
                    startActivityForResult(FansMedalFragment.newIntent(getContext()), 0);
                } else {
                    ToastHelper.show(getContext(), medalInfo.openConditionMsg, Toast.LENGTH_SHORT);
                }
            }
        } else if (v.getId() == R.id.hint_icon) {
            // Info dialog whose only button closes it.
            SimpleDialog dialog = new SimpleDialog(getContext(), 1);
            dialog.setDialogTitle(R.string.live_center_room_setting_hint)
                    .setDialogMessage(R.string.live_center_room_setting_hint_detail)
                    .setPositiveButton(R.string.live_dialog_positive, new SimpleDialog.PositiveClickListener() {
                        @Override
                        public void onClick(SimpleDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the medal launch; an OK result shows the status as under review
        // without reloading medal info.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            statusFansMedal.setText(R.string.live_room_identify_status_ing);
            statusFansMedal.setTextColor(getResources().getColor(R.color.theme_color_pink));
        }
    }
}
