/*
 * Adapts the discover feed into a grouped RecyclerView list: a banner group, an action group, then
 * one group per configured section in `sectionList` order. Setters store each data set, clear
 * saved horizontal scroll states and call `refresh()`, which rebuilds the groups through
 * `onAttachLoadMore`. `createItemView` and `bindItem` map group types to holders. The attach and
 * detach callbacks save and restore each section's layout state and send exposure reports.
 * Hot-game and up-player changes update the visible holder at once, or are queued as list indices
 * and applied when that holder next attaches.
 */
package com.bilibili.biligame.ui.discover;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.R;
import app.player.ActionHolder;
import app.player.DiscoverBannerHolder;
import app.player.DiscoverPageHolder;
import app.player.UpPlayingSection;
import app.player.PlayerPanel;
import app.player.HotCommentHolder;
import app.player.TopicHolder;
import app.player.EmptyHolder2;
import app.player.ListUtils;
import app.player.BaseSectionHolder;
import app.player.SparseArrayCompat;
import app.player.GroupedAdapter;
import app.player.CallbackViewHolder;

import com.bilibili.biligame.api.BiligameBanner;
import com.bilibili.biligame.api.BiligameDiscoverPage;
import com.bilibili.biligame.api.BiligameDiscoverSection;
import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameUpPlayer;
import com.bilibili.biligame.api.BiligameUpPlayingGame;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoverAdapter extends LoadMoreAdapter {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_ACTION = 1;
    private static final int TYPE_SCROLL = 2;
    private static final int TYPE_DIRECT = 3;
    private static final int TYPE_RANKING = 4;
    private static final int TYPE_PICKOUT_TOPIC = 5;
    private static final int TYPE_LAST_TOPIC = 6;
    private static final int TYPE_HOT_COMMENT = 7;
    private static final int TYPE_UP_PLAYER = 8;
    private static final int TYPE_HOT_GAME = 9;

    /**
     * Saved layout states of horizontal sections, keyed by `getItemKey`; every data setter clears
     * it so offsets from old data are not restored onto new content.
     */
    private SparseArrayCompat<Parcelable> scrollStates = new SparseArrayCompat<>();

    /**
     * Number of groups built from banner, action and sections; groups at or past it show the
     * leftover pages in order.
     */
    private int prefixCount = 0;
    /**
     * Count of pages already placed by type-5 sections; also the index in `pages` of the first
     * leftover page.
     */
    private int pageIndex = 0;
    /**
     * Group index to page, for pages placed by type-5 sections only.
     */
    private SparseArrayCompat<BiligameDiscoverPage> pageItems = new SparseArrayCompat<>();

    private List<BiligameDiscoverPage> pages;
    private SparseArrayCompat<List<BiligameDiscoverPage>> pageCache;
    private RecyclerView.RecycledViewPool viewPool;
    private List<com.bilibili.biligame.widget.BannerItem2<BiligameBanner>> sections;
    private List<BiligameDiscoverSection> sectionList = new ArrayList<>();
    private List<BiligameUpPlayer> upPlayers;
    private List<BiligameHotComment> hotComments;
    private List<BiligameUpPlayingGame> hotGames;
    private List<BiligameDiscoverTopic> topics;
    private List<BiligameDiscoverTopic> pickoutTopics;
    private List<BiligameDiscoverTopic> lastTopics;
    private RecyclerView recyclerView;
    private boolean reportEnabled;
    /**
     * Indices into `hotGames` whose state changed while no `UpPlayingSection` holder sat at the
     * group's position; applied and cleared in `onViewAttachedToWindow`.
     */
    private Set<Integer> pendingGameUpdates = new HashSet<>();
    private Set<Integer> pendingUpPlayerUpdates = new HashSet<>();

    /**
     * `pageCount` only sizes the page list and page cache initially; they still grow past it.
     */
    DiscoverAdapter(int pageCount, RecyclerView.RecycledViewPool viewPool) {
        this.pages = new ArrayList<>(pageCount);
        this.pageCache = new SparseArrayCompat<>(pageCount);
        this.viewPool = viewPool;
    }

    void setSections(List<BiligameDiscoverSection> sections) {
        if (sections != null) {
            scrollStates.clear();
            // Equal lists skip the rebuild, but saved scroll states are still dropped above.
            if (!sections.equals(this.sectionList)) {
                this.sectionList.clear();
                this.sectionList.addAll(sections);
                refresh();
            }
        }
    }

    /**
     * The banner list is stored as given rather than copied, and only item 0 is rebound, since the
     * banner is the first group added in `onAttachLoadMore`.
     */
    void setBanners(List<com.bilibili.biligame.widget.BannerItem2<BiligameBanner>> sections) {
        if (sections != null) {
            scrollStates.clear();
            this.sections = sections;
            notifyItemChanged(0);
        }
    }

    public List<com.bilibili.biligame.widget.BannerItem2<BiligameBanner>> getBanners() {
        return sections;
    }

    /** Whether no discover page is loaded yet. */
    boolean isDataEmpty() {
        return pages.isEmpty();
    }

    void setPages(int page, List<BiligameDiscoverPage> data, boolean cleanCache) {
        // `cleanCache` is for reloading from the start: dropping cached pages keeps them out of
        // the merge below.
        if (cleanCache) pageCache.clear();

        // Merges this page number's data with the cache; a null result means nothing is shown yet,
        // so the current pages and scroll states stay as they are.
        Collection<BiligameDiscoverPage> result = ListUtils.reassembleList(page, data, pageCache, true);
        if (result != null) {
            scrollStates.clear();
            this.pages.clear();
            this.pages.addAll(result);

            refresh();
        }
    }

    void setHotComments(List<BiligameHotComment> comments) {
        scrollStates.clear();
        this.hotComments = comments;
        refresh();
    }

    void setHotGames(List<BiligameUpPlayingGame> games) {
        scrollStates.clear();
        this.hotGames = games;
        // Queued indices point into the old list, so they are discarded with it.
        pendingGameUpdates.clear();
        refresh();
    }

    void setUpPlayers(List<BiligameUpPlayer> players) {
        scrollStates.clear();
        this.upPlayers = players;
        // Queued indices point into the old player list, so they are discarded with it.
        pendingUpPlayerUpdates.clear();
        refresh();
    }

    void setTopics(List<BiligameDiscoverTopic> topics) {
        if (topics != null) {
            if (!topics.equals(this.topics)) {
                scrollStates.clear();
                this.topics = topics;

                final int size = this.topics.size();

                int minSize = 4;

                // The first four topics become the pickout block; `subList` returns views backed
                // by `topics`, not copies.
                pickoutTopics = this.topics.subList(0, Math.min(size, minSize));

                // The last-topics block appears only when at least three topics follow the first
                // four. For example, 9 topics give pickout 0..3 and last 4..8; 12 give last 4..9;
                // 6 give no last block.
                if (size >= minSize + 3) {//有剩余就≥3
                    lastTopics = this.topics.subList(minSize, Math.min(size, minSize + 6));//最多到 +6
                } else {
                    lastTopics = null;
                }

                refresh();
            }
        } else {
            // Null clears all three topic lists and always rebuilds, unlike a non-null list equal
            // to the current one.
            this.topics = null;
            this.pickoutTopics = null;
            this.lastTopics = null;
            refresh();
        }
    }

    void markGamePurchased(int gameId, String downloadUrl, String apkName) {
        // Only the first game whose `gameBaseId` matches is changed; the download link and APK
        // name are stored on that game for its holder to read.
        if (gameId > 0 && !ListUtils.isListEmpty(hotGames)) {
            final GroupedAdapter.GroupInfo groupInfo = getGroupById(TYPE_HOT_GAME);

            // A negative start position means the hot-game group is not currently built.
            if (groupInfo != null && groupInfo.startPosition >= 0) {
                final int groupAt = groupInfo.startPosition;

                int index = -1;

                for (int i = 0, size = hotGames.size(); i < size; ++i) {
                    BiligameHotGame game = hotGames.get(i);
                    if (game != null && game.gameBaseId == gameId) {
                        game.purchased = true;
                        game.downloadLink = downloadUrl;
                        game.downloadLink2 = apkName;
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    if (recyclerView != null) {
                        // The hot-game section is a single item, so the group's start position is
                        // the holder's adapter position.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupAt);

                        if (holder instanceof UpPlayingSection) {
                            ((UpPlayingSection) holder).refreshPlayingCount(index);
                        } else {
                            // Holder is off screen or of another kind; the change is applied when
                            // an `UpPlayingSection` next attaches.
                            pendingGameUpdates.add(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same lookup and update path as `markGamePurchased`, but only sets the `booked` flag on the
     * matching game.
     */
    void markGameBooked(int gameId) {
        if (gameId > 0 && !ListUtils.isListEmpty(hotGames)) {
            final GroupedAdapter.GroupInfo groupInfo = getGroupById(TYPE_HOT_GAME);

            if (groupInfo != null && groupInfo.startPosition >= 0) {
                final int groupAt = groupInfo.startPosition;

                int index = -1;

                for (int i = 0, size = hotGames.size(); i < size; ++i) {
                    BiligameHotGame game = hotGames.get(i);
                    if (game != null && game.gameBaseId == gameId) {
                        game.booked = true;
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    if (recyclerView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupAt);

                        if (holder instanceof UpPlayingSection) {
                            ((UpPlayingSection) holder).refreshPlayingCount(index);
                        } else {
                            pendingGameUpdates.add(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches games by Android package name instead of id; games with an empty package name are
     * skipped, so they never match a download.
     */
    void refreshDownloadedGame(DownloadInfo downloadInfo) {
        if (downloadInfo != null && !ListUtils.isListEmpty(hotGames)) {
            final GroupedAdapter.GroupInfo groupInfo = getGroupById(TYPE_HOT_GAME);

            if (groupInfo != null && groupInfo.startPosition >= 0) {
                final int groupAt = groupInfo.startPosition;

                int index = -1;
                for (int i = 0, size = hotGames.size(); i < size; ++i) {
                    BiligameHotGame game = hotGames.get(i);
                    if (game != null && !TextUtils.isEmpty(game.androidPkgName)
                            && TextUtils.equals(downloadInfo.pkgName, game.androidPkgName)) {
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    if (recyclerView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupAt);

                        if (holder instanceof UpPlayingSection) {
                            ((UpPlayingSection) holder).refreshPlayingCount(index);
                        } else {
                            pendingGameUpdates.add(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Player ids are compared as decimal strings, so `tids` must hold plain numeric strings, e.g.
     * mid 42 matches "42".
     */
    boolean hasMatchingUpPlayer(List<String> tids) {
        if (!ListUtils.isListEmpty(tids) && !ListUtils.isListEmpty(upPlayers)) {
            for (BiligameUpPlayer player : upPlayers) {
                String mid = String.valueOf(player.getMid());
                if (tids.contains(mid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Game ids are compared as decimal strings against `tids`, as in `hasMatchingUpPlayer`.
     */
    boolean hasMatchingHotGame(List<String> tids) {
        if (!ListUtils.isListEmpty(tids) && !ListUtils.isListEmpty(hotGames)) {
            for (BiligameUpPlayingGame game : hotGames) {
                String hotGameId = String.valueOf(game.gameBaseId);
                if (tids.contains(hotGameId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Finds the first player with this mid and redraws its button in the visible `PlayerPanel`, or
     * queues the index until the panel attaches.
     */
    void refreshUpPlayer(long mid) {
        if (mid > 0 && !ListUtils.isListEmpty(upPlayers)) {
            final GroupedAdapter.GroupInfo groupInfo = getGroupById(TYPE_UP_PLAYER);

            if (groupInfo != null && groupInfo.startPosition >= 0) {
                final int groupAt = groupInfo.startPosition;

                int index = -1;

                for (int i = 0, size = upPlayers.size(); i < size; ++i) {
                    BiligameUpPlayer player = upPlayers.get(i);
                    if (player != null && player.getMid() == mid) {
                        index = i;
                        break;
                    }
                }

                if (index >= 0) {
                    if (recyclerView != null) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupAt);
                        if (holder instanceof PlayerPanel) {
                            ((PlayerPanel) holder).notifyButtonChanged(index);
                        } else {
                            pendingUpPlayerUpdates.add(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on each rebuild, so page placement state is reset first.
     */
    @Override
    protected void onAttachLoadMore(GroupedAdapter.GroupBuilder builder) {
        prefixCount = 0;
        pageIndex = 0;
        pageItems.clear();

        // Banner and action groups are always present, even with no data.
        builder.addGroup(1, TYPE_BANNER);
        builder.addGroup(1, TYPE_ACTION);

        if (!ListUtils.isListEmpty(sectionList)) {
            // Sections are walked only when the section list is non-empty; otherwise the list
            // holds just the banner and action groups and no pages.
            final int pageSize = pages != null ? pages.size() : 0;
            int type;

            for (BiligameDiscoverSection section : sectionList) {
                if (section != null) {
                    // A section whose data is empty adds no group, so the group count can be
                    // smaller than the section count.
                    if (section.type == 0 && !ListUtils.isListEmpty(pickoutTopics)) {
                        builder.addGroup(1, TYPE_PICKOUT_TOPIC);
                    } else if (section.type == 1 && !ListUtils.isListEmpty(lastTopics)) {
                        builder.addGroup(1, TYPE_LAST_TOPIC);
                    } else if (section.type == 2 && !ListUtils.isListEmpty(hotComments)) {
                        builder.addGroup(1, TYPE_HOT_COMMENT);
                    } else if (section.type == 3 && !ListUtils.isListEmpty(upPlayers)) {
                        builder.addGroup(1, TYPE_UP_PLAYER);
                    } else if (section.type == 4 && !ListUtils.isListEmpty(hotGames)) {
                        builder.addGroup(1, TYPE_HOT_GAME);
                    } else if (section.type == 5 && pageSize > 0) {
                        // The group count before adding is the index the new page group will get.
                        final int itemCount = builder.getGroupCount();
                        // Each type-5 section takes the next page in order; surplus type-5
                        // sections add nothing.
                        if (pageIndex < pageSize) {
                            final BiligameDiscoverPage page = pages.get(pageIndex);
                            type = getPageType(page);
                            builder.addGroup(1, type);
                            pageItems.put(itemCount, page);
                            ++pageIndex;
                        }
                    }
                }
            }

            // Example: banner, action, two data sections and two page sections give `prefixCount`
            // 6 and `pageIndex` 2.
            this.prefixCount = builder.getGroupCount();

            // pages not placed by a section follow after all sections
            if (pageSize > 0) {
                for (int i = pageIndex; i < pageSize; ++i) {
                    type = getPageType(pages.get(i));
                    builder.addGroup(1, type);
                }
            }
        }
    }

    /**
     * Returns -1 for a null page, a page with no games or an unknown page type; `createItemView`
     * then makes an `EmptyHolder2`.
     */
    private int getPageType(BiligameDiscoverPage page) {
        int type = -1;
        if (page != null && !ListUtils.isListEmpty(page.gameList)) {
            if (page.type == 0 || page.type == 1) {
                type = TYPE_SCROLL;
            } else if (page.type == 2) {
                type = TYPE_DIRECT;
            } else if (page.type == 3) {
                type = TYPE_RANKING;
            }
        }

        return type;
    }

    /**
     * Resolves a group to its page using the layout recorded by `onAttachLoadMore`. With
     * `prefixCount` 6, `pageIndex` 2 and five pages, group 6 maps to page 2 and group 8 to page 4;
     * positions past the list give null.
     */
    private BiligameDiscoverPage getPageAt(int group) {
        BiligameDiscoverPage page = null;

        if (group < prefixCount) {
            page = pageItems.get(group);
        } else {
            final int index = group - prefixCount + pageIndex;

            if (index >= 0 && index < pages.size()) {
                page = pages.get(index);
            }
        }

        return page;
    }

    @Override
    public CallbackViewHolder createItemView(ViewGroup parent, int viewType) {
        CallbackViewHolder holder;

        if (viewType == TYPE_BANNER) {
            holder = DiscoverBannerHolder.create(parent, this);
        } else if (viewType == TYPE_ACTION) {
            holder = ActionHolder.create(parent, this);
        } else if (viewType == TYPE_SCROLL) {
            // Scroll, direct and ranking groups share `DiscoverPageHolder`, told apart by the
            // style argument, and their nested lists share `viewPool`.
            holder = DiscoverPageHolder.create(parent, this, 0, viewPool);
        } else if (viewType == TYPE_DIRECT) {
            holder = DiscoverPageHolder.create(parent, this, 2, viewPool);
        } else if (viewType == TYPE_RANKING) {
            holder = DiscoverPageHolder.create(parent, this, 3, viewPool);
        } else if (viewType == TYPE_HOT_COMMENT) {
            holder = new HotCommentHolder(LayoutInflater.from(parent.getContext()), parent, this);
        } else if (viewType == TYPE_PICKOUT_TOPIC) {
            holder = new TopicHolder(LayoutInflater.from(parent.getContext()), parent, this);
            ((TopicHolder) holder).setTitle(parent.getContext().getString(R.string.biligame_discover_text_pickout_topic));
        } else if (viewType == TYPE_LAST_TOPIC) {
            holder = new TopicHolder(LayoutInflater.from(parent.getContext()), parent, this);
            ((TopicHolder) holder).setTitle(parent.getContext().getString(R.string.biligame_discover_text_last_topic));
        } else if (viewType == TYPE_UP_PLAYER) {
            holder = PlayerPanel.create(parent, this);
        } else if (viewType == TYPE_HOT_GAME) {
            holder = UpPlayingSection.create(parent, this);
        } else {
            holder = EmptyHolder2.create(parent, this);
        }

        return holder;
    }

    @Override
    public void bindItem(CallbackViewHolder holder, int group) {
        if (holder instanceof DiscoverBannerHolder) {
            ((DiscoverBannerHolder) holder).setItems(sections);
        } else if (holder instanceof DiscoverPageHolder) {
            ((DiscoverPageHolder) holder).bind(getPageAt(group));
        } else if (holder instanceof HotCommentHolder) {
            ((HotCommentHolder) holder).bindComments(hotComments);
        } else if (holder instanceof TopicHolder) {
            // Both topic groups use `TopicHolder`, so the view type picks which topic list to
            // bind.
            if (holder.getItemViewType() == TYPE_PICKOUT_TOPIC) {
                ((TopicHolder) holder).setTopics(pickoutTopics);
            } else if (holder.getItemViewType() == TYPE_LAST_TOPIC) {
                ((TopicHolder) holder).setTopics(lastTopics);
            }
        } else if (holder instanceof PlayerPanel) {
            ((PlayerPanel) holder).setPlayers(upPlayers);
        } else if (holder instanceof UpPlayingSection) {
            ((UpPlayingSection) holder).setGames(hotGames);
        }
    }

    // page holders are keyed by their page so the saved scroll state follows the page
    private int getItemKey(@NonNull CallbackViewHolder holder) {
        // Holders other than pages are keyed by view type, so each section kind keeps one saved
        // state.
        int viewType = holder.getItemViewType();
        if (holder instanceof DiscoverPageHolder) {
            BiligameDiscoverPage page = ((DiscoverPageHolder) holder).getPage();
            // Adding 100 moves page keys off the type constants 0–9 in most cases; a holder
            // without a page gets -1, which saves and restores nothing.
            viewType = page == null ? -1 : page.hashCode() + 100;
        }

        return viewType;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Read once so the report below uses the position at attach time.
        int adapterPosition = holder.getAdapterPosition();

        // Holders that have no adapter position are skipped, as their key may refer to stale
        // content.
        if (holder instanceof BaseSectionHolder && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            int key = getItemKey((CallbackViewHolder) holder);

            if (key != -1) {
                Parcelable state = scrollStates.get(key);
                // A section without a saved state is scrolled back to its start, so a recycled
                // holder does not keep another section's offset.
                if (state != null) {
                    ((BaseSectionHolder) holder).restoreLayoutState(state);
                } else {
                    ((BaseSectionHolder) holder).scrollToStart();
                }
            }
        }

        // Queued updates are applied now that the holder is on screen, then cleared so they run
        // once.
        if (holder instanceof UpPlayingSection) {
            for (int pos : pendingGameUpdates) {
                ((UpPlayingSection) holder).refreshPlayingCount(pos);
            }

            pendingGameUpdates.clear();
        } else if (holder instanceof PlayerPanel) {
            for (int pos : pendingUpPlayerUpdates) {
                ((PlayerPanel) holder).notifyButtonChanged(pos);
            }

            pendingUpPlayerUpdates.clear();
        }

        // Every attach counts as an exposure, so a section scrolled back into view is reported
        // again; action rows are never reported.
        if (reportEnabled && !(holder instanceof ActionHolder)) {
            if (holder instanceof DiscoverBannerHolder) {
                reportBanners(holder.itemView.getContext(), (DiscoverBannerHolder) holder, adapterPosition);
            } else {
                ReportHelper.getInstance(holder.itemView.getContext()).addExposure("discover",
                        String.valueOf(adapterPosition), "",
                        getReportTitle(holder.itemView.getContext(), holder), "", "", "");
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Saved on detach so the state survives holder recycling and is restored on the next
        // attach with the same key.
        if (holder instanceof BaseSectionHolder && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            int key = getItemKey((CallbackViewHolder) holder);
            if (key != -1) {
                Parcelable state = ((BaseSectionHolder) holder).saveLayoutState();
                scrollStates.put(key, state);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so hot-game and up-player updates can find the visible holder.
        this.recyclerView = recyclerView;
        // Inserted at index 0 so `onDetachedFromRecyclerView` can remove it by that index.
        recyclerView.addItemDecoration(
                new DiscoverItemDecoration(
                        recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.biligame_dip_12)),
                0);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removes the decoration at index 0, where it was inserted on attach.
        this.recyclerView = null;
        recyclerView.removeItemDecorationAt(0);
    }

    /**
     * Adds a top gap above page sections and the hot-game section only.
     */
    private class DiscoverItemDecoration extends RecyclerView.ItemDecoration {
        private int topOffset;

        private DiscoverItemDecoration(int topOffset) {
            this.topOffset = topOffset;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Checks the holder class instead of the view type, because all three page styles
            // share `DiscoverPageHolder`.
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);

            if (holder instanceof DiscoverPageHolder || holder instanceof UpPlayingSection) {
                outRect.top = topOffset;
            }
        }
    }

    /**
     * Sends one exposure per banner item, all with the same position; items without data are
     * reported with an empty id and name.
     */
    private void reportBanners(Context context, DiscoverBannerHolder holder, int position) {
        if (holder.items != null) {
            for (com.bilibili.biligame.widget.BannerItem2<BiligameBanner> item2 : holder.items) {
                BiligameBanner gameItem = item2.data;
                ReportHelper.getInstance(context).addExposure("discover", String.valueOf(position),
                        gameItem == null ? "" : String.valueOf(gameItem.gameBaseId),
                        gameItem == null ? "" : String.valueOf(gameItem.name),
                        "", "", "");
            }
        }
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /**
     * Falls back to an empty title; page holders use the page name, or a fixed title for unnamed
     * type-3 pages.
     */
    private String getReportTitle(Context context, RecyclerView.ViewHolder holder) {
        String title = "";
        if (holder instanceof DiscoverPageHolder) {
            BiligameDiscoverPage page = ((DiscoverPageHolder) holder).getPage();
            if (page == null) {
                return "";
            }
            if (!TextUtils.isEmpty(page.name)) {
                title = page.name;
            } else {
                if (page.type == 3) {
                    title = context.getString(R.string.biligame_small_game_title);
                }
            }
        } else if (holder instanceof HotCommentHolder) {
            title = context.getString(R.string.biligame_discover_text_hot_comment);
        } else if (holder instanceof TopicHolder) {
            title = ((TopicHolder) holder).getTitle();
        } else if (holder instanceof PlayerPanel) {
            title = context.getString(R.string.biligame_toolbar_title_up_player);
        } else if (holder instanceof UpPlayingSection) {
            title = context.getString(R.string.biligame_toolbar_title_up_playing_game);
        }
        return title;
    }
}
