/*
 * Drives the keyword-blocking section of the danmaku settings panel. A checkbox turns keyword
 * blocking on or off; it writes the flag into the player params bundle and the preference store,
 * and it toggles the keyword entrance row. The sync button runs a chain of callbacks. Local
 * keywords are uploaded first. Then the user's keyword list is fetched and a toast shows the
 * count. Finally, legacy keywords are checked, which can show a second toast. The section's
 * position is handed to the config reader under the key that getSpanSize reads back, and the
 * switch state is reported when the section detaches.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.player.AppResources14;
import app.player.KeywordMigrationHelper;

import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuOptionsPlayerAdapterV2;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.KeywordsSyncView;

public class KeywordsBlockSection extends SectionNestedScrollView.Section {
    private Context context;
    private DanmakuHost host;
    private DanmakuOptionsPlayerAdapterV2 adapter;

    private KeywordBlockManager filterManager;
    private KeywordsSyncView syncView;
    private View addButton;
    private CheckBox blockListTrigger;
    private ViewGroup entranceLayout;
    private View keywordsTitle;
    /**
     * Holds "1" for enabled and "2" for disabled, for the detach report. It stays null until the
     * first bindView, and in that case onDetach reports nothing.
     */
    private String switchState = null;

    public KeywordsBlockSection(Context context, DanmakuHost host, DanmakuOptionsPlayerAdapterV2 adapter) {
        this.context = context;
        this.host = host;
        this.adapter = adapter;
    }

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = parent != null ? parent.getContext() : null;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        return inflater.inflate(
                AppResources14.Layouts.bili_app_player_danmaku_section_block_with_keywords, parent, false);
    }

    @Override
    public void bindView(View view, int state) {
        // Each view is looked up only while its field is still null, so later binds reuse the
        // views found on the first bind.
        if (keywordsTitle == null)
            keywordsTitle = view.findViewById(AppResources14.Ids.player_options_title_block_key_words);
        if(syncView == null)
            syncView = (KeywordsSyncView) view.findViewById(AppResources14.Ids.sync);
        if(addButton == null)
            addButton = view.findViewById(AppResources14.Ids.add);
        if(blockListTrigger == null)
            blockListTrigger = (CheckBox) view.findViewById(AppResources14.Ids.block_list_trigger);
        if(entranceLayout == null)
            entranceLayout = (ViewGroup) view.findViewById(AppResources14.Ids.keywords_options_entrance);

        ParamsBundle params = ParamsBundle.fromParams(getPlayerParams());
        boolean enableKeywordsBlock = (boolean)(Boolean)params.getValue("bundle_key_player_params_controller_enable_keywords_block",false);

        // Starts from the stored flag. The checkbox listener later overwrites it on each toggle,
        // but only when the entrance layout exists.
        switchState = enableKeywordsBlock ? "1" : "2";

        if (syncView != null) {
            // Listeners are attached again on every bind, replacing the ones from the previous
            // bind rather than stacking with them.
            syncView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncKeywords();
                    reportEvent("BasePlayerEventNeuronsReportEvent"
                        , new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.filter-synchronize.player"));
                }
            });
        }
        View addLayout = view.findViewById(AppResources14.Ids.add_layout);
        addLayout.setOnClickListener((v)-> {
                    reportEvent("BasePlayerEventNeuronsReportEvent"
                            , new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.filter-manager.player"));
                    requestKeywordBlock();
                });

        if (blockListTrigger != null) {
            blockListTrigger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (entranceLayout != null) {
                        entranceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        switchState = isChecked ? "1" : "2";
                    }
                    saveKeywordsEnabled(isChecked);
                }
            });
            // Runs after the listener is attached. If the stored flag differs from the checkbox's
            // current state, the listener fires: it updates the entrance row and saves the same
            // value back.
            blockListTrigger.setChecked((boolean) (Boolean) params.getValue("bundle_key_player_params_controller_enable_keywords_block", false));
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // While the section is shown, the switch is hidden and the entrance row is always visible,
        // whatever the stored flag says.
        if (blockListTrigger != null)
            blockListTrigger.setVisibility(View.GONE);
        if (entranceLayout != null)
            entranceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (blockListTrigger != null)
            blockListTrigger.setVisibility(View.VISIBLE);
        if (entranceLayout != null) {
            ParamsBundle params = ParamsBundle.fromParams(getPlayerParams());
            boolean enableKeywordsBlock = (boolean) (Boolean) params.getValue("bundle_key_player_params_controller_enable_keywords_block", false);
            // After hiding, the entrance row follows the stored flag again. It reads the params
            // bundle, not the checkbox.
            entranceLayout.setVisibility(enableKeywordsBlock ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPosition(int position) {
        // Only position 1 enables the controls.
        boolean v = position == 1 ? true : false;
        // When the section is not shown, the add and sync buttons keep whatever enabled state they
        // had. The title is disabled, because it needs both shown and position 1.
        if (shown) {
            if(addButton != null) {
                addButton.setEnabled(v);
            }
            if(syncView != null) {
                syncView.setEnabled(v);
            }
        }
        if (keywordsTitle != null) {
            final boolean b = shown && v;
            keywordsTitle.setEnabled(b);
        }
        ConfigReader configReader = getPrefStore();
        if (configReader != null) {
            // Passes the position under the same key that getSpanSize reads, so the span is tied
            // to the last reported position.
            configReader.hasInteger(context, "pref_danmaku_panel_block_by_keywords_state", position);
        }
    }

    @Override
    public int getSpanSize() {
        ConfigReader reader = getPrefStore();
        // Defaults to 1 when there is no reader or the key has no stored value.
        return reader != null
                ? reader.getInteger(context, "pref_danmaku_panel_block_by_keywords_state", 1) : 1;
    }

    private PlayerParams getPlayerParams() {
        return host.getPlayerParams();
    }

    private void reportEvent(String event, Object... objs) {
        host.logInfo(event, objs);
    }

    private void requestKeywordBlock() {
        reportEvent("DemandPlayerEventRequestBlockDanmakuKeyword");
    }

    private ConfigReader getPrefStore() {
        return host.getPlayerContext();
    }

    private void saveKeywordsEnabled(boolean isChecked) {
        PlayerParams params = getPlayerParams();
        // With no player params, nothing is saved: neither the bundle value nor the preference is
        // written.
        if (params != null) {
            ParamsBundle bParams = ParamsBundle.fromParams(params);
            bParams.putSerializable("bundle_key_player_params_controller_enable_keywords_block", isChecked);
            final ConfigReader reader = getPrefStore();
            if (reader != null) {
                reader.hasBoolean(context, "pref_key_player_enable_keywords_block", isChecked);
            }
        }
    }

    private void syncKeywords() {
        final Context ctx = context;
        // A null context aborts silently. A logged-out user gets a login request event instead of
        // a sync.
        if (ctx == null) {
            return;
        } else if (!BiliAccount.getInstance(ctx).isLoggedIn()) {
            reportEvent("DemandPlayerEventRequestLogin", 2339);
            return;
        }

        if (filterManager == null) {
            filterManager = new KeywordBlockManager();
        }
        // Sets the shared migration flag to enabled before the upload starts. The user-keywords
        // callback sets it back to disabled once the list arrives.
        setSyncPaused(false);
        filterManager.syncKeywords(ctx, 3);

        final KeywordBlockManager.BatchAddCallback batchCallback = new KeywordBlockManager.BatchAddCallback() {
            @Override
            public void onBatchDone(int added, int total) {
                // The batch callback sets the shared flag to false when its batch finishes, and to
                // true after each single add, whether the add succeeded or failed.
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(false);
                String msg = ctx.getResources().getString(
                        AppResources14.Strings.Player_danmaku_old_keywords_upload_success, added, total);
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createTopToast(msg));

                reportEvent("DemandPlayerEventBlockedKeywordsChanged");
            }

            @Override
            public void onAddSucceeded(UserKeywordItem item) {
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(true);
            }

            @Override
            public void onAddFailed(int errorCode, String message, UserKeywordItem item) {
                KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(true);
            }
        };

        final KeywordBlockManager.UserKeywordsCallback userKeywordsCallback = new KeywordBlockManager.UserKeywordsCallback() {
            @Override
            public void onUserKeywordsLoaded(boolean success, BaseKeywordList<UserKeywordItem> keywordList) {
                // Runs before any toast, so the flag is cleared even when the fetch fails.
                setSyncPaused(true);
                int count = 0;
                if (success) {
                    // A null list, null items or an empty list all give a count of 0, and the
                    // success toast still shows.
                    count = keywordList != null && keywordList.mKeywordItems != null && !keywordList.mKeywordItems.isEmpty()
                            ? keywordList.mKeywordItems.size() : 0;
                    if (count > 0) {
                        int defaultCnt = 0;
                        // Counts only items whose keywordType is not 2. For example, five items
                        // with two of type 2 give a toast count of 3.
                        for (int i = 0; i < count; ++i) {
                            UserKeywordItem item = keywordList.mKeywordItems.get(i);
                            if (item.keywordType != 2) {
                                ++defaultCnt;
                            }
                        }
                        count = defaultCnt;
                    }

                    String msg = ctx.getResources().getString(
                            AppResources14.Strings.Player_danmaku_keyword_sync_success, count);
                    PlayerToastFactory.postShow(adapter, PlayerToastFactory.createTopToast(msg));
                } else {
                    PlayerToastFactory.postShow(adapter,
                            PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_sync_failed));
                }
                // Runs whether the fetch succeeded or failed, so the legacy check always follows a
                // fetch.
                KeywordMigrationHelper.checkLegacyKeywords(ctx, batchCallback);
            }
        };

        // Starts the chain: when the upload batch is done, the user keyword list is fetched. The
        // per-item callbacks here are left empty.
        registerCallback(new KeywordBlockManager.BatchAddCallback() {
            @Override
            public void onBatchDone(int success, int total) {
                filterManager.fetchUserKeywords(ctx, userKeywordsCallback, 3);
            }

            @Override
            public void onAddSucceeded(UserKeywordItem item) {
            }

            @Override
            public void onAddFailed(int errorCode, String message, UserKeywordItem item) {
            }
        });
    }

    private void setSyncPaused(boolean paused) {
        // The paused flag is inverted, so setSyncPaused(true) sets the shared flag to false.
        KeywordMigrationHelper.ObservableBoolean2.getInstance().setEnabled(!paused);
    }

    private void registerCallback(KeywordBlockManager.BatchAddCallback callback) {
        KeywordMigrationHelper.loadAndUploadKeywords(context, callback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reports only when a bindView has set switchState.
        if(!TextUtils.isEmpty(switchState)) {
            reportEvent("BasePlayerEventNeuronsReportEvent"
                    , new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.filter-switch.player", "danmaku_block_switch", switchState));
        }
    }

}
