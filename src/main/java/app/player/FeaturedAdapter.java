/*
 * Builds a RecyclerView feed of home-page sections. Each section's data is held in its own field.
 * onAttachLoadMore turns the server's rank order into one single-item group per non-empty section,
 * and createItemView and bindItem map each group's view type to a holder and give it the matching
 * list or content element. Group ids equal view types, so each setter finds its row with
 * getGroupById and either redraws that one row or rebuilds the layout when the section was absent.
 * Paged content elements fill type-4 rank slots first, and the rest follow after the ranked
 * sections. Horizontal scroll offsets are saved per view type on detach and restored on attach,
 * while download and purchase changes for hot games go to the visible holder or wait until it
 * attaches.
 */
package app.player;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.BiligameBook;
import com.bilibili.biligame.api.BiligameDiscoverGame;
import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.api.BiligameHomeContentElement;
import com.bilibili.biligame.api.BiligameHomeRank;
import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameHotStrategy;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.game.service.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FeaturedAdapter extends LoadMoreAdapter {
    /**
     * Saved layout states keyed by item view type, written on detach and read on attach; every
     * setter clears it, so rows drawn with new data start unscrolled.
     */
    private SparseArrayCompat<Parcelable> scrollStates;

    private LayoutInflater inflater;
    /**
     * One pool shared by every FeaturedTopicHolder, so their inner lists can reuse each other's
     * item views.
     */
    private RecyclerView.RecycledViewPool viewPool;

    private List<BiligameHomeRank> homeRanks;
    private List<BiligameHotGame> hotGames;
    private List<BiligameBook> books;
    private List<BiligameHotStrategy> hotStrategies;
    private List<BiligameHotGame> newGames;
    private List<BiligameDiscoverTopic> discoverTopics;
    private List<BiligameHotComment> hotComments;
    private List<BiligameDiscoverGame> discoverGames;
    /**
     * The type-7 rank seen during the last build that had discover games; bindItem takes its info
     * and subTitle for the small-game header.
     */
    private BiligameHomeRank smallGameRank;
    /**
     * Number of groups produced by the ranked pass; positions below it take content from
     * contentCache, positions at or above it index into contentElements.
     */
    private int prefixCount = 0;
    /**
     * How many content elements the last build placed into type-4 rank slots; the leftover
     * elements start at this index.
     */
    private int contentOffset = 0;

    /**
     * Content element per group index for elements placed in rank slots; cleared and refilled on
     * every onAttachLoadMore.
     */
    private SparseArrayCompat<BiligameHomeContentElement> contentCache;
    private List<BiligameHomeContentElement> contentElements;
    /**
     * Pages of content passed to ListUtils.reassembleList; cleared when updateContent receives a
     * first page.
     */
    private SparseArrayCompat<List<BiligameHomeContentElement>> contentPages;
    private RecyclerView recyclerView;
    /**
     * Becomes true once the ContentHolder at adapter position 0 is attached and is not reset in
     * this class, so no exposure is reported before that happens.
     */
    private boolean newGameReportEnabled;
    /**
     * Indexes into hotGames whose buttons changed while the hot-games holder was off screen; being
     * a Set, repeated updates for one game are applied once.
     */
    private Set<Integer> pendingBindPositions;
    private List<Integer> pendingIndexes;

    FeaturedAdapter(LayoutInflater inflater) {
        super();
        this.scrollStates = new SparseArrayCompat<>();
        this.inflater = inflater;
        this.contentPages = new SparseArrayCompat<>();
        this.contentCache = new SparseArrayCompat<>();
        this.contentElements = new ArrayList<>();
        this.pendingBindPositions = new HashSet<>();
        this.pendingIndexes = new LinkedList<>();
        viewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Null is ignored. An equal list still clears saved scroll states and redraws every row, while
     * a different list is stored and refresh() rebuilds the groups, because rank order decides the
     * whole layout.
     */
    void setHomeRanks(List<BiligameHomeRank> homeRanks) {
        if (homeRanks != null) {
            scrollStates.clear();
            if (!homeRanks.equals(this.homeRanks)) {
                this.homeRanks = homeRanks;
                refresh();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    void setHotGames(android.content.Context context, List<BiligameHotGame> hotGames) {
        // The equality check compares against the previous, already filtered list, before the new
        // list is filtered.
        if (hotGames != null && !hotGames.equals(this.hotGames)) {
            this.hotGames = hotGames;

            // Keeps only games that GameStatusUtils reports as listable and not hidden; the
            // removal changes the list object passed in, since the field holds that same
            // reference.
            List<BiligameHotGame> removedGames = new ArrayList<>();
            for (BiligameHotGame hotGame : this.hotGames) {
                if (GameStatusUtils.isListable(hotGame)
                        && !GameStatusUtils.isHidden(hotGame)) {
                    continue;
                }
                removedGames.add(hotGame);
            }
            this.hotGames.removeAll(removedGames);
            scrollStates.clear();
            // Download links for the remaining games are prefetched before the row is redrawn.
            GameDownloadManager.getInstance(context).prefetchMultiGameLinks(this.hotGames);
            // Group id 0 is the hot-games section. If it is laid out, only its row is redrawn;
            // otherwise the groups are rebuilt so the section can appear, which needs more than
            // two games.
            GroupedAdapter.GroupInfo info = getGroupById(0);
            // Queued button updates hold indexes into the old list, so they are dropped.
            pendingBindPositions.clear();
            if (info != null) {
                int position = info.startPosition;
                notifyItemChanged(position);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern as the other setters: null or equal input does nothing, group id 1 is redrawn
     * in place, or the layout is rebuilt so the section can appear now that it has data.
     */
    void setHotStrategies(List<BiligameHotStrategy> hotStrategies) {
        if (hotStrategies != null && !hotStrategies.equals(this.hotStrategies)) {
            scrollStates.clear();
            this.hotStrategies = hotStrategies;
            GroupedAdapter.GroupInfo info = getGroupById(1);
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    void setBooks(List<BiligameBook> books) {
        if (books != null && !books.equals(this.books)) {
            scrollStates.clear();
            this.books = books;
            GroupedAdapter.GroupInfo info = getGroupById(2);
            pendingIndexes.clear();
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    void setNewGames(List<BiligameHotGame> newGames) {
        if (newGames != null && !newGames.equals(this.newGames)) {
            scrollStates.clear();
            this.newGames = newGames;
            GroupedAdapter.GroupInfo info = getGroupById(3);
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    void setDiscoverGames(List<BiligameDiscoverGame> discoverGames) {
        if (discoverGames != null && !discoverGames.equals(this.discoverGames)) {
            scrollStates.clear();
            this.discoverGames = discoverGames;
            // Discover games sit in group id 8 although their rank type is 7, matching the mapping
            // in onAttachLoadMore.
            GroupedAdapter.GroupInfo info = getGroupById(8);
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    void setHotComments(List<BiligameHotComment> hotComments) {
        if (hotComments != null && !hotComments.equals(this.hotComments)) {
            scrollStates.clear();
            this.hotComments = hotComments;
            GroupedAdapter.GroupInfo info = getGroupById(5);
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    void setDiscoverTopics(List<BiligameDiscoverTopic> discoverTopics) {
        if (discoverTopics != null && !discoverTopics.equals(this.discoverTopics)) {
            scrollStates.clear();
            this.discoverTopics = discoverTopics;
            GroupedAdapter.GroupInfo info = getGroupById(6);
            if (info != null) {
                notifyItemChanged(info.startPosition);
            } else {
                rebuild(false);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Prefetches download links for every element of type 0 and then hands the page to
     * ListUtils.reassembleList. A null result leaves the shown content as it is; otherwise the
     * returned collection replaces contentElements and refresh() rebuilds the groups.
     */
    void updateContent(android.content.Context context, int page, List<BiligameHomeContentElement> elements, boolean isFirst) {
        if (elements != null) {
            List games = new ArrayList<>();
            for (BiligameHomeContentElement element : elements) {
                if (element.type == 0) {
                    games.add(element.getGameInfo());
                }
            }
            GameDownloadManager.getInstance(context).prefetchMultiGameLinks(games);
            if (isFirst) {
                // A first page starts a new set, so pages kept from earlier loads are discarded
                // before merging.
                contentPages.clear();
            }
            Collection<BiligameHomeContentElement> pages = ListUtils.reassembleList(page, elements, contentPages);
            if (pages != null) {
                contentElements.clear();
                contentElements.addAll(pages);
                refresh();
            }
        }
    }

    /**
     * Group ids equal view types, so type 0 finds the hot-games row; -1 means the section is not
     * in the current layout.
     */
    int getSectionPosition(int type) {
        GroupedAdapter.GroupInfo info = getGroupById(type);
        return info != null ? info.startPosition : -1;
    }

    /**
     * Finds the first hot game whose androidPkgName equals downloadInfo.pkgName, ignoring case;
     * nothing happens when none matches, when the section is not laid out, or when the adapter is
     * detached.
     */
    void refreshDownloadState(DownloadInfo downloadInfo) {
        if (recyclerView != null && downloadInfo != null && !ListUtils.isListEmpty(hotGames)) {
            int groupPosition = getSectionPosition(0);
            if (groupPosition >= 0) {
                int index = -1;
                int gameNum = hotGames != null ? hotGames.size() : 0;
                for (int i = 0; i < gameNum; i++) {
                    BiligameHotGame hotGame = hotGames.get(i);
                    if (hotGame != null && downloadInfo.pkgName.equalsIgnoreCase(hotGame.androidPkgName)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    // When the row is off screen there is no holder here, so the index falls
                    // through to the queue below.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(groupPosition);
                    if (viewHolder instanceof RecommendGameHolder) {
                        ((RecommendGameHolder) viewHolder).updateButtons(index);
                    } else {
                        // applied once the holder is attached again
                        pendingBindPositions.add(index);
                    }
                }
            }
        }
    }

    /**
     * Changes the matching hot game in place (purchased flag and both download links), so a later
     * bind shows the change even if the holder is not visible now; ids of 0 or below are ignored.
     */
    void markPurchased(int gameBaseId, String downloadUrl, String downloadUrl2) {
        if (recyclerView != null && gameBaseId > 0 && !ListUtils.isListEmpty(hotGames)) {
            int groupPosition = getSectionPosition(0);
            if (groupPosition >= 0) {
                int index = -1;
                int gameNum = hotGames != null ? hotGames.size() : 0;
                for (int i = 0; i < gameNum; i++) {
                    BiligameHotGame hotGame = hotGames.get(i);
                    if (hotGame != null && hotGame.gameBaseId == gameBaseId) {
                        hotGame.purchased = true;
                        hotGame.downloadLink = downloadUrl;
                        hotGame.downloadLink2 = downloadUrl2;
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(groupPosition);
                    if (viewHolder instanceof RecommendGameHolder) {
                        ((RecommendGameHolder) viewHolder).updateButtons(index);
                    } else {
                        // Replayed and cleared in onViewAttachedToWindow.
                        pendingBindPositions.add(index);
                    }
                }
            }
        }
    }

    /**
     * Asks the on-screen hot-games holder to show its next page of games; when the row is not
     * visible, nothing is queued.
     */
    void refreshHotGames() {
        if (recyclerView != null && !ListUtils.isListEmpty(hotGames)) {
            int groupPosition = getSectionPosition(0);
            if (groupPosition >= 0) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(groupPosition);
                if (viewHolder instanceof RecommendGameHolder) {
                    RecommendGameHolder recommendGameHolder = (RecommendGameHolder) viewHolder;
                    recommendGameHolder.nextPage(hotGames);
                }
            }
        }
    }

    /**
     * Runs on each rebuild and adds, for every rank in server order, one single-item group whose
     * view type doubles as its group id, skipping sections with no data. Without homeRanks no
     * group is added, even when content elements exist.
     */
    @Override
    protected void onAttachLoadMore(GroupedAdapter.GroupBuilder builder) {
        if (!ListUtils.isListEmpty(homeRanks)) {
            // Reset so the cached positions below match this build only.
            contentCache.clear();
            contentOffset = 0;
            int contentSize = contentElements != null ? contentElements.size() : 0;
            boolean isHeadContent = true;
            for (BiligameHomeRank rank : this.homeRanks) {
                if (rank.type == 8) {
                    // Hot games need at least three entries to show.
                    if (!ListUtils.isListEmpty(hotGames) && hotGames.size() > 2) {
                        builder.addGroup(1, 0);
                    }
                } else if (rank.type == 2) {
                    if (!ListUtils.isListEmpty(books)) {
                        builder.addGroup(1, 2);
                    }
                } else if (rank.type == 1) {
                    if (!ListUtils.isListEmpty(hotStrategies)) {
                        builder.addGroup(1, 1);
                    }
                } else if (rank.type == 3) {
                    if (!ListUtils.isListEmpty(newGames)) {
                        builder.addGroup(1, 3);
                    }
                } else if (rank.type == 6) {
                    if (!ListUtils.isListEmpty(discoverTopics)) {
                        builder.addGroup(1, 6);
                    }
                } else if (rank.type == 7) {
                    if (!ListUtils.isListEmpty(discoverGames)) {
                        smallGameRank = rank;
                        builder.addGroup(1, 8);
                    }
                } else if (rank.type == 4) {
                    if (contentSize > 0) {
                        // The group index taken before addGroup is the key that getContentElement
                        // later looks up by position.
                        int groupIndex = builder.getGroupCount();
                        // Each type-4 rank takes the next content element; ranks beyond the number
                        // of elements add nothing.
                        if (contentOffset < contentSize) {
                            BiligameHomeContentElement element = contentElements.get(contentOffset);
                            contentCache.put(groupIndex, element);
                            builder.addGroup(1, getContentViewType(element, isHeadContent));
                            contentOffset++;
                            // Only the first content element placed gets the head view type 1000.
                            isHeadContent = false;
                        }
                    }
                } else if (rank.type == 5) {
                    if (!ListUtils.isListEmpty(hotComments)) {
                        builder.addGroup(1, 5);
                    }
                }
            }
            // Example: ranks [8, 4, 2, 4] with three hot games, some books and five content
            // elements give groups 0 to 3, prefixCount 4 and contentOffset 2; the loop below then
            // appends elements 2 to 4 as groups 4 to 6.
            prefixCount = builder.getGroupCount();
            if (!ListUtils.isListEmpty(contentElements)) {
                for (int i = contentOffset; i < contentSize; i++) {
                    BiligameHomeContentElement element = contentElements.get(i);
                    builder.addGroup(1, getContentViewType(element, isHeadContent));
                    isHeadContent = false;
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the update methods can find visible holders; set to null on detach, after which
        // those methods do nothing.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // An adapter position of -1 means the holder is not bound to a current item.
        if (holder instanceof BaseSectionHolder && holder.getAdapterPosition() != -1) {
            int type = holder.getItemViewType();
            if (type != -1) {
                // A saved state is restored by the key from holder.getItemViewType(). Without one, the row
                // scrolls back to the start so a reused holder does not keep another section's
                // offset.
                Parcelable layoutState = scrollStates.get(type);
                if (layoutState != null) {
                    ((BaseSectionHolder) holder).restoreLayoutState(layoutState);
                } else {
                    ((BaseSectionHolder) holder).scrollToStart();
                }
            }
        }
        // Button updates queued while the hot-games row was off screen are replayed on this
        // holder, then forgotten.
        if (holder instanceof RecommendGameHolder) {
            for (int position : pendingBindPositions) {
                ((RecommendGameHolder) holder).updateButtons(position);
            }
            pendingBindPositions.clear();
        }

        if (recyclerView != null) {
            Context context = recyclerView.getContext();
            // Holds the adapter position, not a view type; its string form is sent with the
            // exposure.
            int viewType = holder.getAdapterPosition();
            if (viewType == 0 && holder instanceof ContentHolder) {
                newGameReportEnabled = true;
            }
            if (newGameReportEnabled) {
                // Sends the position, the game id and the title read from the holder, with the
                // remaining fields empty.
                ReportHelper.getInstance(context).addExposure("new_game", String.valueOf(viewType), getReportGameId(holder), getReportTitle(context, holder), "", "", "");
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Saved under the view type, so all rows of one type share one saved state; holders
        // without a position or with type -1 are skipped.
        if (holder instanceof BaseSectionHolder) {
            int index = holder.getAdapterPosition();
            if (index == -1) {
                return;
            }
            int type = holder.getItemViewType();
            if (type == -1) {
                return;
            }
            Parcelable layoutState = ((BaseSectionHolder) holder).saveLayoutState();
            scrollStates.put(type, layoutState);
        }
    }

    /**
     * Type 0 gives 1000 for the first placed element and 4 afterwards, type 7 gives 7, and null or
     * any other type gives -1, which createItemView turns into an empty holder.
     */
    private int getContentViewType(BiligameHomeContentElement element, boolean isHeadContent) {
        int viewType = -1;
        if (element != null) {
            switch (element.type) {
                case 0:
                    viewType = isHeadContent ? 1000 : 4;
                    break;
                case 7:
                    viewType = 7;
                    break;
            }
        }
        return viewType;
    }

    /**
     * Positions below prefixCount come from contentCache; later ones map into contentElements,
     * e.g. prefixCount 4 and contentOffset 2 turn position 5 into index 3. An out-of-range index
     * yields null instead of an exception.
     */
    private BiligameHomeContentElement getContentElement(int position) {
        BiligameHomeContentElement element = null;
        if (position < prefixCount) {
            element = contentCache.get(position);
        } else {
            try {
                element = contentElements.get(position - prefixCount + contentOffset);
            } catch (Throwable ignored) {

            }
        }
        return element;
    }

    /**
     * Any view type not listed, including -1 from getContentViewType, gets an EmptyHolder2.
     */
    @Override
    public CallbackViewHolder createItemView(ViewGroup parent, int viewType) {
        return viewType == 1000 ? ContentHolder.create(inflater, parent, this)
                : viewType == 0 ? new RecommendGameHolder(inflater, parent, this)
                : viewType == 1 ? new HotStrategyHolder(inflater, parent, this)
                : viewType == 2 ? new BookHolder(inflater, parent, this)
                : viewType == 3 ? new NewGameHolder(inflater, parent, this)
                : viewType == 5 ? new HotCommentHolder(inflater, parent, this)
                : viewType == 6 ? new TopicHolder(inflater, parent, this)
                : viewType == 4 ? FeaturedGameHolder.create(inflater, parent, this)
                : viewType == 7 ? new FeaturedTopicHolder(inflater, parent, this, viewPool)
                : viewType == 8 ? new SmallGameHolder(inflater, parent, this, true)
                : EmptyHolder2.create(parent, this);
    }

    /**
     * Section holders get the whole list for their section; content holders get the element for
     * their position, which can be null.
     */
    @Override
    public void bindItem(CallbackViewHolder holder, int position) {
        if (holder instanceof ContentHolder) {
            ((ContentHolder) holder).bind(getContentElement(position));
        } else if (holder instanceof RecommendGameHolder) {
            ((RecommendGameHolder) holder).bindGames(hotGames);
        } else if (holder instanceof HotStrategyHolder) {
            ((HotStrategyHolder) holder).bindStrategies(hotStrategies);
        } else if (holder instanceof BookHolder) {
            ((BookHolder) holder).setBooks(books);
        } else if (holder instanceof NewGameHolder) {
            ((NewGameHolder) holder).bindGames(newGames);
        } else if (holder instanceof HotCommentHolder) {
            ((HotCommentHolder) holder).bindComments(hotComments);
        } else if (holder instanceof TopicHolder) {
            ((TopicHolder) holder).setTopics(discoverTopics);
        } else if (holder instanceof FeaturedGameHolder) {
            ((FeaturedGameHolder) holder).bindContent(getContentElement(position));
        } else if (holder instanceof FeaturedTopicHolder) {
            ((FeaturedTopicHolder) holder).bindContent(getContentElement(position));
        } else if (holder instanceof SmallGameHolder) {
            SmallGameHolder viewHolder = (SmallGameHolder) holder;
            viewHolder.setGames(discoverGames);
            // smallGameRank is set only while the discover-games group is being built.
            if (smallGameRank != null) {
                viewHolder.setTitleAndSubTitle(smallGameRank.info, smallGameRank.subTitle);
            }
        }
    }

    /**
     * Title sent with an exposure: the text already shown in the holder's title view for content
     * rows, a fixed string resource for section rows, and an empty string for anything else or
     * when that view is null.
     */
    private String getReportTitle(Context context, RecyclerView.ViewHolder viewHolder) {
        String rankTitle;
        if (viewHolder instanceof ContentHolder && ((ContentHolder) viewHolder).name != null) {
            rankTitle = ((ContentHolder) viewHolder).name.getText().toString();
        } else if (viewHolder instanceof RecommendGameHolder) {
            rankTitle = context.getString(R.string.biligame_featured_recommmennd_game_text);
        } else if (viewHolder instanceof HotStrategyHolder) {
            rankTitle = context.getString(R.string.biligame_featured_hot_stragtegy_text);
        } else if (viewHolder instanceof FeaturedGameHolder && ((FeaturedGameHolder) viewHolder).gameName != null) {
            rankTitle = ((FeaturedGameHolder) viewHolder).gameName.getText().toString();
        } else if (viewHolder instanceof BookHolder) {
            rankTitle = context.getString(R.string.biligame_start_test);
        } else if (viewHolder instanceof NewGameHolder) {
            rankTitle = context.getString(R.string.biligame_toolbar_title_new_game_recommend);
        } else if (viewHolder instanceof HotCommentHolder) {
            rankTitle = context.getString(R.string.biligame_discover_text_hot_comment);
        } else if (viewHolder instanceof TopicHolder) {
            rankTitle = context.getString(R.string.biligame_discover_text_pickout_topic);
        } else if (viewHolder instanceof SmallGameHolder) {
            rankTitle = context.getString(R.string.biligame_small_game_title);
        } else if (viewHolder instanceof FeaturedTopicHolder && ((FeaturedTopicHolder) viewHolder).titleView != null) {
            rankTitle = ((FeaturedTopicHolder) viewHolder).titleView.getText().toString();
        } else {
            rankTitle = "";
        }
        return rankTitle;
    }

    /**
     * Content rows carry their BiligameHomeContentElement as the item view's tag; its gameBaseId
     * becomes the id, and either a gameBaseId of 0 or a missing tag gives an empty string.
     */
    private String getReportGameId(RecyclerView.ViewHolder viewHolder) {
        String modelId;
        if ((viewHolder instanceof ContentHolder
                || viewHolder instanceof FeaturedGameHolder
                || viewHolder instanceof FeaturedTopicHolder)
                && viewHolder.itemView.getTag() != null) {
            int gameId = ((BiligameHomeContentElement) viewHolder.itemView.getTag()).gameBaseId;
            modelId = gameId == 0 ? "" : String.valueOf(gameId);
        } else {
            modelId = "";
        }
        return modelId;
    }
}
