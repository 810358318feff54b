/*
 * Runs the music settings page. It has switches for playing without Wi-Fi, caching without Wi-Fi
 * and the outer floating window, a cache-size row with a clear action, and a row that opens
 * DefaultQualityFragment. Clicks never set the switches directly: they change MusicPreferences,
 * and a subscription to its Wi-Fi settings stream moves each switch. A second subscription keeps
 * the quality hint in step with the stored default. Turning either Wi-Fi option on first asks for
 * confirmation, and turning the floating window on first checks FloatAudioManager's permission,
 * while turning any option off is immediate. All subscriptions share one CompositeSubscription,
 * which onDestroyView clears.
 */
package com.bilibili.music.app.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.FloatAudioManager;
import app.player.FragmentUtils;
import app.player.PageOpener;
import app.player.PlaybackPermission;
import app.player.R2;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SettingsFragment extends MusicFragment {

    private View playWithoutWifiView;
    private View cacheWithoutWifiView;
    private View outerFloatView;
    private View clearCacheView;
    private SwitchCompat playWithoutWifiSwitch;
    private SwitchCompat outerFloatSwitch;
    private SwitchCompat cacheWithoutWifiSwitch;
    private TextView cacheHintView;
    /**
     * The MusicPreferences singleton, which every toggle and both observed streams go through.
     */
    private MusicPreferences settingsManager;

    /**
     * Created near the end of onViewCreated. The clear-cache listener only reaches it on a click,
     * after it exists.
     */
    private CompositeSubscription subscriptions;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();
        playWithoutWifiView = view.findViewById(R2.id.play_without_wifi);
        cacheWithoutWifiView = view.findViewById(R2.id.cache_without_wifi);
        outerFloatView = view.findViewById(R2.id.outer_float_window);
        clearCacheView = view.findViewById(R2.id.clear_cache);
        playWithoutWifiSwitch = (SwitchCompat) view.findViewById(R2.id.play_without_wifi_switch);
        outerFloatSwitch = (SwitchCompat) view.findViewById(R2.id.outer_float_window_switch);
        cacheWithoutWifiSwitch = (SwitchCompat) view.findViewById(R2.id.cache_without_wifi_switch);
        cacheHintView = (TextView) view.findViewById(R2.id.cache_hint);

        View chooseQualityView = view.findViewById(R2.id.choose_play_quality);
        final TextView playQualityHintView = (TextView) view.findViewById(R2.id.play_quality_hint);

        // The starting cache size is read from the player straight away and formatted in MB. It is
        // only refreshed after a clear.
        cacheHintView.setText(NumberFormatter.formatSizeInMb(MusicContext.ensureTracker().getRxPlayer().getCacheSize()));

        settingsManager = MusicPreferences.getInstance();

        chooseQualityView.setOnClickListener(v -> PageOpener.open(getContext(), DefaultQualityFragment.class.getName()));

        playWithoutWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the change from off to on asks for confirmation: Yes toggles, and No leaves
                // the setting as it was. The switch itself updates later, through the Wi-Fi
                // settings stream.
                if (!settingsManager.isPlayWithoutWifi()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R2.string.music_settings_dialog_title)
                            .setMessage(R2.string.music_settings_dialog_message_play_without_wifi)
                            .setPositiveButton(R2.string.music_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    settingsManager.togglePlayWithoutWifi();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R2.string.music_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    settingsManager.togglePlayWithoutWifi();
                }
            }
        });
        cacheWithoutWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caching without Wi-Fi follows the same confirm-before-enabling rule.
                if (!settingsManager.isCacheWithoutWifi()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R2.string.music_settings_dialog_title)
                            .setMessage(R2.string.music_settings_dialog_message_cache_without_wifi)
                            .setPositiveButton(R2.string.music_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    settingsManager.toggleCacheWithoutWifi();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R2.string.music_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    settingsManager.toggleCacheWithoutWifi();
                }
            }
        });
        outerFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the setting on without the permission starts the permission check
                // instead, and this click does not toggle anything. Turning it off skips the
                // check.
                if (!settingsManager.isOuterFloat() && !FloatAudioManager.hasPermission()) {
                    FloatAudioManager.checkPermission(getActivity(), new PlaybackPermission.PermissionListener());
                } else {
                    settingsManager.toggleOuterFloat();
                }
            }
        });
        clearCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callable clears the cache and re-reads its size on the IO scheduler, and the
                // result is delivered on the main thread.
                Subscription subscription = Observable.fromCallable(new Callable<Long>() {
                    @Override
                    public Long call() throws Exception {
                        MusicContext.ensureTracker().getRxPlayer().clearCache();
                        return MusicContext.ensureTracker().getRxPlayer().getCacheSize();
                    }
                }).subscribeOn(RxSchedulers.ioScheduler())
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .delaySubscription(1, TimeUnit.SECONDS)
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                cacheHintView.setText(R2.string.music_settings_cleaning);
                            }
                        })
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                // The toast and the new size appear together, once the size after
                                // clearing is known.
                                ToastUtils.showShort(getContext(), R2.string.music_settings_cleared);
                                cacheHintView.setText(NumberFormatter.formatSizeInMb(aLong));
                            }
                        }, RxErrorAction.create());
                // Adding it to the composite means leaving the page ends a clear that is still
                // waiting or running, and then neither the toast nor the hint is updated.
                subscriptions.add(subscription);
            }
        });

        subscriptions = new CompositeSubscription();
        // Each emission names one setting by key and gives its new value. A key not listed in the
        // switch changes nothing.
        Subscription wifiSettingsSubscription = settingsManager.observeWifiSettings().subscribe(new Action1<Pair<String, Boolean>>() {
            @Override
            public void call(Pair<String, Boolean> pair) {
                switch (pair.first) {
                    case "play_without_wifi":
                        playWithoutWifiSwitch.setChecked(pair.second);
                        break;
                    case "cache_without_wifi":
                        cacheWithoutWifiSwitch.setChecked(pair.second);
                        break;
                    case "outer_float":
                        outerFloatSwitch.setChecked(pair.second);
                        break;
                }
            }
        }, RxErrorAction.create());

        // pair.second is the stored default quality, and its desc becomes the hint beside the
        // choose-quality row.
        Subscription qualityChooseSubscription = settingsManager.observeDefaultQuality()
                .subscribe(pair -> playQualityHintView.setText(pair.second.desc),
                        RxErrorAction.create());

        subscriptions.addAll(wifiSettingsSubscription, qualityChooseSubscription);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout parent) {
        return inflater.inflate(R2.layout.music_fragment_settings, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler runs once, the next time the main queue is idle after resuming, and
        // returning false removes it. If the activity is still alive and is a loader activity with
        // a page loader, the play-without-Wi-Fi row is tagged as rendered.
        Looper.myQueue().addIdleHandler(() -> {
            if (FragmentUtils.isActivityAlive(getActivity()) && getActivity() instanceof MusicFragmentLoaderActivity &&
                    ((MusicFragmentLoaderActivity) getActivity()).getPageLoader() != null) {
                playWithoutWifiView.setTag("page_rendered");
            }
            return false;
        });
    }

    @Override
    protected String getPageTitle2() {
        return getString(R2.string.music_settings_title);
    }

    @Override
    protected boolean shouldShowLoadingView() {
        // The page's content is built synchronously in onViewCreated, so no loading view is shown.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Clearing before the superclass teardown stops every stream, and any pending cache clear,
        // from touching views that are about to go away.
        subscriptions.clear();
        super.onDestroyView();
    }
}
