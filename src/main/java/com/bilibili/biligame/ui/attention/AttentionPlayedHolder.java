/*
 * Binds a card with a horizontal strip of game icons and, for one game, a header (name and action
 * button) plus detail sections for gift, news, activity, dynamic, live and strategy entries. Each
 * icon row is a PlayedGameHolder, an inner class that shares the outer holder's selectedGames list
 * and selectionListener. A row flags games whose package version is newer than the downloaded or
 * installed one, and reports when that set becomes non-empty or empty. bindGame takes
 * BiligameGameInfo from gameInfoCache first, or else from its argument, which it then caches; when
 * neither exists it calls onGameChecked. clearSelection empties both the flagged list and the
 * cache.
 */
package com.bilibili.biligame.ui.attention;

import android.content.Context;
import android.graphics.Rect;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources6;
import app.player.BaseItemAdapter;
import app.player.Bindable;
import app.player.ItemAdapter2;
import app.player.CallbackViewHolder;
import app.player.GameImageLoader;
import app.player.GameStatusUtils;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;

import com.bilibili.biligame.api.BiligameGameInfo;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.widget.RecyclerView;

public class AttentionPlayedHolder extends CallbackViewHolder implements Bindable {
    @Override
    public void bind(Object data) {
        // Data must be a List<BiligameMainGame>; the cast is unchecked, so a list of another
        // element type fails only later, when a row casts its item.
        bindGames((List<BiligameMainGame>) data);
    }

    public static AttentionPlayedHolder create(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_played, parent, false);
        return new AttentionPlayedHolder(inflater, view, callback);
    }

    /**
     * Maps each game to the BiligameGameInfo first passed to bindGame for it; lookups rely on
     * BiligameMainGame's equals and hashCode, and entries stay until clearSelection.
     */
    private HashMap<BiligameMainGame, BiligameGameInfo> gameInfoCache = new HashMap<>();

    View addButton;
    TextView nameText;
    GameActionButton actionButton;

    TextView giftInfo;
    TextView giftGet;
    private Group giftGroup;

    TextView newsInfo;
    TextView newsMore;
    private Group newsGroup;

    TextView activityInfo;
    TextView activityMore;
    private Group activityGroup;

    private TextView dynamicName;
    private TextView dynamicInfo;
    private TextView dynamicMore;
    private Group dynamicGroup;

    TextView liveInfo;
    private TextView liveNum;
    TextView liveMore;
    private Group liveGroup;

    TextView strategyName;
    TextView strategyMore;
    TextView strategyInfo1;
    StaticImageView strategyImage1;
    TextView strategyInfo2;
    StaticImageView strategyImage2;
    TextView strategyInfo3;
    StaticImageView strategyImage3;
    /**
     * Index-aligned with strategyImages, so setStrategyVisibility can address slot i in both
     * arrays.
     */
    private TextView[] strategyInfos;
    private StaticImageView[] strategyImages;


    TextView moreButton;


    RecyclerView gamesList;
    private PlayedGameAdapter gameAdapter;
    /**
     * Games whose row found a newer package version than the local download or install;
     * PlayedGameHolder.bindGame fills and drains it, independent of the isSelected flag.
     */
    private List<BiligameMainGame> selectedGames;
    /**
     * Set once by setSelectionListener; it may stay null, and every use checks for that.
     */
    private GameSelectionListener selectionListener;

    private AttentionPlayedHolder(LayoutInflater inflater, View itemView, ItemAdapter2 callback) {
        super(itemView, callback);


        addButton = itemView.findViewById(AppResources6.IdRes2.add);
        nameText = (TextView) itemView.findViewById(AppResources6.IdRes2.name);
        actionButton = (GameActionButton) itemView.findViewById(AppResources6.IdRes2.action);
        giftInfo = (TextView) itemView.findViewById(AppResources6.IdRes2.gift_info);
        giftGet = (TextView) itemView.findViewById(AppResources6.IdRes2.gift_get);
        giftGroup = (Group) itemView.findViewById(AppResources6.IdRes2.gift_group);
        // The Group makes the three gift views share one visibility, so setting giftGroup's
        // visibility shows or hides the whole row.
        giftGroup.setReferencedIds(
                new int[]{AppResources6.IdRes2.gift_name, AppResources6.IdRes2.gift_info, AppResources6.IdRes2.gift_get});
        newsInfo = (TextView) itemView.findViewById(AppResources6.IdRes2.news_info);
        newsMore = (TextView) itemView.findViewById(AppResources6.IdRes2.news_more);
        newsGroup = (Group) itemView.findViewById(AppResources6.IdRes2.news_group);
        newsGroup.setReferencedIds(
                new int[]{AppResources6.IdRes2.news_name, AppResources6.IdRes2.news_info, AppResources6.IdRes2.news_more});
        activityInfo = (TextView) itemView.findViewById(AppResources6.IdRes2.activity_info);
        activityMore = (TextView) itemView.findViewById(AppResources6.IdRes2.activity_more);
        activityGroup = (Group) itemView.findViewById(AppResources6.IdRes2.activity_group);
        activityGroup.setReferencedIds(
                new int[]{AppResources6.IdRes2.activity_name, AppResources6.IdRes2.activity_info, AppResources6.IdRes2.activity_more});
        dynamicName = (TextView) itemView.findViewById(AppResources6.IdRes2.dynamic_name);
        dynamicInfo = (TextView) itemView.findViewById(AppResources6.IdRes2.dynamic_info);
        dynamicMore = (TextView) itemView.findViewById(AppResources6.IdRes2.dynamic_more);
        dynamicGroup = (Group) itemView.findViewById(AppResources6.IdRes2.dynamic_group);
        dynamicGroup.setReferencedIds(
                new int[]{AppResources6.IdRes2.dynamic_name, AppResources6.IdRes2.dynamic_info, AppResources6.IdRes2.dynamic_more});
        liveInfo = (TextView) itemView.findViewById(AppResources6.IdRes2.live_info);
        liveNum = (TextView) itemView.findViewById(AppResources6.IdRes2.live_num);
        liveMore = (TextView) itemView.findViewById(AppResources6.IdRes2.live_more);
        liveGroup = (Group) itemView.findViewById(AppResources6.IdRes2.live_group);
        // The live group covers only the name and info views; liveNum and liveMore are toggled on
        // their own in hideAll and bindInfo.
        liveGroup.setReferencedIds(
                new int[]{AppResources6.IdRes2.live_name, AppResources6.IdRes2.live_info});
        strategyName = (TextView) itemView.findViewById(AppResources6.IdRes2.strategy_name);
        strategyMore = (TextView) itemView.findViewById(AppResources6.IdRes2.strategy_more);
        strategyInfo1 = (TextView) itemView.findViewById(AppResources6.IdRes2.strategy_info1);
        strategyImage1 = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.strategy_image1);
        strategyInfo2 = (TextView) itemView.findViewById(AppResources6.IdRes2.strategy_info2);
        strategyImage2 = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.strategy_image2);
        strategyInfo3 = (TextView) itemView.findViewById(AppResources6.IdRes2.strategy_info3);
        strategyImage3 = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.strategy_image3);
        strategyInfos = new TextView[]{strategyInfo1, strategyInfo2, strategyInfo3};
        strategyImages = new StaticImageView[]{strategyImage1, strategyImage2, strategyImage3};
        moreButton = (TextView) itemView.findViewById(AppResources6.IdRes2.more);
        gamesList = (RecyclerView) itemView.findViewById(AppResources6.IdRes2.games);
        gamesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) gamesList.getItemAnimator()).setSupportsChangeAnimations(false);
        gameAdapter = new PlayedGameAdapter(inflater);
        // Uses the callback argument directly; all icon rows share its listener.
        gameAdapter.setListener(callback.listener);

        gamesList.addItemDecoration(new android.support.v7.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull android.support.v7.widget.RecyclerView parent,
                    @NotNull android.support.v7.widget.RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last icon gets right padding, sized by biligame_dip_70; the other items
                // keep zero offsets.
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.right = gamesList.getResources().getDimensionPixelSize(AppResources6.DimenIds.biligame_dip_70);
                }
            }
        });
        gamesList.setAdapter(gameAdapter);

        selectedGames = new ArrayList<>();
    }

    public void bindGames(List<BiligameMainGame> games) {
        gameAdapter.setItems(games);
    }

    /**
     * Reads the cache only; unlike bindGame, it never falls back to a passed info and never
     * notifies the listener.
     */
    BiligameGameInfo findGameInfo(BiligameMainGame game) {
        if (game == null || gameInfoCache == null || !gameInfoCache.containsKey(game)) {
            return null;
        }
        return gameInfoCache.get(game);
    }

    /**
     * Hides every detail section but leaves moreButton as it is, so callers that want it gone set
     * it themselves.
     */
    void hideAll() {
        giftGroup.setVisibility(View.GONE);
        newsGroup.setVisibility(View.GONE);
        activityGroup.setVisibility(View.GONE);
        dynamicGroup.setVisibility(View.GONE);
        liveGroup.setVisibility(View.GONE);
        liveNum.setVisibility(View.GONE);
        liveMore.setVisibility(View.GONE);
        strategyName.setVisibility(View.GONE);
        strategyMore.setVisibility(View.GONE);

        setStrategyVisibility(View.GONE, View.GONE, View.GONE);
    }


    void bindGame(BiligameMainGame game, BiligameGameInfo gameInfo) {
        if (game == null) {
            return;
        }

        // Re-creates the cache if it is null, so the put below cannot fail.
        if (gameInfoCache == null) {
            gameInfoCache = new HashMap<>();
        }

        // Games for which GameStatusUtils.isFromSourceFour is true show no details at all:
        // sections and moreButton are hidden, and nothing is cached or requested.
        if (GameStatusUtils.isFromSourceFour(game)) {
            hideAll();
            moreButton.setVisibility(View.GONE);
            return;
        }
        // A cached entry wins over the argument: once a game is cached, a newer gameInfo passed
        // here is ignored until clearSelection empties the cache.
        if (gameInfoCache.containsKey(game)) {
            bindInfo(gameInfoCache.get(game));
        } else {
            if (gameInfo != null) {
                bindInfo(gameInfo);
                gameInfoCache.put(game, gameInfo);
            } else {
                // With no info anywhere, the sections are hidden (bindInfo still makes moreButton
                // visible) and the game goes to onGameChecked. Nothing is cached, so each such
                // call reports the game again.
                bindInfo(null);
                if (selectionListener != null) {
                    selectionListener.onGameChecked(game);
                }
            }
        }
    }


    private void bindInfo(BiligameGameInfo gameInfo) {
        // bindInfo always shows moreButton, even when gameInfo is null and every section is
        // hidden.
        moreButton.setVisibility(View.VISIBLE);
        if (gameInfo == null) {
            hideAll();
        } else {
            // Each section follows the same rule: a missing object or empty text hides its group;
            // otherwise the group is shown and filled.
            if (gameInfo.gameGift == null || TextUtils.isEmpty(gameInfo.gameGift.title)) {
                giftGroup.setVisibility(View.GONE);
            } else {
                giftGroup.setVisibility(View.VISIBLE);
                // A count above one appends the biligame_gift_format string formatted with the
                // count, e.g. count 3 gives the title followed by that string with 3; a count of 1
                // or less shows the title alone.
                String giftStr = (gameInfo.gameGift.count > 1) ? gameInfo.gameGift.title + itemView.getContext().getString(AppResources6.StringIds.biligame_gift_format, gameInfo.gameGift.count) : gameInfo.gameGift.title;
                giftInfo.setText(giftStr);
            }
            if (gameInfo.gameNews == null || TextUtils.isEmpty(gameInfo.gameNews.title)) {
                newsGroup.setVisibility(View.GONE);
            } else {
                newsGroup.setVisibility(View.VISIBLE);
                newsInfo.setText(gameInfo.gameNews.title);
                // newsInfo, activityInfo and liveInfo are tagged with the whole gameInfo, while
                // the dynamic views carry only gameDynamic.
                newsInfo.setTag(gameInfo);
            }
            if (gameInfo.gameActivity == null || TextUtils.isEmpty(gameInfo.gameActivity.title)) {
                activityGroup.setVisibility(View.GONE);
            } else {
                activityGroup.setVisibility(View.VISIBLE);
                // The beginTime is formatted by ListUtils.formatSizeShort and placed directly
                // before the title, with no separator added here.
                String time = ListUtils.getInstance().formatSizeShort(gameInfo.gameActivity.beginTime);
                activityInfo.setText(time + gameInfo.gameActivity.title);
                activityInfo.setTag(gameInfo);
            }

            if (gameInfo.gameDynamic == null || TextUtils.isEmpty(gameInfo.gameDynamic.content)) {
                dynamicGroup.setVisibility(View.GONE);
            } else {
                dynamicGroup.setVisibility(View.VISIBLE);
                dynamicInfo.setText(gameInfo.gameDynamic.content);
                // All three dynamic views get the same tag, matching setClickListener, which gives
                // one listener to those three views.
                dynamicName.setTag(gameInfo.gameDynamic);
                dynamicInfo.setTag(gameInfo.gameDynamic);
                dynamicMore.setTag(gameInfo.gameDynamic);
            }

            if (gameInfo.gameLive == null || TextUtils.isEmpty(gameInfo.gameLive.liveName)) {
                liveGroup.setVisibility(View.GONE);
                liveNum.setVisibility(View.GONE);
                liveMore.setVisibility(View.GONE);
            } else {
                liveGroup.setVisibility(View.VISIBLE);
                liveInfo.setText(gameInfo.gameLive.liveName);
                liveInfo.setTag(gameInfo);
                // An online count of zero hides liveNum; any other value is shown as plain digits.
                if (gameInfo.gameLive.online == 0) {
                    liveNum.setVisibility(View.GONE);
                } else {
                    liveNum.setVisibility(View.VISIBLE);
                    liveNum.setText(String.valueOf(gameInfo.gameLive.online));
                }
                // Only the value 1 shows liveMore; any other value hides it.
                if (gameInfo.gameLive.isShowMore == 1) {
                    liveMore.setVisibility(View.VISIBLE);
                } else {
                    liveMore.setVisibility(View.GONE);
                }
            }
            if (gameInfo.gameStrategy == null || gameInfo.gameStrategy.size() == 0) {
                strategyName.setVisibility(View.GONE);
                strategyMore.setVisibility(View.GONE);
                setStrategyVisibility(View.GONE, View.GONE, View.GONE);
            } else {
                strategyName.setVisibility(View.VISIBLE);
                // Slot 1 is shown for any non-empty list; -1 leaves slots 2 and 3 for the size
                // branches below.
                setStrategyVisibility(View.VISIBLE, -1, -1);
                if (gameInfo.gameStrategy.size() == 1) {
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(0).coverImage, strategyImage1);
                    strategyInfo1.setText(gameInfo.gameStrategy.get(0).title);

                    setStrategyVisibility(-1, View.GONE, View.GONE);
                    // With fewer than three entries, "more" stays INVISIBLE so its space is kept.
                    // It becomes VISIBLE at three or more.
                    strategyMore.setVisibility(View.INVISIBLE);
                } else if (gameInfo.gameStrategy.size() == 2) {
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(0).coverImage, strategyImage1);
                    strategyInfo1.setText(gameInfo.gameStrategy.get(0).title);
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(1).coverImage, strategyImage2);
                    strategyInfo2.setText(gameInfo.gameStrategy.get(1).title);
                    setStrategyVisibility(-1, View.VISIBLE, View.GONE);
                    strategyMore.setVisibility(View.INVISIBLE);
                } else if (gameInfo.gameStrategy.size() >= 3) {
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(0).coverImage, strategyImage1);
                    strategyInfo1.setText(gameInfo.gameStrategy.get(0).title);
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(1).coverImage, strategyImage2);
                    strategyInfo2.setText(gameInfo.gameStrategy.get(1).title);
                    GameImageLoader.loadImage(gameInfo.gameStrategy.get(2).coverImage, strategyImage3);
                    strategyInfo3.setText(gameInfo.gameStrategy.get(2).title);
                    setStrategyVisibility(-1, View.VISIBLE, View.VISIBLE);
                    strategyMore.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    // -1 leaves the visibility of that strategy slot unchanged
    private void setStrategyVisibility(int... visibility) {
        // Walks the values in slot order, so the first value goes to slot 1; at most three values
        // may be passed, one per slot, and fewer touch only the leading slots.
        for (int i = 0; i < visibility.length; i++) {
            int v = visibility[i];
            if (v != -1) {
                strategyInfos[i].setVisibility(v);
                strategyImages[i].setVisibility(v);
            }
        }
    }


    /**
     * Only the dynamic views get this listener; after bindInfo, each of them carries gameDynamic
     * as its tag.
     */
    public void setClickListener(View.OnClickListener listener) {
        dynamicName.setOnClickListener(listener);
        dynamicInfo.setOnClickListener(listener);
        dynamicMore.setOnClickListener(listener);
    }

    private DownloadInfo findDownloadInfo(Context context, String packageId) {
        DownloadInfo downloadInfo = GameDownloadManager
                .getInstance(context)
                .getDownloadInfo(packageId);
        // When the download manager has no record for the package, a fresh DownloadInfo with
        // status 1 is returned, so actionButton.bind never receives null.
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.status = 1;
        }
        return downloadInfo;
    }

    void bindHeader(BiligameMainGame game) {
        // Assumes a non-null game. The name joins the title (or the biligame_fgo_name string for
        // gameBaseId 49) with expandedName via GameStatusUtils.joinNonEmpty.
        if (game.gameBaseId == 49) {
            //FGO
            nameText.setText(GameStatusUtils.joinNonEmpty(nameText.getContext().getString(AppResources6.StringIds.biligame_fgo_name), game.expandedName));
        } else {
            nameText.setText(GameStatusUtils.joinNonEmpty(game.title, game.expandedName));
        }
        actionButton.bind(game, findDownloadInfo(itemView.getContext(), game.androidPkgName));

        // Repeats the source-four check from bindGame, so the details stay hidden whichever of the
        // two runs last.
        if (GameStatusUtils.isFromSourceFour(game)) {
            hideAll();
            moreButton.setVisibility(View.GONE);
        }
    }

    public void refreshGames(int fromPosition, int toPosition) {
        // Rebinds exactly two rows, e.g. 0 and 2, so both rerun PlayedGameHolder.bindGame and pick
        // up their current isSelected state.
        gameAdapter.notifyItemChanged(fromPosition);
        gameAdapter.notifyItemChanged(toPosition);
    }

    void refreshGame(int position) {
        gameAdapter.notifyItemChanged(position);
    }

    void bindAction(BiligameMainGame game) {
        actionButton.bind(game, findDownloadInfo(itemView.getContext(), game.androidPkgName));
    }

    void clearSelection() {
        // Empties the flagged list and the info cache together, so the next bindGame for any game
        // uses its argument or reports to onGameChecked again. No onSelectionChanged(false) is
        // sent here.
        if (selectedGames != null) {
            selectedGames.clear();
        }
        if (gameInfoCache != null) {
            gameInfoCache.clear();
        }
    }

    void setSelectionListener(GameSelectionListener listener) {
        // Only the first listener is kept; later calls are ignored while one is set.
        if (selectionListener == null) {
            selectionListener = listener;
        }
    }

    /**
     * onGameChecked receives games bound with no info available; onSelectionChanged reports true
     * when a row flags a newer version, and false when the last flagged game is removed.
     */
    public interface GameSelectionListener {
        void onGameChecked(BiligameMainGame game);

        void onSelectionChanged(boolean hasSelected);
    }

    /**
     * Inner (non-static), so every row shares the outer holder's selectedGames and
     * selectionListener.
     */
    public class PlayedGameHolder extends CallbackViewHolder implements Bindable {
        @Override
        public void bind(Object data) {
            bindGame((BiligameMainGame) data);
        }

        View background;
        StaticImageView icon;
        ImageView tip;
        View arrow;


        private PlayedGameHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);

            background = itemView.findViewById(AppResources6.IdRes2.background);
            icon = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.icon);
            tip = (ImageView) itemView.findViewById(AppResources6.IdRes2.tip);
            arrow = itemView.findViewById(AppResources6.IdRes2.arrow);
        }

        public void bindGame(BiligameMainGame game) {
            GameImageLoader.loadImage(game.icon, icon);
            // Reads the record directly, without the status-1 fallback of findDownloadInfo; a null
            // record can only unflag the game.
            DownloadInfo downloadInfo = GameDownloadManager.getInstance(itemView.getContext()).getDownloadInfo(game.androidPkgName);
            if (downloadInfo != null) {
                // Flags a game when the package version parsed from getPkgVer is newer than the
                // downloaded fileVersion (for status 9) or, for any other status, newer than a
                // positive installedVersion. E.g. status 3, installedVersion 100 and pkgVer "105"
                // flag the game, while installedVersion 0 never does.
                if ((downloadInfo.status == 9
                        && StringParseUtils.parseInt(game.getPkgVer()) > downloadInfo.fileVersion)
                        || (downloadInfo.status != 9
                        && downloadInfo.installedVersion > 0
                        && downloadInfo.installedVersion < StringParseUtils.parseInt(game.getPkgVer()))) {
                    // onSelectionChanged(true) fires on every qualifying bind, even when the game
                    // is already in the list.
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged(true);
                    }
                    if (selectedGames != null && !selectedGames.contains(game)) {
                        selectedGames.add(game);
                    }
                    tip.setVisibility(View.VISIBLE);
                } else {
                    // onSelectionChanged(false) fires only when this removal empties the list.
                    if (selectedGames != null && selectedGames.contains(game)) {
                        selectedGames.remove(game);
                        if (selectedGames.size() == 0 && selectionListener != null) {
                            selectionListener.onSelectionChanged(false);
                        }
                    }
                    tip.setVisibility(View.INVISIBLE);
                }
            } else {
                if (selectedGames != null && selectedGames.contains(game)) {
                    selectedGames.remove(game);
                    if (selectedGames.size() == 0 && selectionListener != null) {
                        selectionListener.onSelectionChanged(false);
                    }
                }
                tip.setVisibility(View.INVISIBLE);
            }
            // The highlighted game shows background and arrow and hides the tip, but keeps its
            // entry in selectedGames.
            if (game.isSelected) {
                background.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                tip.setVisibility(View.INVISIBLE);
            } else {
                background.setVisibility(View.INVISIBLE);
                arrow.setVisibility(View.INVISIBLE);
            }

            itemView.setTag(game);
        }
    }

    private class PlayedGameAdapter extends BaseItemAdapter<BiligameMainGame> {
        private PlayedGameAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(AppResources6.LayoutIds.biligame_item_attention_played_game, parent, false);
            // Rows are PlayedGameHolder instances bound to this adapter as their callback.
            return new PlayedGameHolder(view, this);
        }
    }
}
