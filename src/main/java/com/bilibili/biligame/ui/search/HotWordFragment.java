/*
 * Fills the idle search page with three sections: hot keywords from the API, saved search records
 * delivered as SearchRecordsResult events, and, for logged-in users, recent small games. Both
 * network calls go through this fragment's RequestHolderManager holder in slots 0 and 1. The
 * holder, the event-bus registration and the record task are all released when the view is
 * destroyed. Tapping a keyword reports it and hands it to the host's SearchListener, tapping a
 * small game opens it, and the clear icon asks for confirmation before starting a clearing
 * SearchRecordsTask.
 */
package com.bilibili.biligame.ui.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ApiServiceFactory;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.GlobalEventBus;
import app.player.ListUtils;
import common.R;
import app.player.SafeClickListener;
import com.squareup.otto.Subscribe;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameKeyword;
import com.bilibili.biligame.api.bean.gamedetail.SimpleGame;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.helper.RequestHolderManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;

public class HotWordFragment extends SafeFragment implements View.OnClickListener {

    private FlowLayout keywordLayout;

    private FlowLayout historyLayout;

    private FlowLayout smallGameLayout;
    private View historyContainer;
    private View smallGameTitle;

    /**
     * Set in onAttach only when the host implements SearchListener; while it is null, keyword taps
     * do nothing, though small-game taps still work.
     */
    private SearchListener listener;

    /**
     * Handle of the current record task; the clear action replaces it, so onSafeDestroyView
     * cancels only the newest one.
     */
    private AsyncTask clearRequest;

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        keywordLayout = view.findViewById(R.id.flow_layout);
        historyLayout = view.findViewById(R.id.flow_layout_his);
        historyContainer = view.findViewById(R.id.layout_his);
        smallGameTitle = view.findViewById(R.id.tv_title_small_game);
        smallGameLayout = (FlowLayout) view.findViewById(R.id.flow_layout_small_game);
        view.findViewById(R.id.iv_clear_his).setOnClickListener(new SafeClickListener(this));
        loadHotKeywords();
        loadSmallGames();
        GlobalEventBus.getInstance().register(this);
        // Starts a SearchRecordsTask with the flag false and no keywords, keeping the handle for
        // cancelling; the event-bus registration just above means onChanged is already subscribed
        // when the task starts.
        clearRequest = SearchRecordsTask.startTask(false, new String[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchListener) {
            listener = (SearchListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.biligame_fragment_search_hot_word, container, false);
    }

    @Override
    protected void onSafeDestroyView() {
        super.onSafeDestroyView();
        GlobalEventBus.getInstance().unregister(this);
        SearchRecordsTask.cancelTask(clearRequest);
        RequestHolderManager.releaseHolder(this);
    }

    private void loadHotKeywords() {
        RequestHolderManager.getHolder(this)
                .replaceTask(0, ApiServiceFactory.createService(BiligameApiService.class).getHotKeywords())
                .enqueue(new GameListCallback<List<BiligameKeyword>>() {
                    @Override
                    public void onCacheSuccess(@NonNull List<BiligameKeyword> records) {
                        // Both the cached and the network list go through showHotKeywords, which
                        // clears the layout first, so a later result replaces an earlier one
                        // instead of adding to it. Empty lists and failures leave the current
                        // words in place.
                        if (!ListUtils.isListEmpty(records)) {
                            showHotKeywords(records);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull List<BiligameKeyword> list) {
                        if (!ListUtils.isListEmpty(list)) {
                            showHotKeywords(list);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void onHandlerError(Throwable e) {

                    }
                });
    }

    private void loadSmallGames() {
        // Without a context or a logged-in account no request is made, and the small-game section
        // keeps its layout visibility.
        if (getContext() == null ||
                !BiliAccount.getInstance(getContext()).isLoggedIn()) {
            return;
        }
        ApiCall<BiligameApiResponse<List<SimpleGame>>> apiCall =
                ApiServiceFactory.createService(BiligameApiService.class).getLatestSmallGameList();
        RequestHolderManager.getHolder(this)
                .replaceTask(1, apiCall)
                .enqueue(new ResultCallback<BiligameApiResponse<List<SimpleGame>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<List<SimpleGame>> result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }

                    public void handleResponse(
                            BiligameApiResponse<List<SimpleGame>> response) {
                        // A null response, a failed flag or an empty list hides the title and the
                        // list, whereas onFailure changes nothing.
                        if (response != null && response.isSuccess() && !ListUtils
                                .isListEmpty(response.data)) {
                            showSmallGames(response.data);
                        } else {
                            smallGameTitle.setVisibility(View.GONE);
                            smallGameLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public void showHotKeywords(List<BiligameKeyword> keywords) {
        // Callbacks can arrive after the fragment has lost its activity or view, so such late
        // results are dropped rather than touching detached layouts.
        if (getActivity() == null || getView() == null || activityDie()) {
            return;
        }
        keywordLayout.removeAllViews();
        for (BiligameKeyword keyword : keywords) {
            TextView keywordView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.biligame_search_hot_keyword, keywordLayout, false);
            keywordView.setText(keyword.keyword);
            keywordView.setOnClickListener(this);
            keywordLayout.addView(keywordView);
        }
    }

    public void showSmallGames(List<SimpleGame> simpleGames) {
        if (getActivity() == null || getView() == null || activityDie()) {
            return;
        }
        smallGameLayout.setVisibility(View.VISIBLE);
        smallGameTitle.setVisibility(View.VISIBLE);
        smallGameLayout.removeAllViews();
        for (SimpleGame game : simpleGames) {
            TextView keywordView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.biligame_search_hot_keyword, smallGameLayout, false);
            // The label comes from GameStatusUtils.joinNonEmpty over the name and expanded name,
            // and the game is stored as the tag so onClick can read its id and link.
            keywordView.setText(GameStatusUtils
                    .joinNonEmpty(game.getGameName(), game.expandedName));
            keywordView.setTag(game);
            keywordView.setOnClickListener(new SafeClickListener(this));
            smallGameLayout.addView(keywordView);
        }
    }

    @Override
    public void onClick(View v) {
        if (ListUtils.allowCall()) {
            int id = v.getId();
            if (id == R.id.iv_clear_his) {
                // On confirmation the pending record task is cancelled and a new one is started
                // with the flag true and no keywords, and its handle is kept.
                GameDialogHelper.showTwoButtonDialogByRes(getActivity(),
                        R.string.biligame_search_dialog_content_clear, R.string.biligame_common_confirm, R.string.biligame_common_cancel,
                        dialog -> {
                            SearchRecordsTask.cancelTask(clearRequest);
                            clearRequest = SearchRecordsTask.startTask(true, new String[0]);
                        }, null);
            } else if (id == R.id.tv_search_hot_keyword && v instanceof TextView) {
                // Small-game chips share the keyword chip id, so the parent layout tells them
                // apart; only a chip tagged with a SimpleGame reports its gameBaseId and opens the
                // game link.
                if (v.getParent() == smallGameLayout) {
                    if (v.getTag() instanceof SimpleGame) {
                        SimpleGame game = (SimpleGame) v.getTag();
                        ReportHelper.getInstance(v.getContext())
                                .setGaData("1030107")
                                .setModule("track-playing-minigame")
                                .setValue(String.valueOf(game.gameBaseId))
                                .reportClick();
                        GameNavigator.openSmallGameWithFrom(getContext(), game.gameBaseId,
                                game.smallGameLink, 66018);
                    }
                } else if (listener != null) {
                    CharSequence keyword = ((TextView) v).getText();
                    // Hot and history chips use different report codes, and only hot keywords are
                    // passed with saveHistory true, so tapping a history entry does not save it
                    // again. A null text becomes an empty keyword.
                    ReportHelper.getInstance(v.getContext())
                            .setGaData(
                                    v.getParent() != historyLayout ? "1030104" : "1030105")
                            .setModule("track-search-hot")
                            .setValue("")
                            .setExtraSource(ReportParams.of("keyword",
                                    keyword == null ? "" : keyword.toString()))
                            .reportClick();
                    listener.performSearch(keyword != null ? keyword.toString() : "",
                            v.getParent() != historyLayout);
                }
            }
        }
    }

    @Subscribe
    public void onChanged(@NonNull SearchRecordsTask.SearchRecordsResult result) {
        // A null or empty record array clears and hides the whole history block. Otherwise the
        // chips are rebuilt from scratch in array order, and each counts as a history tap in
        // onClick because its parent is historyLayout.
        if (result.records == null || result.records.length == 0) {
            historyLayout.removeAllViews();
            historyContainer.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.removeAllViews();
            for (String record : result.records) {
                TextView keywordView = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.biligame_search_hot_keyword, keywordLayout, false);
                keywordView.setText(record);
                keywordView.setOnClickListener(this);
                historyLayout.addView(keywordView);
            }
        }
    }
}
