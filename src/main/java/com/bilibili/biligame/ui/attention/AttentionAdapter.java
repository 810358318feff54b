/*
 * Builds the attention feed as a grouped list: one leading row for played games (or an entry for
 * adding them when there are none), then one row per recommend item, or, only when there are no
 * recommend items, one row per subscribed strategy page. The setters replace or append the backing
 * lists and call refresh, which rebuilds the groups through configureAdapter. createItemViewHolder
 * picks a holder by group type, and bindItem feeds it data, shifting positions by one for the
 * leading row. Updates aimed at the played row (selection, game info, download, purchase or
 * booking state) go straight to its holder when it can be found; otherwise they wait in
 * pendingGameInfo or pendingPositions and are applied on the next bind or attach. Attaching a
 * holder also reports an exposure built from the data its bind stored in the view tag.
 */
package com.bilibili.biligame.ui.attention;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BaseLoadingAdapter;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;
import app.player.EmptyHolder2;
import app.player.ListUtils;

import com.bilibili.biligame.api.AttentionPickInfo;
import com.bilibili.biligame.api.BiligameGameInfo;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligameRecommendItem;
import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.api.RecommendCollectionInfo;
import com.bilibili.biligame.api.RecommendVideoInfo;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AttentionAdapter extends BaseLoadingAdapter {
    /**
     * View types that are also the group ids; findViewTypePosition locates the played row by
     * passing PLAYED.
     */
    private static final int PLAYED_ADD = 100;
    private static final int PLAYED = 101;
    private static final int VIDEO = 102;
    private static final int PICK = 103;
    private static final int COLLECTION = 104;
    private static final int SUBSCRIBE = 105;

    List<BiligameMainGame> games;
    List<BiligameRecommendItem> items;
    List<BiligameStrategyPage> strategyPages;
    /**
     * While true, every bind of the played row puts the first game into the header.
     */
    boolean autoSelectFirst = true;

    /**
     * Indexes into games whose redraw could not reach a played holder; they are replayed and
     * cleared when that holder is next attached, and setGames clears them because they point into
     * the old list.
     */
    private Set<Integer> pendingPositions = new HashSet<>();
    /**
     * Game info waiting for the played holder; applyGameInfo sets it, and it is cleared once a
     * holder has taken it, either there or in bindItem.
     */
    private BiligameGameInfo pendingGameInfo;
    /**
     * The game that pendingGameInfo belongs to.
     */
    private BiligameMainGame pendingGame;
    /**
     * Set only while attached; every method that looks up the played holder returns early when it
     * is null.
     */
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private AttentionPlayedHolder.GameSelectionListener groupListener;

    /**
     * Exposure is reported on attach rather than on bind, so it is issued each time a row is
     * attached.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        reportExposure((CallbackViewHolder) holder);
    }

    AttentionAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        games = new ArrayList<>();
        items = new ArrayList<>();
        strategyPages = new ArrayList<>();
    }

    /**
     * Null and a list equal to the current one are ignored, so an identical reload neither
     * refreshes nor drops the pending refresh indexes.
     */
    void setGames(List<BiligameMainGame> games) {
        if (games != null && !games.equals(this.games)) {
            this.games = games;
            pendingPositions.clear();
            refresh();
        }
    }

    /**
     * Replaces the list reference; null is ignored, while an empty list is kept and removes the
     * subscribe group on refresh.
     */
    void setStrategyPages(List<BiligameStrategyPage> pages) {
        if (pages != null) {
            strategyPages = pages;
            refresh();
        }
    }

    /**
     * Adds to the current list in place, then removes duplicates as ListUtils.removeDuplicates
     * defines them, before the groups are rebuilt.
     */
    void appendStrategyPages(List<BiligameStrategyPage> pages) {
        if (pages != null) {
            strategyPages.addAll(pages);
            ListUtils.removeDuplicates(strategyPages);
            refresh();
        }
    }

    /**
     * Replaces the list reference; an empty list removes every item row, and a non-empty one hides
     * the subscribe group.
     */
    void setItems(List<BiligameRecommendItem> items) {
        if (items != null) {
            this.items = items;
            refresh();
        }
    }

    /**
     * Appends in place and removes duplicates, so re-delivering a loaded page does not repeat
     * rows.
     */
    void appendItems(List<BiligameRecommendItem> items) {
        if (items != null) {
            this.items.addAll(items);
            ListUtils.removeDuplicates(this.items);
            refresh();
        }
    }


    /**
     * Also reached through onViewAttachedToWindow, and hands the attach to the base class first.
     * For the played row it replays the queued refreshes; for content rows it reads the data
     * object that bind stored in the item view tag and reports it with the shifted row index.
     */
    public void reportExposure(@NonNull CallbackViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //因为第一个item是游戏列表，所以上报exposure的position需要减去这个item
        int index = holder.getAdapterPosition() - 1;
        // Queued refreshes are flushed here because the holder could not be found when the
        // download, purchase or booking update arrived.
        if (holder instanceof AttentionPlayedHolder) {
            Iterator<Integer> itor = pendingPositions.iterator();
            while (itor.hasNext()) {
                int position = itor.next().intValue();
                ((AttentionPlayedHolder) holder).refreshGame(position);
            }
            pendingPositions.clear();
        } else if (holder instanceof AttentionContentHolder) {
            // The tag is set at the end of the holder's bind; a row whose tag is unset reports
            // nothing.
            if (holder.itemView.getTag() != null) {
                RecommendVideoInfo item = (RecommendVideoInfo) holder.itemView.getTag();
                ReportHelper.getInstance(holder.itemView.getContext()).addExposure("attention", String.valueOf(index), String.valueOf(item.gameBaseId), item.title,
                        item.avId, String.valueOf(item.mid), "game.game-center.0.0");
            }
        } else if (holder instanceof AttentionVideoListHolder) {
            if (holder.itemView.getTag() != null) {
                RecommendCollectionInfo item = (RecommendCollectionInfo) holder.itemView.getTag();
                // Collections and picks send empty strings in place of the video id and user id.
                ReportHelper.getInstance(holder.itemView.getContext()).addExposure("attention", String.valueOf(index), String.valueOf(item.id), item.title, "", "", "game.game-center.0.0");
            }
        } else if (holder instanceof AttentionPickHolder) {
            if (holder.itemView.getTag() != null) {
                AttentionPickInfo item = (AttentionPickInfo) holder.itemView.getTag();
                ReportHelper.getInstance(holder.itemView.getContext()).addExposure("attention", String.valueOf(index), String.valueOf(item.id), item.title, "", "", "game.game-center.0.0");
            }
        } else if (holder instanceof SubscribePageHolder) {
            if (holder.itemView.getTag() != null) {
                BiligameStrategyPage item = (BiligameStrategyPage) holder.itemView.getTag();
                ReportHelper.getInstance(holder.itemView.getContext()).addExposure("attention", String.valueOf(index), String.valueOf(item.gameBaseId),
                        item.articleTitle, item.avId, "", "game.game-center.0.0");
            }
        }
    }

    /**
     * Each group is registered with a row count and a type, and the leading group always has one
     * row. Every recommend item adds its own one-row group, so row order follows list order: items
     * of types 3, 2 and 5 give VIDEO, COLLECTION and a -1 group at positions 1, 2 and 3. Strategy
     * pages are added as a single group of N rows only when there are no items.
     */
    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        if (games != null && games.size() > 0) {
            //has played game
            builder.addGroup(1, PLAYED);
        } else {
            //add game entrance
            builder.addGroup(1, PLAYED_ADD);
        }
        if (items != null && items.size() > 0) {
            //has recommend video resource
            for (BiligameRecommendItem item : items) {
                // A type counts only when its matching payload is non-null; any other item still
                // takes a row of type -1, so row indexes keep lining up with items.
                if (item.type == 3 && item.recommendVideoInfo != null) {
                    builder.addGroup(1, VIDEO);
                } else if (item.type == 2 && item.recommendCollectionInfo != null) {
                    builder.addGroup(1, COLLECTION);
                } else if (item.type == 1 && item.niceCollectionInfo != null) {
                    builder.addGroup(1, PICK);
                } else {
                    builder.addGroup(1, -1);
                }
            }
        } else if (strategyPages != null && strategyPages.size() > 0) {
            //subscribe strategy
            builder.addGroup(strategyPages.size(), SUBSCRIBE);
        }
    }

    /**
     * Any other type, including -1, falls back to an EmptyHolder2.
     */
    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        if (itemType == PLAYED_ADD) {
            return AttentionPlayedAddHolder.create(inflater, parent, this);
        } else if (itemType == PLAYED) {
            return AttentionPlayedHolder.create(inflater, parent, this);
        } else if (itemType == VIDEO) {
            return AttentionContentHolder.create(inflater, parent, this);
        } else if (itemType == PICK) {
            return AttentionPickHolder.create(inflater, parent, this);
        } else if (itemType == COLLECTION) {
            return new AttentionVideoListHolder(inflater, parent, this);
        } else if (itemType == SUBSCRIBE) {
            return SubscribePageHolder.create(parent, this);
        }
        return EmptyHolder2.create(parent, this);
    }

    @Override
    protected void bindItem(CallbackViewHolder holder, int position, View itemView) {
        // The played row sits at position 0, so subtracting one turns the adapter position into an
        // index into items or strategyPages; each branch bounds-checks that index and leaves the
        // row unbound when it is out of range.
        position = position - 1;
        // The listener is set again on every bind, so a recycled played holder picks up the
        // current groupListener.
        if (holder instanceof AttentionPlayedHolder) {
            ((AttentionPlayedHolder) holder).setSelectionListener(groupListener);
            if (games != null && games.size() > 0) {
                if (autoSelectFirst) {
                    ((AttentionPlayedHolder) holder).bindHeader(games.get(0));
                }
                // Game info that arrived while no played holder could be found is applied here
                // once and then dropped; this only happens while games is non-empty.
                if (pendingGameInfo != null) {
                    ((AttentionPlayedHolder) holder).bindGame(pendingGame, pendingGameInfo);
                    pendingGameInfo = null;
                }
            }
            ((AttentionPlayedHolder) holder).bindGames(games);
        } else if (holder instanceof AttentionContentHolder) {
            int count = items != null ? items.size() : 0;
            if (position >= 0 && position < count) {
                ((AttentionContentHolder) holder).bindContent(items.get(position).recommendVideoInfo);
            }
        } else if (holder instanceof AttentionVideoListHolder) {
            int count = items != null ? items.size() : 0;
            if (position >= 0 && position < count) {
                ((AttentionVideoListHolder) holder).bind(items.get(position).recommendCollectionInfo);
            }
        } else if (holder instanceof AttentionPickHolder) {
            int count = items != null ? items.size() : 0;
            if (position >= 0 && position < count) {
                ((AttentionPickHolder) holder).bind(items.get(position).niceCollectionInfo);
            }
        } else if (holder instanceof SubscribePageHolder) {
            int count = strategyPages != null ? strategyPages.size() : 0;
            if (position >= 0 && position < count) {
                ((SubscribePageHolder) holder).bind(strategyPages.get(position));
            }
        }
    }

    /**
     * Moves the selected flag by clearing the first game already marked selected, marking the
     * given game and redrawing both positions in the played holder. It returns early if the game
     * is already selected or the list is empty. When no game was selected before, or the given
     * game is not in the list, the flag is still set but nothing is redrawn.
     */
    void selectGame(BiligameMainGame game) {
        if (recyclerView == null || game.isSelected || ListUtils.isListEmpty(games)) {
            return;
        }
        // -1 means the played group is not in the current layout, for example when PLAYED_ADD is
        // shown instead.
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            int index = -1;
            int count = games != null ? games.size() : 0;
            for (int i = 0; i < count; i++) {
                BiligameMainGame tmp = games.get(i);
                if (tmp != null && tmp.isSelected) {
                    tmp.isSelected = false;
                    index = i;
                    break;
                }
            }
            game.isSelected = true;
            // Example: with game 0 selected and game 3 passed in, refreshGames(0, 3) redraws both
            // rows and the header shows game 3.
            if (index != -1 && games.indexOf(game) != -1) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
                if (holder instanceof AttentionPlayedHolder) {
                    ((AttentionPlayedHolder) holder).refreshGames(index, games.indexOf(game));
                    ((AttentionPlayedHolder) holder).bindHeader(game);
                }
            }
        }
    }

    /**
     * Stores the info first so that bindItem can apply it on the next bind if the played holder
     * cannot be found; when the holder is found it is updated directly and the pending info is
     * cleared. With showEmpty the holder's content is hidden instead of bound, and the pending
     * info is still cleared.
     */
    void applyGameInfo(BiligameMainGame game, BiligameGameInfo gameInfo, boolean showEmpty) {
        if (recyclerView == null) {
            return;
        }
        pendingGameInfo = gameInfo;
        pendingGame = game;
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
            if (holder instanceof AttentionPlayedHolder) {
                if (showEmpty) {
                    ((AttentionPlayedHolder) holder).hideAll();
                } else {
                    ((AttentionPlayedHolder) holder).bindGame(game, gameInfo);
                }
                pendingGameInfo = null;
            }
        }
    }

    /**
     * Scrolls the played holder's game list back to its first entry and clears that holder's
     * selection; nothing happens if the holder cannot be found.
     */
    void scrollGroupToTop() {
        if (recyclerView == null) {
            return;
        }
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
            if (holder instanceof AttentionPlayedHolder) {
                ((AttentionPlayedHolder) holder).gamesList.scrollToPosition(0);
                ((AttentionPlayedHolder) holder).clearSelection();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that the played holder can be looked up by adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so that the update methods stop touching a list this adapter no longer belongs
        // to.
        this.recyclerView = null;
    }

    /**
     * Start position of the group registered under this type, or -1 when the current layout has no
     * such group.
     */
    private int findViewTypePosition(int viewType) {
        GroupedAdapter.GroupInfo info = getGroupById(viewType);
        if (info != null) {
            return info.startPosition;
        }
        return -1;
    }

    /**
     * Finds the first game whose androidPkgName matches the download's package name, ignoring
     * case, and redraws that game in the played holder; if the holder cannot be found, the index
     * is queued in pendingPositions for the next attach.
     */
    void onDownloadInfo(DownloadInfo info) {
        if (recyclerView == null || info == null || ListUtils.isListEmpty(games)) {
            return;
        }
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            int index = -1;
            int count = games != null ? games.size() : 0;
            for (int i = 0; i < count; i++) {
                BiligameMainGame tmp = games.get(i);
                if (tmp != null && info.pkgName.equalsIgnoreCase(tmp.androidPkgName)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
                if (holder instanceof AttentionPlayedHolder) {
                    ((AttentionPlayedHolder) holder).refreshGame(index);
                } else {
                    pendingPositions.add(index);
                }
            }
        }

    }

    /**
     * Uses the same lookup as onDownloadInfo but rebinds only the game's action through
     * bindAction; a missed update is queued as an index, which is later replayed with refreshGame
     * rather than bindAction.
     */
    void refreshDownloadState(DownloadInfo info) {
        if (recyclerView == null || info == null || ListUtils.isListEmpty(games)) {
            return;
        }
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            BiligameMainGame game = null;
            int count = games != null ? games.size() : 0;
            int index = -1;
            for (int i = 0; i < count; i++) {
                BiligameMainGame tmp = games.get(i);
                if (tmp != null && info.pkgName.equalsIgnoreCase(tmp.androidPkgName)) {
                    index = i;
                    game = tmp;
                    break;
                }
            }
            if (game != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
                if (holder instanceof AttentionPlayedHolder) {
                    ((AttentionPlayedHolder) holder).bindAction(game);
                } else {
                    pendingPositions.add(index);
                }
            }
        }
    }

    /**
     * Changes the first game with this gameBaseId (purchased flag and both download links) before
     * redrawing it, so later binds also see the change. Non-positive ids are ignored, and nothing
     * is changed while detached.
     */
    void markPurchased(int gameBaseId, String downloadLink, String downloadLinkBackup) {
        if (recyclerView == null || gameBaseId <= 0 || ListUtils.isListEmpty(games)) {
            return;
        }
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            BiligameMainGame game = null;
            int count = games != null ? games.size() : 0;
            int index = -1;
            for (int i = 0; i < count; i++) {
                BiligameMainGame tmp = games.get(i);
                if (tmp != null && tmp.gameBaseId == gameBaseId) {
                    tmp.purchased = true;
                    tmp.downloadLink = downloadLink;
                    tmp.downloadLink2 = downloadLinkBackup;
                    index = i;
                    game = tmp;
                    break;
                }
            }
            if (game != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
                if (holder instanceof AttentionPlayedHolder) {
                    ((AttentionPlayedHolder) holder).bindAction(game);
                } else {
                    pendingPositions.add(index);
                }
            }
        }
    }

    /**
     * Works like markPurchased but sets only the booked flag.
     */
    void markBooked(int gameBaseId) {
        if (recyclerView == null || gameBaseId <= 0 || ListUtils.isListEmpty(games)) {
            return;
        }
        int viewTypePosition = findViewTypePosition(PLAYED);
        if (viewTypePosition >= 0) {
            BiligameMainGame game = null;
            int count = games != null ? games.size() : 0;
            int index = -1;
            for (int i = 0; i < count; i++) {
                BiligameMainGame tmp = games.get(i);
                if (tmp != null && tmp.gameBaseId == gameBaseId) {
                    tmp.booked = true;
                    index = i;
                    game = tmp;
                    break;
                }
            }
            if (game != null) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewTypePosition);
                if (holder instanceof AttentionPlayedHolder) {
                    ((AttentionPlayedHolder) holder).bindAction(game);
                } else {
                    pendingPositions.add(index);
                }
            }
        }
    }

    /**
     * Stored and passed to the played holder on each bind, so a new listener takes effect at that
     * holder's next bind.
     */
    void setGroupListener(AttentionPlayedHolder.GameSelectionListener groupListener) {
        this.groupListener = groupListener;
    }
}
