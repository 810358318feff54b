/*
 * Drives the RecyclerView of a season detail page. It turns the current season, page state, prevue
 * sections and related recommendations into an ordered list of sections, each identified by a
 * numeric view type. Callers supply data through bindSeason, setPageState, refreshEpisodes,
 * bindPrevueList and setRelatedRecommend; these rebuild the section list, which SectionAdapter
 * fills by calling onSectionsChanged, and then send RecyclerView change notifications.
 * createHolder hands back long-lived holders kept in fields for the info, follow, season list,
 * episode list and prevue types, and makes fresh holders for the rest, which bindViewHolder fills
 * from the shared fields. Lifecycle, download and playback callbacks go to the kept holders, while
 * ad and click events are reported with the current season and episode ids.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BangumiRouter;
import app.player.BusinessRecommendHolder;
import app.player.CommentHeaderHolder;
import app.player.CommercialListener;
import app.player.DetailActionHolder;
import app.player.DeviceCompat;
import app.player.EventReporter2;
import app.player.ErrorReporter2;
import app.player.EpisodeListHolder;
import app.player.FollowHolder;
import app.player.FollowUpReporter;
import app.player.FollowerUpHolder;
import app.player.LongSparseArray2;
import common.MusicMenuHeaderHolder;
import common.MusicMenuHolder;
import common.OperationBannerHolder;
import app.player.OperationCardViewHolder;
import app.player.PageKeys;
import app.player.ParamsBuilder;
import app.player.ParseUtils;
import app.player.PaymentViewHolder;
import app.player.PrevueViewHolder;
import app.player.RecommendSeasonHolder;
import common.RelatedRecommendHolder;
import app.player.ResourceIds2;
import app.player.SectionAdapter;
import app.player.SectionList;
import app.player.Section;
import app.player.SeasonInfoHolder;
import common.SeasonIntroHolder;
import app.player.SeasonListHolder;
import app.player.UpperInfoHolder;
import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.adcommon.commercial.AdBundle;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPrevueSection;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends SectionAdapter implements CommercialListener, FollowerUpHolder.RemoveSelfCallback {
    /**
     * Set by setRelatedRecommend only when the helper does not judge the data empty; otherwise
     * null, and every section and bind check below goes through the helper with that null.
     */
    @Nullable
    private BangumiRelatedRecommend relatedRecommend = null;

    /**
     * Current season, null until bindSeason receives one; most section and bind decisions read it.
     */
    private BangumiUniformSeason season;
    /**
     * Placeholder state from setPageState; when non-null it makes the info block appear even
     * outside full mode.
     */
    private EpisodeInfo pageState;
    /**
     * Taken from the raw object passed to setRelatedRecommend, even when that recommendation was
     * judged empty, and shared by the payment, banner and related holders.
     */
    private BangumiOperationActivities operationActivities;
    /**
     * Prevue sections now shown, at most five; entry i is bound into episodeHolders.get(i) and
     * gets view type 116 + i.
     */
    private List<BangumiUniformPrevueSection> prevueSections;
    /**
     * Kept so that prevue holders created later in bindSeason, and the episode list bound there,
     * receive the same download map.
     */
    private LongSparseArray2<VideoDownloadEntry<?>> downloadEntries;
    /**
     * Forwards each SectionList change event one to one onto the matching RecyclerView
     * notification of this adapter.
     */
    private SectionList.Listener changeListener = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int i, int i2) {
            notifyItemRangeInserted(i, i2);
        }

        @Override
        public void onItemRangeRemoved(int i, int i2) {
            notifyItemRangeRemoved(i, i2);
        }

        @Override
        public void onItemRangeChanged(int i, int i2) {
            notifyItemRangeChanged(i, i2);
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    /**
     * The business recommendation holder last created for view type 111; setExpanded works through
     * it and does nothing while it is null.
     */
    public BusinessRecommendHolder recommendHolder;
    /**
     * These four holders are created once in the constructor and returned by createHolder for view
     * types 107, 105, 103 and 104, so their state survives section rebuilds and the lifecycle
     * methods can reach them directly.
     */
    public SeasonInfoHolder infoHolder;
    public FollowHolder seasonCardHolder;
    public EpisodeListHolder playerHolder;
    public SeasonListHolder seasonsHolder;
    /**
     * Filled with five holders by the first bindSeason call that has a season; view types 116 to
     * 120 map to them by index.
     */
    public List<PrevueViewHolder> episodeHolders = new ArrayList<>();
    private BangumiDetailViewModel viewModel;

    /**
     * True while the follower row (106) should be listed; set by reportFirstShow and cleared by
     * removeSelf.
     */
    private boolean reported = false;
    /**
     * Set by reportFirstShow and not cleared anywhere in this class, so that method does its work
     * at most once per adapter, even after removeSelf.
     */
    private boolean inProgress = false;
    /**
     * Holds 10, 11 or 12 from the setMode methods; only 12 (full) changes the sections, and the
     * initial 0 behaves like the other non-full modes.
     */
    private int mode;

    public DetailAdapter(Context context, BangumiDetailViewModel viewModel) {
        super();
        this.viewModel = viewModel;
        infoHolder = new SeasonInfoHolder(context);
        seasonCardHolder = new FollowHolder(context);
        seasonsHolder = new SeasonListHolder(context, this.viewModel);
        // The episode list holder takes its context from the info holder's view, so infoHolder
        // must be created first.
        playerHolder = new EpisodeListHolder(infoHolder.itemView.getContext());
    }

    /**
     * Keeps the episode list scrolled to its current entry and marks the episode with this id in
     * every prevue holder.
     */
    public void onEpisodeIdChanged(long cid) {
        if (playerHolder != null) {
            playerHolder.scrollToCurrent();
        }
        for (PrevueViewHolder holder : episodeHolders) {
            if (holder != null) {
                holder.selectEpisode(cid);
            }
        }
    }

    /**
     * Looks in the episode list first, then in the prevue holders in order, and returns the first
     * visible item view found, or null when none is visible.
     */
    public View getFirstView() {
        View result = playerHolder.findVisibleEpisodeView();
        if (result == null) {
            for (int i = 0; i < episodeHolders.size(); ++i) {
                result = episodeHolders.get(i).findVisibleItemView();
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Saves scroll state: the episode list scrolls back to its current entry and each prevue
     * holder records its position.
     */
    public void onPause() {
        if (playerHolder != null) {
            playerHolder.scrollToCurrent();
        }
        for (PrevueViewHolder holder : episodeHolders) {
            if (holder != null) {
                holder.updateScrollPosition();
            }
        }
    }

    public void onResume() {
        if (playerHolder != null) {
            playerHolder.clearAdapter();
        }
        for (PrevueViewHolder holder : episodeHolders) {
            if (holder != null) {
                holder.reset();
            }
        }
    }

    public void onDestroy() {
        if (playerHolder != null) {
            playerHolder.clearEpisodes();
        }
        // Unlike playerHolder this is not null-checked; the constructor assigns it.
        seasonsHolder.release();
        for (PrevueViewHolder holder : episodeHolders) {
            if (holder != null) {
                holder.clearItems();
            }
        }
    }

    /**
     * Replaces the whole list: the old rows are reported removed using the count from the sections
     * built before this call, the sections are rebuilt for the new season, and the new count is
     * reported inserted. With a null season no holder is touched, and only the rebuild and
     * notifications run.
     */
    public void bindSeason(@Nullable BangumiUniformSeason season, @Nullable BangumiUniformEpisode episode) {
        this.season = season;

        notifyItemRangeRemoved(0, getItemCount());
        if (this.season != null) {
            // The prevue holders are made only once, so later seasons reuse the same five
            // instances.
            if (episodeHolders.size() == 0) {
                int prevueCount = 5;
                for (int i = 0; i < prevueCount; i++) {
                    PrevueViewHolder holder = new PrevueViewHolder(infoHolder.itemView.getContext());
                    episodeHolders.add(holder);
                    holder.setDownloadEntries(downloadEntries);
                }
            }
            BangumiDetailAdapter depAdapter;
            // The helper decides whether episodes show with covers, which picks the cover adapter
            // or the plain list adapter for the episode list.
            if (BangumiSeasonHelper.isCoverShown(this.season)) {
                depAdapter = new EpisodeCoverAdapter();
            } else {
                depAdapter = new EpisodeListAdapter2();
            }
            seasonsHolder.bind(this.season);
            playerHolder.setDownloadEntries(downloadEntries);
            playerHolder.bindAdapter(depAdapter);
            playerHolder.bind(this.season, episode);
            // false here because the rebuild and insert notification just below already cover the
            // whole list.
            refreshEpisodes(episode, false);
        }
        rebuildSections();
        notifyItemRangeInserted(0, getItemCount());
        if (episode != null) {
            // Only when an episode is given does the action view model receive its epid.
            viewModel.getActionSubViewModel().setSeasonId(episode.epid);
        }
    }

    /**
     * Does nothing until bindSeason has created the prevue holders. Sections the helper cannot
     * find are skipped, and the found ones go to holders 0, 1, ... in order, matching the view
     * types 116 + i that onSectionsChanged gives them.
     */
    public void refreshEpisodes(@Nullable BangumiUniformEpisode episode, boolean changeList) {
        if (episodeHolders == null || episodeHolders.size() == 0) {
            return;
        }

        int count = BangumiSeasonHelper.getPrevueSectionCount(season);
        // Capped at five because only five prevue holders exist; a season with seven prevue
        // sections uses indexes 0 to 4. For example, with count 3 and index 1 missing, sections 0
        // and 2 land in holders 0 and 1.
        count = Math.min(count, 5);

        prevueSections = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BangumiUniformPrevueSection section = BangumiSeasonHelper.findPrevueSectionByIndex(i, this.season);
            if (section == null) {
                continue;
            }
            prevueSections.add(section);
            episodeHolders.get(prevueSections.size() - 1).bind(section, episode);
        }

        // With false the prevue holders are rebound but the section list is left as it was.
        if (changeList) {
            rebuildSections();
            refreshPrevueHeader();
        }
    }

    public void reportFirstShow() {
        // A second call returns at once, because inProgress stays true.
        if (reported || inProgress) {
            return;
        }
        inProgress = true;
        reported = true;

        // The follow-up show event is sent only when the season has uploader info, with the season
        // type and uploader mid as strings.
        if (season != null && season.upInfo != null) {
            FollowUpReporter.INSTANCE.reportFollowUpShow(String.valueOf(season.seasonType), season.seasonId, String.valueOf(season.upInfo.uperMid));
        }

        // With reported now true the rebuild adds section 106; one row is reported inserted at its
        // start, and every row after it is marked changed because its position shifted.
        rebuildSections();
        Section section = getSection(106);
        notifyItemInserted(section.startPosition);
        notifyItemRangeChanged(section.startPosition, getItemCount() - section.startPosition);
    }

    public void bindPrevueList(List<Long> ids, @Nullable BangumiUniformEpisode episode) {
        // Skips the call when the episode's epid differs from the view model's section id; a null
        // episode always binds.
        boolean needBind = episode == null || episode.epid == viewModel.getSectionId();
        if (!needBind) {
            return;
        }
        prevueSections = new ArrayList<>(5);
        // Ids are taken in the given order; unknown ids, or ids whose found section carries
        // another id, are skipped, and collection stops once five sections are held.
        if (ids != null && ids.size() > 0 && season != null && season.prevueSection != null) {
            for (long id : ids) {
                BangumiUniformPrevueSection section = BangumiSeasonHelper.findPrevueSectionById(id, season);
                if (section == null || id != section.sectionId) {
                    continue;
                }
                if (prevueSections.size() < 5) {
                    prevueSections.add(section);
                } else {
                    break;
                }
            }
        }
        // Each chosen section goes to the holder with the same index, so the holders must already
        // exist from bindSeason.
        for (int i = 0; i < prevueSections.size(); i++) {
            BangumiUniformPrevueSection section = prevueSections.get(i);
            episodeHolders.get(i).bind(section, episode);
        }

        rebuildSections();
        refreshPrevueHeader();
    }

    public void setRelatedRecommend(BangumiRelatedRecommend relatedRecommend) {
        // Both values are cleared first, so any earlier recommendation and activities are dropped
        // from the stored state even when the new argument is null.
        this.relatedRecommend = null;
        this.operationActivities = null;
        if (!BangumiSeasonHelper.isRecommendEmpty(relatedRecommend)) {
            this.relatedRecommend = relatedRecommend;
        }
        if (relatedRecommend != null) {
            operationActivities = relatedRecommend.getActivity();
        }
        // The list is reloaded only when at least one value is now set; otherwise the rows on
        // screen stay until the next rebuild.
        if (this.relatedRecommend != null || this.operationActivities != null) {
            reload();
        }
    }


    /**
     * Shows placeholder content in the info and episode list holders; the sections are not rebuilt
     * here, so a new page state changes the rows only at the next rebuild.
     */
    public void setPageState(EpisodeInfo pageState) {
        this.pageState = pageState;
        infoHolder.bindPending(this.pageState);
        if (playerHolder != null) {
            playerHolder.bindPlaceholder(this.pageState);
        }
    }

    /**
     * None of the mode setters rebuild the sections; a new mode takes effect at the next rebuild
     * or reload.
     */
    public void setModeNormal() {
        mode = 10;
    }

    public void setModeFull() {
        mode = 12;
    }

    public void setModeCompact() {
        mode = 11;
    }

    /**
     * Runs during a rebuild; the order of the add calls below is the order of the rows on screen,
     * and each section here is one row except the recommended seasons (114), which get one row per
     * season.
     */
    @Override
    public void onSectionsChanged() {
        boolean fullMode = mode == 12;
        // The follow card 105, the optional follower row 106 and the info row 107 appear together,
        // in that order.
        boolean hasInfoBlock = fullMode || pageState != null;

        if (hasInfoBlock) {
            addSimpleSection(1, 105);
            if (reported) {
                addSimpleSection(1, 106);
            }

            addSimpleSection(1, 107);
        }
        // The payment tip row needs full mode, a season that is not area limited, and a pay tip on
        // that season.
        if (fullMode && season != null
                && !BangumiSeasonHelper.isAreaLimited(season)
                && BangumiSeasonHelper.hasPayTip(season)) {
            addSimpleSection(1, 108);
        }
        // The action row 102 is listed only while DeviceCompat reports the player as disabled.
        if (hasInfoBlock && !DeviceCompat.INSTANCE.isPlayerEnabled()) {
            addSimpleSection(1, 102);
        }
        // The episode list shows in full mode when the season has episodes and is not in the
        // helper's mode one, or in any mode when the page state is not hidden and the holder
        // exists.
        final boolean hasPlayerBlock = (fullMode && !BangumiSeasonHelper.hasNoEpisodes(season) && !BangumiSeasonHelper.isSeasonModeOne(season))
                || (!EpisodeInfo.isHidden(pageState) && playerHolder != null);

        if (hasPlayerBlock) {
            addSimpleSection(1, 104);
        }
        // The season list row appears when either the season or the page state counts more than
        // one season.
        if ((BangumiSeasonHelper.getSeasonCount(season) > 1) ||
                EpisodeInfo.getCount(pageState) > 1) {
            addSimpleSection(1, 103);
        }
        // Needs at least two prevue sections so that the i == 1 branch below can run.
        boolean hasPrevueActivities = fullMode && prevueSections != null && prevueSections.size() > 1
                && BangumiSeasonHelper.hasActivityLink(operationActivities);

        if (prevueSections != null) {
            for (int i = 0; i < prevueSections.size(); i++) {
                // with several prevue sections the activity block sits after the first one
                if (i == 1 && hasPrevueActivities) {
                    addSimpleSection(1, 110);
                }
                // For example, in full mode with three prevue sections and an activity link, the
                // rows come out as 116, 110, 117, 118.
                addSimpleSection(1, 116 + i);
            }
        }
        // The uploader row needs full mode, uploader info on the season, and a disabled player.
        final boolean shouldShowUpInfo = fullMode && BangumiSeasonHelper.hasUpInfo(season) && !DeviceCompat.INSTANCE.isPlayerEnabled();
        if (shouldShowUpInfo) {
            addSimpleSection(1, 115);
        }
        // Either flag yields the same banner section 109, and it is added at most once.
        if (fullMode && BangumiSeasonHelper.isAllowBp(season)) {
            addSimpleSection(1, 109);
        } else if (fullMode && BangumiSeasonHelper.isSponsorRankOnly(season)) {
            addSimpleSection(1, 109);
        }
        // The activity row comes after the banner only when it was not already placed among the
        // prevue sections, so 110 appears at most once.
        if (fullMode && !hasPrevueActivities && BangumiSeasonHelper.hasActivityLink(operationActivities)) {
            addSimpleSection(1, 110);
        }
        final boolean showRecommend = fullMode && BangumiSeasonHelper.hasTypedRelates(relatedRecommend);
        if (showRecommend) {
            sectionManager.addSimpleSection(1, 111);
        }
        // The value card section has a single row however many cards exist; bindViewHolder shows
        // only the first card.
        final int cardCount = fullMode && BangumiSeasonHelper.hasValueCards(relatedRecommend) ? relatedRecommend.getValueCard().size() : 0;
        if (cardCount > 0) {
            sectionManager.addSectionWithHeader(1, 113, 112);
        }

        final int recommendCount = fullMode && BangumiSeasonHelper.hasSeasonRecommends(relatedRecommend) ? relatedRecommend.getSeason().size() : 0;
        // The header 112 goes with whichever block comes first: 2 cards and 4 seasons give the
        // header with the card, then four season rows without one; 0 cards and 4 seasons give the
        // header with the four season rows.
        if (cardCount > 0) {
            if (recommendCount > 0) {
                sectionManager.addSimpleSection(recommendCount, 114);
            }
        } else {
            if (recommendCount > 0) {
                sectionManager.addSectionWithHeader(recommendCount, 114, 112);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 102) {
            viewHolder = new DetailActionHolder(parent, viewModel.getActionSubViewModel());
        } else if (viewType == 103) {
            viewHolder = seasonsHolder;
        } else if (viewType == 104) {
            viewHolder = playerHolder;
        } else if (viewType >= 116 && viewType <= 120) {
            final int index = viewType - 116;
            if (index < episodeHolders.size()) {
                return episodeHolders.get(index);
            }
        } else if (viewType == 107) {
            viewHolder = infoHolder;
        } else if (viewType == 105) {
            viewHolder = seasonCardHolder;
        } else if (viewType == 106) {
            // The follower holder gets this adapter as its RemoveSelfCallback, so it can call
            // removeSelf.
            viewHolder = new FollowerUpHolder(parent, this, viewModel.getUpperSubViewModel());
        } else if (viewType == 108) {
            viewHolder = PaymentViewHolder.create(parent);
        } else if (viewType == 109) {
            viewHolder = new OperationBannerHolder(parent);
        } else if (viewType == 110) {
            viewHolder = new RelatedRecommendHolder(parent, this);
        } else if (viewType == 111) {
            recommendHolder = new BusinessRecommendHolder(parent, this);
            viewHolder = recommendHolder;
        } else if (viewType == 112) {
            viewHolder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_detail_recommend_header, parent, false)) {
            };
        } else if (viewType == 114) {
            viewHolder = new RecommendSeasonHolder(parent);
        } else if (viewType == 115) {
            viewHolder = new UpperInfoHolder(parent, viewModel.getUpperSubViewModel());
        } else if (viewType == 113) {
            viewHolder = new OperationCardViewHolder(parent, this);
        } else if (viewType == 101) {
            viewHolder = new CommentHeaderHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, View view) {
        try {
            if (viewHolder instanceof SeasonInfoHolder) {
                ((SeasonInfoHolder) viewHolder).bind(season);
            } else if (viewHolder instanceof FollowHolder) {
                ((FollowHolder) viewHolder).bindSeason(season);
            } else if (viewHolder instanceof DetailActionHolder) {
                ((DetailActionHolder) viewHolder).bind(season);
            } else if (viewHolder instanceof RelatedRecommendHolder) {
                ((RelatedRecommendHolder) viewHolder).bind(season, relatedRecommend, position);
            } else if (viewHolder instanceof RecommendSeasonHolder) {
                // Maps the adapter position to an index inside the 114 section, binds that season,
                // and stores the index under tag_position for the click listener added in
                // initViewHolder.
                if (BangumiSeasonHelper.hasSeasonRecommends(relatedRecommend) && countPositions() != 0 && position < countPositions()) {
                    int recPosition = getPositionInSection(position);
                    ((RecommendSeasonHolder) viewHolder).bind(relatedRecommend.getSeason().get(recPosition));
                    ((RecommendSeasonHolder) viewHolder).itemView.setTag(ResourceIds2.Id.tag_position, recPosition);
                }
            } else if (viewHolder instanceof PaymentViewHolder) {
                ((PaymentViewHolder) viewHolder).bind(season, operationActivities);
            } else if (viewHolder instanceof OperationBannerHolder) {
                ((OperationBannerHolder) viewHolder).bind(season, operationActivities);
            } else if (viewHolder instanceof SeasonIntroHolder) {
                ((SeasonIntroHolder) viewHolder).bind(season);
            } else if (viewHolder instanceof MusicMenuHolder) {
                if (countPositions() != 0 && position < countPositions()) {
                    // The rank passed to the music menu holder is 1-based: index 0 is passed as 1.
                    int posInSection = getPositionInSection(position);
                    ((MusicMenuHolder) viewHolder).bind(season.musicMenus.get(posInSection), season.seasonId, posInSection + 1);
                }
            } else if (viewHolder instanceof MusicMenuHeaderHolder) {
                ((MusicMenuHeaderHolder) viewHolder).bind(season.musicMenus.get(0), season.seasonId, 1);
            } else if (viewHolder instanceof PrevueViewHolder) {
                // prevue holders are bound when their sections are set
            } else if (viewHolder instanceof BusinessRecommendHolder) {
                ((BusinessRecommendHolder) viewHolder).bind(relatedRecommend, season.seasonId, season.title);
            } else if (viewHolder instanceof OperationCardViewHolder) {
                // Only the first value card is shown, matching the single row that
                // onSectionsChanged adds for section 113.
                if (BangumiSeasonHelper.hasValueCards(relatedRecommend))
                    ((OperationCardViewHolder) viewHolder).bind(relatedRecommend.getValueCard().get(0), season.seasonId, season.title, position);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Rows of types 105, 106, 107, 108, 112 and 114 are never decorated; the episode list row is
     * decorated only when the helper finds no multiple seasons, and every other type is decorated.
     */
    public boolean shouldDecorate(RecyclerView.ViewHolder viewHolder) {
        int type = viewHolder.getItemViewType();
        boolean show = true;
        if (type == 104) {
            show = !BangumiSeasonHelper.hasMultipleSeasons(season);
        } else if (type == 107 || type == 105
                || type == 106
                || type == 114
                || type == 112 || type == 108) {
            show = false;
        }
        return show;
    }

    /**
     * True for every recommended season row except the last; with four recommendations, indexes 0
     * to 2 return true and index 3 returns false. Holders without a bound position return false.
     */
    public boolean hasNextSeason(RecyclerView.ViewHolder viewHolder) {
        boolean has = false;
        int viewType = viewHolder.getItemViewType();
        if (viewType == 114) {
            if (BangumiSeasonHelper.hasSeasonRecommends(relatedRecommend)) {
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    if (countPositions() != 0 && position < countPositions()) {
                        int posInSection = getPositionInSection(position);
                        has = posInSection < relatedRecommend.getSeason().size() - 1;
                    }
                }
            }
        }
        return has;
    }

    @Override
    public void reload() {
        rebuildSections();
        notifyDataSetChanged();
    }

    /**
     * The season goes as a payload, so the action row can apply it without a full rebind.
     */
    public void bindHeaderSeason(BangumiUniformSeason season) {
        if (getSection(102) != null) {
            notifyItemChanged(getSection(102).startPosition, season);
        }
    }

    /**
     * Sends the season as a payload to the follow card row 105, when that row exists.
     */
    public void bindRecommendSeason(BangumiUniformSeason ep) {
        Section section = getSection(105);
        if (section != null) {
            notifyItemChanged(section.startPosition, ep);
        }
    }

    /**
     * Every row from the first prevue section to the end is marked changed, since a rebuild may
     * have shifted them.
     */
    public void refreshPrevueHeader() {
        Section section = getSection(116);
        if (section != null) {
            notifyItemRangeChanged(section.startPosition, getItemCount() - section.startPosition);
        }
    }

    public void refreshActionSection() {
        Section section = getSection(102);
        if (section != null) {
            notifyItemChanged(section.startPosition);
        }
    }

    public void pausePlayer() {
        if (playerHolder != null) {
            playerHolder.refresh();
        }
    }

    public void resumePlayer() {
        if (playerHolder != null) {
            playerHolder.notifyItems();
        }
    }

    /**
     * order_id is 1-based: a click on index 0 reports "1"; the ids are turned into strings by
     * ParseUtils first.
     */
    private void reportMoreRelatedClick(String seasonId, int rec_seaonId, int pos, int type) {
        EventReporter2.report(false, "pgc.pgc-video-detail.more-related.*.click", ParamsBuilder.newBuilder().put("seasonid", seasonId).put("rec_seasonid", ParseUtils.longToString((long) rec_seaonId)).put("order_id", ParseUtils.intToString(pos + 1)).put("season_type", ParseUtils.intToString(type)).getParams());
    }

    /**
     * Visibility is applied to the kept 111 holder whatever holder was passed; its visible items
     * are reported only when the passed holder is a business recommendation holder.
     */
    public void setExpanded(RecyclerView.ViewHolder holder, boolean expanded) {
        if (recommendHolder == null || holder == null) {
            return;
        }
        if (holder instanceof BusinessRecommendHolder) {
            recommendHolder.setVisible(expanded);
            recommendHolder.reportVisibleItems();
        }
        recommendHolder.setVisible(expanded);
    }

    @Override
    public void initViewHolder(RecyclerView.ViewHolder holder) {
        // The click listener is installed only on recommended season rows, and only when a season
        // is already set at that time.
        if (season != null && holder instanceof RecommendSeasonHolder) {
            holder.itemView.setOnClickListener(v -> {
                // The row's plain tag must hold the recommendation, and tag_position the index
                // that bindViewHolder wrote.
                if (v.getTag() instanceof BangumiRecommendSeason && season != null) {
                    BangumiRecommendSeason data = (BangumiRecommendSeason) v.getTag();
                    if (data != null && !TextUtils.isEmpty(data.url)) {
                        // A referer parameter naming the current season is appended before the url
                        // is opened through BangumiRouter.
                        Uri uri = Uri.parse(data.url).buildUpon().appendQueryParameter("referer", "bilibili://bangumi/season/" + season.seasonId + "#recommend").build();
                        BangumiRouter.openUriWithFrom(v.getContext(), uri.toString(), 14, PageKeys.INSTANCE.getPgcVideoDetail());
                        DetailReporter.reportRecommend(data, (Integer) v.getTag(ResourceIds2.Id.tag_position), season.seasonId, season.title);
                        // The second report uses the view model's current season, which may differ
                        // from the season field used just above.
                        BangumiUniformSeason clickedSeason = viewModel.getCurrentSeason();
                        if (clickedSeason != null)
                            reportMoreRelatedClick(clickedSeason.seasonId, data.seasonId, (Integer) v.getTag(ResourceIds2.Id.tag_position), clickedSeason.seasonType);
                    }

                }
            });
        }
    }

    /**
     * Download progress updates each prevue holder and the episode list for that cid;
     * onCacheFinished below does the same for a finished download with other holder calls.
     */
    public void onCacheProgress(long cid) {
        for (PrevueViewHolder holder : episodeHolders) {
            holder.updateDownloadState(cid);
        }
        if (playerHolder != null)
            playerHolder.refreshEpisodes(cid);
    }

    public void onCacheFinished(long cid) {
        for (PrevueViewHolder holder : episodeHolders) {
            holder.refreshEntry(cid);
        }
        if (playerHolder != null)
            playerHolder.notifyEpisodeChanged(cid);
    }

    /**
     * Stored as well as pushed to the existing holders, so holders created later by bindSeason
     * receive the same map.
     */
    public void setDownloadEntries(LongSparseArray2<VideoDownloadEntry<?>> entries) {
        this.downloadEntries = entries;
        if (playerHolder != null)
            playerHolder.setDownloadEntries(entries);
        for (PrevueViewHolder holder : episodeHolders) {
            holder.setDownloadEntries(entries);
        }
    }

    /**
     * Playback progress only moves the episode list's current marker; the prevue holders are left
     * alone.
     */
    public void onPlayProgressUpdated(long cid) {
        if (playerHolder != null) {
            playerHolder.setCurrentEpisode(cid);
        }
    }

    public void onRecordChanged(long epId) {
        if (playerHolder != null) {
            playerHolder.setBadgeEpisode(epId);
        }
    }

    /**
     * Reports a "click" event for the ad; season type, season id and episode id are added to the
     * bundle only when the view model and the matching value are non-null.
     */
    @Override
    public void onAdHidden(AdItem item) {
        AdBundle.Builder builder1 = new AdBundle.Builder();
        if (viewModel!= null) {
            if (viewModel.getCurrentSeason() != null) {
                builder1.setSeasonType(String.valueOf(viewModel.getCurrentSeason().seasonType));
                builder1.setSeasonId(String.valueOf(viewModel.getCurrentSeason().seasonId));
            }
            if (viewModel.getCurrentEpisode() != null)
                builder1.setEpId(String.valueOf((viewModel.getCurrentEpisode().epid)));
        }
        AdBundle bundle = builder1.build();
        AdReporter.reportEvent("click", item, bundle);
    }

    @Override
    public void onAdShown(AdItem item) {
        AdBundle.Builder builder1 = new AdBundle.Builder();
        if (viewModel!= null) {
            if (viewModel.getCurrentSeason() != null) {
                builder1.setSeasonType(String.valueOf(viewModel.getCurrentSeason().seasonType));
                builder1.setSeasonId(String.valueOf(viewModel.getCurrentSeason().seasonId));
            }
            if (viewModel.getCurrentEpisode() != null)
                builder1.setEpId(String.valueOf((viewModel.getCurrentEpisode().epid)));
        }
        AdBundle bundle = builder1.build();
        // Two events are sent for one showing, "strict_show" then "show", with the same bundle.
        AdReporter.reportEvent("strict_show", item, bundle);
        AdReporter.reportEvent("show", item, bundle);
    }

    @Override
    public void removeSelf() {
        // The section is read before the rebuild, so its start position is where the follower row
        // stood. With reported cleared the rebuild drops 106, and the rows after it are marked
        // changed because they moved up by one. inProgress stays set, so reportFirstShow will not
        // bring the row back.
        Section section = getSection(106);
        if (section != null) {
            reported = false;
            rebuildSections();
            notifyItemRemoved(section.startPosition);
            notifyItemRangeChanged(section.startPosition, getItemCount() - section.startPosition);
        }

    }

}
