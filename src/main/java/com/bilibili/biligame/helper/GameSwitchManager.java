/*
 * Keeps four process-wide switches (detail page, download ban, paid download, small-game ban) in
 * step with the server and with TeenagerModeManager's "game" state. refresh, or a state change
 * from a registered Activity, runs refreshState. If the game center is disabled, all switches
 * become false. If it is enabled, they are reset to defaults once and then fetched through
 * CaptchaApi; fetched values that differ from the current ones update the fields and notify each
 * StateChangeListener.
 */
package com.bilibili.biligame.helper;

import android.app.Activity;
import android.content.Context;

import app.player.CaptchaApi;
import app.player.InfoListObserver;
import app.player.ApiServiceFactory;
import app.player.TeenagerModeManager;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 青少年模式开关管理类，负责统一处理模式开启、关闭时的相关刷新逻辑、状态控制。
 */

public class GameSwitchManager {

    private boolean detailPageSwitch = false;
    private boolean downBanSwitch = false;
    private boolean smallGameBanSwitch = true; // 默认禁止小游戏
    private boolean payDownSwitch = true; // 默认允许下载

    /**
     * Listeners are held strongly until removeListener; the iteration order of the HashSet is
     * unspecified.
     */
    private HashSet<StateChangeListener> listeners = new HashSet<>();
    /**
     * One listener per Activity; each Activity stays referenced here until unregisterActivity.
     */
    private HashMap<Activity, TeenagerModeManager.ForegroundListener> activityCallbacks = new HashMap<>();
    /**
     * Prevents overlapping config requests; it is cleared when a request completes or fails.
     */
    private boolean requesting = false;
    private InfoListObserver pendingCall = null;

    private ArrayList<DownloadInfo> downloads = new ArrayList<>();
    /**
     * This is true after a disabled state, so the next enabled refresh restores the defaults
     * before fetching; it starts true, so the first use also resets.
     */
    private boolean resetPending = true;

    public static GameSwitchManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, made thread-safe by
     * class initialization.
     */
    private static class InstanceHolder {
        private static GameSwitchManager instance = new GameSwitchManager();
    }

    /**
     * 是否允许付费下载
     */
    public static boolean isPayDownEnabled() {
        return GameSwitchManager.getInstance().payDownSwitch;
    }

    /**
     * 是否禁止下载
     */
    public static boolean isDownBanEnabled() {
        return GameSwitchManager.getInstance().downBanSwitch;
    }

    /**
     * 是否禁止小游戏
     */
    public static boolean isSmallGameBanned() {
        return GameSwitchManager.getInstance().smallGameBanSwitch;
    }

    /**
     * 详情页开关是否允许
     */
    public static boolean isDetailPageEnabled() {
        return GameSwitchManager.getInstance().detailPageSwitch;
    }

    /**
     * 游戏中心开关是否允许
     */
    public static boolean isGameCenterEnabled() {
        return TeenagerModeManager.getInstance().isEnabled("game");
    }

    /**
     * 注册Activity前后台切换回调
     */
    public void registerActivity(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Registering the same Activity twice does nothing.
            if (!activityCallbacks.containsKey(activity)) {
                final TeenagerModeManager.ForegroundListener listener = new TeenagerModeManager.ForegroundListener() {
                    @Override
                    public void onStateChanged(boolean enable, boolean toast) {
                        // The callback's arguments are ignored; the state is derived again, and
                        // listeners are notified if the game center turned off.
                        refreshState(true);
                    }

                    @Override
                    public void onForeground(boolean in) {
                        // Acts only for an Activity that is still alive when it comes to the
                        // foreground; errors are swallowed.
                        if (in && !activity.isFinishing()) {
                            try {
                                GameDownloadManager.getInstance(activity).handlePauseAll();
                            } catch (Throwable e) {}
                        }
                    }
                };
                activityCallbacks.put(activity, listener);
                TeenagerModeManager.getInstance().addListener(listener, "game");
            }
        } catch (Throwable e) {}
    }

    /**
     * 注销Activity前后台切换回调
     */
    public void unregisterActivity(Activity activity) {
        if (activity == null) return;
        try {
            TeenagerModeManager.ForegroundListener listener = activityCallbacks.remove(activity);
            if (listener != null) {
                TeenagerModeManager.getInstance().removeListener(listener);
            }
        } catch (Throwable e) {}
    }

    /**
     * 解绑context
     */
    public static void releaseContext(Context context) {
        TeenagerModeManager.getInstance().unbind(context);
    }

    /**
     * 刷新状态
     */
    public void refresh() {
        refreshState(false);
    }

    /**
     * notify only matters for the disabled branch; the enabled branch notifies later from the
     * request callback, and only when something changes.
     */
    private void refreshState(boolean notify) {
        if (isGameCenterEnabled()) {
            // Example: enabled, then disabled (all false, resetPending true), then enabled again.
            // payDown and smallGameBan return to true before the request, so a failed request
            // leaves the defaults rather than the disabled values.
            if (resetPending) {
                this.payDownSwitch = true;
                this.smallGameBanSwitch = true;
                this.downBanSwitch = false;
                this.detailPageSwitch = false;
                resetPending = false;
            }
            requestTeenagersConfig();
        } else {
            this.payDownSwitch = false;
            this.smallGameBanSwitch = false;
            this.downBanSwitch = false;
            this.detailPageSwitch = false;
            resetPending = true;
            if (notify) {
                // Always reports diff as true, even if the switches were already all false.
                notifyListeners(true, false);
            }
        }
    }

    private void requestTeenagersConfig() {
        // A refresh while a request is in flight is dropped, not queued, so it relies on the
        // in-flight response.
        if (!requesting) {
            requesting = true;
            CaptchaApi apiService = ApiServiceFactory.createService(CaptchaApi.class);
            apiService.getTeenagersModeCongfig().enqueue(new ResultCallback<BiligameApiResponse<Map<String, String>>>() {
                @Override
                public void onSuccess(BiligameApiResponse<Map<String, String>> response) {
                    handleSwitches(response);
                }

                @Override
                public void onFailure(Throwable t) {
                    requesting = false;
                }

                void handleSwitches(BiligameApiResponse<Map<String, String>> response) {
                    // Rechecks the mode because it may have been disabled while the request was
                    // pending; a failed or empty response changes nothing.
                    if (isGameCenterEnabled() && response != null && response.isSuccess() && response.data != null) {
                        boolean detail = false,
                                downBan = false,
                                payDown = true,
                                smallGameBan = true,
                                diff = false,
                                _diff = false;

                        // "1" turns detail and download ban on, and any other value or a missing
                        // key turns them off. Paid download and small-game ban are on unless the
                        // value is exactly "0". For example, {"down_ban_switch":"1"} gives detail
                        // false, downBan true, payDown true and smallGameBan true.
                        detail = "1".equals(response.data.get("detail_page_switch"));

                        downBan = "1".equals(response.data.get("down_ban_switch"));

                        payDown = !"0".equals(response.data.get("pay_down_switch"));

                        smallGameBan = !"0".equals(response.data.get("small_game_ban_switch"));

                        // A detail-page change is reported in the second flag and the other three
                        // in the first, so listeners can tell them apart.
                        if (detail != detailPageSwitch) {
                            detailPageSwitch = detail;
                            _diff = true;
                        }
                        if (downBan != downBanSwitch) {
                            downBanSwitch = downBan;
                            diff = true;
                        }

                        if (payDown != payDownSwitch) {
                            payDownSwitch = payDown;
                            diff = true;
                        }

                        if (smallGameBan != smallGameBanSwitch) {
                            smallGameBanSwitch = smallGameBan;
                            diff = true;
                        }
                        notifyListeners(diff, _diff);
                    }
                    requesting = false;
                }
            });
        }
    }

    /**
     * Nothing is sent when neither flag is set; an exception from a listener ends the loop, so the
     * remaining listeners are not called.
     */
    private void notifyListeners(boolean diff, boolean _diff) {
        if (diff || _diff) {
            try {
                for (StateChangeListener listener : listeners) {
                    listener.onSwitchChanged(diff, _diff);
                }
            } catch (Throwable e) {}
        }
    }

    /**
     * 监听游戏中心状态变更
     */
    public void addListener(StateChangeListener listener) {
        listeners.add(listener);
        // Marked listeners trigger refresh immediately, without notify, so they only hear back if
        // the fetched switches differ.
        if (listener instanceof ForceRefreshMarker) {
            refresh();
        }
    }

    /**
     * 移除监听
     */
    public void removeListener(StateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * enable receives the download/small-game change flag and detail receives the detail-page
     * change flag; they are not the switch values.
     */
    public static interface StateChangeListener {
        void onSwitchChanged(boolean enable, boolean detail);
    }

    /**
     * 标记Listener在注册时强制去请求接口进行状态更新。
     */
    public static interface ForceRefreshMarker {

    }

}
