/*
 * Builds the list for a search discovery screen: a hot-word rank section, one banner, search
 * history, a guess section, a one-time entrance tip, then any number of pre-recommend sections.
 * Each of these has a header, video rows and a divider. Each setter stores its list and calls
 * refresh(). buildGroups turns the stored lists into group item counts, newItemViewHolder maps a
 * view type to a holder, and bindView hands each holder its slice of data. Holders reach back
 * through getCallback(), cast to this adapter, to run a keyword search, drop the history or reload
 * discovery. Those requests are forwarded to the weakly held DiscoverCallback. Two boolean
 * preferences carry state across screens: the entrance-tip flag and the guess section's expanded
 * flag.
 */
package com.bilibili.search.stardust;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.CountFormatter4;
import app.player.ErrorLogger2;
import app.player.GroupedAdapter;
import app.player.HandlerFactory;
import app.player.ItemAdapter2;
import common.R;
import app.player.SafeContentResolver;
import app.player.SearchUiUtils;
import app.player.ThemeUtils;
import app.player.TimeUtils2;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.list.common.widget.ListMenus;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.pegasus.router.AdRouter;
import com.bilibili.search.SearchReporter;
import com.bilibili.search.SearchRouter;
import com.bilibili.search.SearchUriBuilder;
import com.bilibili.search.api.PreRecommendItem;
import com.bilibili.search.api.SearchBannerResource;
import com.bilibili.search.api.SearchRank;
import com.bilibili.search.api.SearchRankItem;
import com.bilibili.search.api.SearchRecommendPreSection;
import com.bilibili.search.api.SearchReferral;
import com.bilibili.search.api.SearchTagItem;
import com.bilibili.search.discover.DiscoverCallback;
import com.bilibili.search.provider.BiliSearchSuggestionProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.SearchTagLayout;

/**
 * The fixed sections come first in a set order and the pre-recommend sections follow them. This is
 * why bindView can find a section by subtracting the fixed group count from the group index.
 */
public class StarDustSearchAdapter extends GroupedAdapter {

    /**
     * Hot-word entries; a null or empty list gives the rank group zero items.
     */
    @Nullable
    private List<SearchRank> ranks;
    /**
     * Recent search history; null or empty hides the history group. HistoryHolder sets it back to
     * null when the history is cleared.
     */
    @Nullable
    private List<SearchTagItem> history;
    /**
     * Guess keywords; only null hides the group. An empty non-null list still yields one row,
     * which GuessHolder draws in its hidden form.
     */
    @Nullable
    private List<SearchReferral.Guess> guesses;

    /**
     * Banner resources; only the first element is ever displayed.
     */
    @Nullable
    private List<SearchBannerResource> banners;

    /**
     * Each section becomes its own header, videos and divider group, in list order.
     */
    @Nullable
    private List<SearchRecommendPreSection> preSections;

    /**
     * Read once from preferences in the constructor. A later write by EntranceTipHolder does not
     * change this field, so the tip stays in this adapter until a new adapter is created.
     */
    private boolean showRemoveTip = true;

    /**
     * Held weakly so the adapter does not keep the callback reachable. After it is collected,
     * refreshDiscover and searchKeyword do nothing.
     */
    private WeakReference<DiscoverCallback> callback;

    /**
     * The tip preference is read here, before any group is built, so the first buildGroups already
     * knows whether to add the tip row.
     */
    public StarDustSearchAdapter(DiscoverCallback callback) {
        this.callback = new WeakReference<>(callback);
        loadPreferences();
    }

    /**
     * True only when the guess group exists and has at least one item, which with buildGroups
     * means guesses is non-null.
     */
    public boolean isLoggedIn() {
        return (getGroupById(GROUP_GUESS) != null &&
                getGroupById(GROUP_GUESS).itemCount > 0);
    }

    /**
     * Like the other setters, the list is stored as given rather than copied, and refresh() is
     * called so the change reaches the list.
     */
    public void setPreSections(List<SearchRecommendPreSection> preSections) {
        this.preSections = preSections;
        refresh();
    }

    public void setRanks(List<SearchRank> ranks) {
        this.ranks = ranks;
        refresh();
    }

    public void setHistory(@Nullable List<SearchTagItem> history) {
        this.history = history;
        refresh();
    }

    /**
     * Accepts the first list only if it has entries; once guesses is set, any later value,
     * including null or empty, replaces it. Example: setGuesses(empty) on a fresh adapter keeps
     * guesses null and skips refresh; a later setGuesses([a]) stores it; a following
     * setGuesses(empty) is stored and shows the hidden form.
     */
    public void setGuesses(@Nullable List<SearchReferral.Guess> guesses) {
        // While no guesses have been stored, null and empty input are ignored so the section does
        // not appear without content.
        if (this.guesses == null) {
            if (guesses != null && !guesses.isEmpty()) {
                this.guesses = guesses;
                refresh();
            }
            return;
        }
        // Once the section exists, an empty or null update is applied, letting it shrink to its
        // hidden row or disappear.
        this.guesses = guesses;
        refresh();
    }

    public void setBanners(List<SearchBannerResource> banners) {
        this.banners = banners;
        refresh();
    }

    /**
     * The fallback of true means a missing preference or missing Application shows the tip.
     */
    private void loadPreferences() {
        Application application = BiliContext.getApplication();
        if (application != null) {
            // EntranceTipHolder writes false to this same key when it binds, so the tip is shown
            // on at most one adapter lifetime after it first appears.
            showRemoveTip = BiliPreferences.getInstance(application).getBoolean3("pref_entrance_remove_tip_valid", true);
        }
    }

    /**
     * Asks the discovery host to reload. The new guesses are expected to come back through
     * setGuesses.
     */
    public void refreshDiscover() {
        DiscoverCallback callback = this.callback.get();
        if (callback != null) {
            callback.refresh(true, 1, 1);
        }
    }

    /**
     * Only notifies the host; each holder that calls this also opens the search screen itself.
     */
    public void searchKeyword(String keyword) {
        DiscoverCallback callback = this.callback.get();
        if (callback != null) {
            callback.search(keyword);
        }
    }

    /**
     * Every fixed group is added even with a count of 0, so the five fixed groups always take the
     * first five group slots. The pre-recommend sections then start at group index 5.
     */
    @Override
    protected void buildGroups(GroupBuilder builder) {
        // Each fixed section shows at most one row; the whole list is drawn inside that single row
        // by the holder.
        builder.addGroup((ranks == null || ranks.isEmpty()) ? 0 : 1, GROUP_RANKS);
        builder.addGroup((banners == null || banners.isEmpty()) ? 0 : 1, GROUP_BANNER);
        builder.addGroup((history == null || history.size() <= 0) ? 0 : 1, GROUP_HISTORY);
        // Unlike the other lists, an empty guess list still counts one row, so the guess header
        // and toggle stay visible.
        builder.addGroup((guesses == null) ? 0 : 1, GROUP_GUESS);
        // The tip row depends only on the flag loaded at construction, not on any data list.
        builder.addGroup(showRemoveTip ? 1 : 0, GROUP_ENTRANCE_TIP);
        // A null preSections adds no extra groups. A section whose item list is null still adds a
        // group with zero video rows.
        if (preSections != null) {
            for (SearchRecommendPreSection section : preSections) {
                // Passes the video count with the three view types for video rows, the section
                // header and the divider. Example: a section with 3 items gives 3 video rows under
                // one header.
                builder.addGroup((section.item == null) ? 0 : section.item.size(), GROUP_PRE_VIDEOES, GROUP_PRE_HEADER, DIVIDER_HEADER);
            }
        }
    }

    /**
     * Type values are the GROUP_ and DIVIDER_ constants at the end of the class; each holder gets
     * this adapter as its callback.
     */
    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case GROUP_RANKS:
                return RankHolder.create(parent, this);
            case GROUP_HISTORY:
                return HistoryHolder.create(parent, this);
            case GROUP_GUESS:
                return GuessHolder.create(parent, this);
            case GROUP_BANNER:
                return BannerHolder.create(parent, this);
            case GROUP_ENTRANCE_TIP:
                return EntranceTipHolder.create(parent, this);
            case GROUP_PRE_HEADER:
                return PreHeaderHolder.create(parent, this);
            case GROUP_PRE_VIDEOES:
                return PreVideoHolder.create(parent, this);
            case DIVIDER_HEADER:
                return DividerHolder.create(parent, this);
            // An unknown type yields null; only the types listed above are produced by
            // buildGroups.
            default:
                return null;
        }
    }

    /**
     * Each branch checks that its list is still non-null, since a setter may have cleared it
     * between layout and bind.
     */
    @Override
    public void bindView(CallbackViewHolder holder, int position, View itemView) {
        // Fixed-section holders receive the whole list, because each fixed section is a single
        // row.
        if (holder instanceof RankHolder && ranks != null) {
            ((RankHolder) holder).bindRanks(ranks);
        } else if (holder instanceof HistoryHolder && history != null) {
            ((HistoryHolder) holder).bindHistory(history);
        } else if (holder instanceof GuessHolder && guesses != null) {
            ((GuessHolder) holder).bindGuesses(guesses);
        } else if (holder instanceof BannerHolder && banners != null) {
            ((BannerHolder) holder).bind(banners, ranks != null && !ranks.isEmpty());
        } else if (holder instanceof EntranceTipHolder) {
            ((EntranceTipHolder) holder).bind(position);
        } else if (holder instanceof PreVideoHolder && preSections != null) {
            // pre-recommend sections come after the five fixed groups
            int preIndex = getGroupIndex(position) - 5;
            // Example: the first pre-recommend section sits at group index 5, so preIndex is 0 and
            // preSections.get(0) is used.
            SearchRecommendPreSection section = preSections.get(preIndex);
            // A section with a null item list has zero video rows, so this check only guards
            // against the list changing after the groups were built.
            if (section.item != null) {
                // The position inside the group is the index into this section's items, so row 0
                // binds item 0.
                PreRecommendItem item = section.item.get(getPositionInGroup(position));
                ((PreVideoHolder) holder).bind(item, section, preIndex);
            }
        } else if (holder instanceof PreHeaderHolder && preSections != null) {
            // Same mapping as for video rows: the header of the second section is group 6, which
            // gives preIndex 1.
            int preIndex = getGroupIndex(position) - 5;
            SearchRecommendPreSection section = preSections.get(preIndex);
            ((PreHeaderHolder) holder).bind(section, preIndex);
        }
    }

    /**
     * Shows the entrance tip row once and records that it has been shown.
     */
    private static class EntranceTipHolder extends CallbackViewHolder {
        /**
         * Extra top space that is visible only when the tip is the first row in the list.
         */
        private View headFill;

        public static EntranceTipHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_discover_entrance_remove_tip, parent, false);
            return new EntranceTipHolder(itemView, callback);
        }

        EntranceTipHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            headFill = itemView.findViewById(R.id.head_fill);
        }

        /**
         * Position 0 means every fixed section before the tip has zero rows. That happens when
         * there are no ranks, banner or history and guesses is null.
         */
        void bind(int position) {
            if (position == 0) {
                headFill.setVisibility(View.VISIBLE);
            } else {
                headFill.setVisibility(View.GONE);
            }
            // Clearing the flag on bind means the next adapter built by loadPreferences sees false
            // and adds no tip row.
            Application application = BiliContext.getApplication();
            if (application != null) {
                BiliPreferences.getInstance(application).putBoolean3("pref_entrance_remove_tip_valid", false);
            }
        }
    }

    /**
     * Hot-word section: tags in a SearchTagLayout limited to 2 lines when collapsed and 5 when
     * expanded, with an expand toggle.
     */
    private static class RankHolder extends CallbackViewHolder
            implements View.OnClickListener, SearchTagLayout.TagView.OnTagSelectedListener {

        /**
         * Kept per holder and not persisted, so a recycled or new holder starts collapsed.
         */
        private boolean expanded = false;
        private TextView titleView;
        private TextView expandButton;
        private SearchTagLayout tagLayout;
        /**
         * Taken from the first rank so expand and collapse reports carry the list's track id.
         */
        private String trackId;

        public static RankHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_discover_rank_section, parent, false);
            return new RankHolder(itemView, callback);
        }

        RankHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            titleView = (TextView) itemView.findViewById(R.id.title);
            expandButton = (TextView) itemView.findViewById(R.id.expand);
            tagLayout = (SearchTagLayout) itemView.findViewById(R.id.tag_layout);

            tagLayout.setHasDelete(false);
            expandButton.setOnClickListener(this);
            tagLayout.setOnTagSelectedListener(this);
        }

        /**
         * An empty list still sets the title and data, but trackId keeps its previous value.
         */
        public void bindRanks(List<SearchRank> ranks) {
            if (ranks != null) {
                if (ranks.size() > 0) {
                    // The whole section reports with the first entry's trackId.
                    trackId = ranks.get(0).trackId;
                }
                titleView.setText(itemView.getResources().getString(R.string.search_hot_word));
                expandButton.setText(expanded ?
                        itemView.getResources().getString(R.string.search_section_view_collapse) :
                        itemView.getResources().getString(R.string.search_section_view_expand));
                tagLayout.setData(ranks);
                // Collapsed shows at most 2 tag lines and expanded at most 5. onClick applies the
                // same limits.
                tagLayout.setMaxLines(expanded ? 5 : 2);
                if (!expanded) {
                    // Line counts are only known after layout, so the expand button's visibility
                    // is decided in the next pre-draw pass. It is skipped while expanded, so the
                    // button keeps its current state.
                    tagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tagLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            int rankVisibles = tagLayout.getLinesViewCount();
                            // Example: 12 ranks with 9 tags on the visible lines keeps the button;
                            // if all 12 fit, there is nothing to expand, so it is hidden.
                            if (rankVisibles >= ranks.size()) {
                                expandButton.setVisibility(View.GONE);
                            } else {
                                expandButton.setVisibility(View.VISIBLE);
                            }
                            // The listener removes itself first, so it runs once per bind.
                            // Returning false cancels this one drawing pass, letting the button
                            // change before anything is shown.
                            return false;
                        }
                    });
                }
            }
        }

        /**
         * Toggles between 2 and 5 lines, flips the button label and reports the new state with the
         * stored trackId.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.expand) {
                if (expanded) {
                    expanded = false;
                    tagLayout.setMaxLines(2);
                    expandButton.setText(itemView.getResources().getString(R.string.search_section_view_expand));
                    SearchReporter.reportHotSpread(false, trackId);
                } else {
                    expanded = true;
                    tagLayout.setMaxLines(Integer.MAX_VALUE);
                    tagLayout.setMaxLines(5);
                    expandButton.setText(itemView.getResources().getString(R.string.search_section_view_collapse));
                    SearchReporter.reportHotSpread(true, trackId);
                }
            }
        }

        /**
         * Only SearchRank items are handled; other item types and a null view are ignored.
         */
        @Override
        public void onTagSelected(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {
            if (item instanceof SearchRank && view != null) {
                Context context = view.getContext();
                // A null tag name becomes an empty keyword so the search, history and routing
                // calls never get null.
                String keyword = (item.getTagName() == null) ? "" : item.getTagName();
                String uri = item.getUri();
                if (getCallback() instanceof StarDustSearchAdapter) {
                    ((StarDustSearchAdapter) getCallback()).searchKeyword(keyword);
                    // A rank with a target URI is not saved to history, since openSearch receives
                    // that URI as well. Only plain keyword ranks are saved.
                    if (StringUtils.isEmpty(uri) || StringUtils.isBlank(uri)) {
                        SearchUiUtils.saveSearchHistory(view.getContext(), keyword);
                    }
                }
                if (context != null) {
                    SearchRouter.openSearch(context, keyword, uri, "apphotword_search");
                }
                // Reported positions are 1-based: the first tag is reported as 1.
                SearchReporter.reportRankClick(((SearchRank) item), position + 1);
            }
        }

        @Override
        public void onTagDeleted(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {

        }
    }

    /**
     * History section: deletable tags, collapsed to 2 lines or unlimited when expanded, plus a
     * clear-all control behind a confirmation dialog.
     */
    private static class HistoryHolder extends CallbackViewHolder implements View.OnClickListener, SearchTagLayout.TagView.OnTagSelectedListener {

        private boolean expanded = false;
        private TextView titleView;
        private TextView expandButton;
        private LinearLayout clearLayout;
        private SearchTagLayout tagLayout;
        /**
         * A private copy of the bound list, so single deletions can shrink it by position without
         * changing the adapter's list.
         */
        @Nullable
        private List<SearchTagItem> historyItems;

        HistoryHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);

            titleView = (TextView) itemView.findViewById(R.id.title);
            expandButton = (TextView) itemView.findViewById(R.id.expand);
            tagLayout = (SearchTagLayout) itemView.findViewById(R.id.tag_layout);
            clearLayout = (LinearLayout) itemView.findViewById(R.id.clear_layout);

            tagLayout.setHasDelete(true);
            expandButton.setOnClickListener(this);
            clearLayout.setOnClickListener(this);
            tagLayout.setOnTagSelectedListener(this);
        }

        public static HistoryHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_discover_history_section, parent, false);
            return new HistoryHolder(itemView, callback);
        }

        /**
         * A null list leaves the previous state unchanged. Otherwise the copy, tags, line limit
         * and button label are reset from the new list.
         */
        public void bindHistory(List<SearchTagItem> history) {
            if (history != null) {
                // Copied so onTagDeleted can remove entries while the adapter keeps its own list.
                historyItems = new ArrayList<>(history);
                titleView.setText(R.string.search_stardust_history);
                expandButton.setText(expanded ?
                        itemView.getResources().getString(R.string.search_section_view_collapse) :
                        itemView.getResources().getString(R.string.search_section_view_expand));

                tagLayout.setData(history);
                // Expanded history has no line limit, unlike the 5-line limit of the rank section.
                tagLayout.setMaxLines(expanded ? Integer.MAX_VALUE : 2);

                // Runs once after layout to decide whether the expand button is needed. Unlike
                // RankHolder, this also runs while expanded.
                tagLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tagLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Counts tags on the first two lines, which is what the collapsed view
                        // shows. Example: 4 + 3 = 7 visible of 10 items keeps the button visible.
                        int historyVisibles = tagLayout.getLineViewCount(0) + tagLayout.getLineViewCount(1);
                        if (historyVisibles >= history.size()) {
                            expandButton.setVisibility(View.GONE);
                        } else {
                            expandButton.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Wipes the stored suggestions, then sets the adapter's history to null so the history
         * group drops to zero rows.
         */
        void clearHistory2(final Context context) {
            // The mode argument of SearchRecentSuggestions must match the mode the suggestion
            // provider was set up with for clearHistory to address the right table.
            SearchRecentSuggestions recentSuggestions = new SearchRecentSuggestions(context,
                    BiliSearchSuggestionProvider.AUTHORITY,
                    1);
            recentSuggestions.clearHistory();

            // The adapter is reached only through the holder's callback; if it is not this
            // adapter, only the stored suggestions are cleared.
            ItemAdapter2 callback = getCallback();
            if (callback instanceof StarDustSearchAdapter) {
                ((StarDustSearchAdapter) callback).setHistory(null);
            }
        }

        /**
         * The expand control switches between 2 lines and no limit; the clear control asks for
         * confirmation before clearing.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.expand) {
                if (expanded) {
                    expanded = false;
                    tagLayout.setMaxLines(2);
                    expandButton.setText(itemView.getResources().getString(R.string.search_section_view_expand));
                    SearchReporter.reportHistorySpread(false);
                } else {
                    expanded = true;
                    tagLayout.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setText(itemView.getResources().getString(R.string.search_section_view_collapse));
                    SearchReporter.reportHistorySpread(true);
                }
            } else if (view.getId() == R.id.clear_layout) {
                // The negative button has no listener, so it only dismisses the dialog. The
                // positive button clears everything using the clicked view's context.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(R.string.dialog_delete_search_history)
                        .setNegativeButton(R.string.dialog_negative, null)
                        .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                clearHistory2(view.getContext());
                            }
                        })
                        .create()
                        .show();
                // The delete report is sent when the dialog is shown, before the user confirms or
                // cancels.
                SearchReporter.reportHistoryDelete();
            }
        }

        /**
         * Tapping a history tag searches it again and saves it, which can move it up in the stored
         * history. The reported position is 1-based.
         */
        @Override
        public void onTagSelected(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {
            if (item instanceof SearchTagItem) {
                String keyword = (item.getTagName() == null) ? "" : item.getTagName();
                ItemAdapter2 callback = getCallback();
                if (callback instanceof StarDustSearchAdapter) {
                    ((StarDustSearchAdapter) callback).searchKeyword(keyword);
                    SearchUiUtils.saveSearchHistory(view.getContext(), keyword);
                }
                SearchReporter.reportHistoryClick(keyword, position + 1);
                // Opens the search screen even when the callback is not this adapter; only the
                // host notification and save depend on it.
                SearchRouter.openSearchWithFrom(view.getContext(), keyword, "apphistory_search");
            }
        }

        /**
         * Deletes one stored suggestion by its row id, then updates this holder's view state
         * without rebinding.
         */
        @Override
        public void onTagDeleted(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {
            if (item instanceof SearchTagItem) {
                // The URI is built from the suggestion provider's authority; the delete only runs
                // when that authority parses out of the URI.
                Uri uri = Uri.parse("content://" + BiliSearchSuggestionProvider.AUTHORITY + "/suggestions");
                if (uri != null && uri.getAuthority() != null) {
                    SafeContentResolver.acquire(view.getContext(), uri.getAuthority())
                            .delete(uri, "_id=?",
                                    new String[]{String.valueOf(((SearchTagItem) item).id)})
                            .commit();
                }
            }
            // With no tags left in the layout, the whole history group is removed by setting
            // history to null.
            if (tagLayout.getChildCount() == 0 && getCallback() instanceof StarDustSearchAdapter) {
                ((StarDustSearchAdapter) getCallback()).setHistory(null);
            } else if (historyItems != null && historyItems.size() > position) {
                // Keeps the local copy in step with the layout so the visible-count check below
                // compares the right sizes.
                historyItems.remove(position);
                // Measures again at the current width so the per-line tag counts reflect the
                // removal before the next layout pass.
                int width = tagLayout.getWidth();
                tagLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(536870912, View.MeasureSpec.AT_MOST));
                int historyVisibles = tagLayout.getLineViewCount(0) + tagLayout.getLineViewCount(1);
                // Once the first two lines hold every remaining item, the button is hidden and
                // expanded is reset, so a later bind starts collapsed.
                if (historyVisibles >= historyItems.size()) {
                    expandButton.setVisibility(View.GONE);
                    expanded = false;
                }
            }
        }
    }

    /**
     * Guess section whose expanded state is stored in preferences. Expanding it triggers a
     * discovery reload, and tapping a tag searches it.
     */
    private static class GuessHolder extends CallbackViewHolder
            implements View.OnClickListener, SearchTagLayout.TagView.OnTagSelectedListener {

        private SearchTagLayout tagLayout;
        private TextView expandButton;
        private View shadowView;
        /**
         * Created on first use from the item view's context and then reused by isExpanded and
         * toggleExpanded.
         */
        @Nullable
        private PreferenceStore preferences;

        public static GuessHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_discover_tag_section, parent, false);
            return new GuessHolder(itemView, callback);
        }

        GuessHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            expandButton = (TextView) itemView.findViewById(R.id.expand);
            tagLayout = (SearchTagLayout) itemView.findViewById(R.id.tag_layout);
            shadowView = itemView.findViewById(R.id.shadow);

            tagLayout.setHasDelete(false);
            tagLayout.setOnTagSelectedListener(this);

            expandButton.setOnClickListener(this);
        }

        /**
         * Three states: expanded with guesses shows tags; expanded with an empty list shows the
         * hidden form; collapsed shows only the toggle. A null list leaves the view as it was.
         */
        public void bindGuesses(List<SearchReferral.Guess> guesses) {
            if (guesses != null) {
                if (isExpanded()) {
                    if (guesses.size() > 0) {
                        showTags(guesses);
                    } else {
                        hideSection();
                    }
                } else {
                    collapseSection();
                }
            }
        }

        /**
         * Hides the tags and pushes the shadow view down by 94 dp in the constraint layout,
         * keeping the label that offers to hide.
         */
        private void hideSection() {
            if (shadowView != null && tagLayout != null) {
                ViewGroup.LayoutParams layoutParams = shadowView.getLayoutParams();
                expandButton.setText(itemView.getResources().getString(R.string.search_section_view_hide));
                tagLayout.setVisibility(View.GONE);
                if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = SearchUiUtils.dpToPx(94.0F);
                }
            }
        }

        /**
         * The top margin is reset to 0 and the minimum height cleared so the unlimited tag lines
         * decide the height.
         */
        private void showTags(List<SearchReferral.Guess> guesses) {
            if (shadowView != null && tagLayout != null) {
                ViewGroup.LayoutParams layoutParams = shadowView.getLayoutParams();
                if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = SearchUiUtils.dpToPx(0.0F);
                }
                expandButton.setText(itemView.getResources().getString(R.string.search_section_view_hide));
                tagLayout.setData(guesses);
                // Clears any minimum height so the section can shrink to fit a short guess list.
                tagLayout.setMinimumHeight(0);
                tagLayout.setMaxLines(Integer.MAX_VALUE);
                tagLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Collapsed state: tags hidden, shadow back at 0 dp and the label changed to offer
         * showing.
         */
        private void collapseSection() {
            expandButton.setText(itemView.getResources().getString(R.string.search_section_view_show));
            tagLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = shadowView.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = SearchUiUtils.dpToPx(0.0F);
            }
        }

        /**
         * Only SearchReferral.Guess items are handled. The report carries the guess's trackId and
         * param with a 1-based position.
         */
        @Override
        public void onTagSelected(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {
            if (item instanceof SearchReferral.Guess) {
                String keyword = (item.getTagName() == null) ? "" : item.getTagName();
                if (getCallback() instanceof StarDustSearchAdapter) {
                    ((StarDustSearchAdapter) getCallback()).searchKeyword(keyword);
                    SearchUiUtils.saveSearchHistory(view.getContext(), keyword);
                }
                if (view.getContext() != null) {
                    SearchRouter.openSearchWithFrom(view.getContext(), keyword, "appguess_search");
                }
                // Example: tapping the third guess reports position 3.
                SearchReporter.reportRecommendClick(keyword,
                        ((SearchReferral.Guess) item).trackId,
                        ((SearchReferral.Guess) item).param,
                        position + 1);
            }
        }

        @Override
        public void onTagDeleted(SearchTagLayout.TagView view, int position, @Nullable SearchRankItem item) {

        }

        /**
         * Toggles the stored flag. Expanding shows the hidden form at once and asks for a
         * discovery reload, whose guesses later arrive through setGuesses and bindGuesses.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.expand) {
                // The toggle calls refreshDiscover on the adapter, so any other owner fails fast
                // here.
                if (!(getCallback() instanceof StarDustSearchAdapter)) {
                    throw new IllegalStateException("SearchGuessHolder should be in StarDustSearchAdapter");
                }
                // The new state is written to preferences before the view changes, so a rebind
                // during the reload already sees it.
                boolean expanded = toggleExpanded();
                if (expanded) {
                    hideSection();
                    ((StarDustSearchAdapter) getCallback()).refreshDiscover();
                } else {
                    collapseSection();
                }
                SearchReporter.reportDiscoverClick(expanded);
            }
        }

        /**
         * Defaults to true, so the section starts expanded until the user collapses it.
         */
        private boolean isExpanded() {
            if (preferences == null) {
                preferences = new PreferenceStore(itemView.getContext());
            }
            return preferences.getBoolean3("pref_search_discovery_expended", true);
        }

        /**
         * Reads the current value through isExpanded, stores the negation and returns it. Example:
         * stored true becomes false and false is returned.
         */
        private boolean toggleExpanded() {
            if (preferences == null) {
                preferences = new PreferenceStore(itemView.getContext());
            }
            boolean newExpanded = !isExpanded();
            preferences.putBoolean3("pref_search_discovery_expended", newExpanded);
            return newExpanded;
        }
    }

    /**
     * Banner row: shows the first banner's image and ad label, sends exposure reports on bind and
     * routes clicks either through the ad web route or directly.
     */
    private static class BannerHolder extends CallbackViewHolder implements View.OnClickListener {

        private StaticImageView image;
        private ImageView adLabel;
        /**
         * The banner from the latest bind, used by onClick; it stays null until a non-empty list
         * is bound.
         */
        @Nullable
        private SearchBannerResource banner;

        public static BannerHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_discover_banner, parent, false);
            return new BannerHolder(itemView, callback);
        }

        public BannerHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            image = (StaticImageView) itemView.findViewById(R.id.image);
            adLabel = (ImageView) itemView.findViewById(R.id.ad_label);
            applyPlaceholder(image);
            itemView.setOnClickListener(this);
        }

        /**
         * Click reports are sent before navigation, whichever branch is taken.
         */
        @Override
        public void onClick(View v) {
            // With no bound banner or no URI the click does nothing and sends no report.
            if (banner == null || banner.uri == null) {
                return;
            }
            reportClick(banner);
            // Ad banners go to the ad web route with the banner serialized as JSON. Other banners
            // open their URI through SearchRouter.
            if (banner.isAdLoc) {
                Uri uri = Uri.parse(banner.uri);
                // A URI that is not already a redirect is wrapped: the original URI goes
                // Base64-encoded into jump_url and the banner JSON into data. An existing redirect
                // only gets the data parameter appended.
                if (!(banner.uri.startsWith("http://ads.example/app/redirect") ||
                        banner.uri.startsWith("https://ads.example/app/redirect"))) {
                    Uri.Builder builder = Uri.parse("http://ads.example/app/redirect").buildUpon();
                    if (uri != null) {
                        builder.appendQueryParameter("jump_url", base64Encode(banner.uri));
                        builder.appendQueryParameter("data", base64Encode(JSON.toJSONString(banner)));
                        uri = builder.build();
                    }
                } else {
                    uri = uri.buildUpon()
                            .appendQueryParameter("data", base64Encode(JSON.toJSONString(banner)))
                            .build();
                }
                // The final URI is passed as the "uri" extra to the router action.
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", uri);
                Router.getGlobal().withExtras(bundle).open("action://ad/banner/use_ad_web");
            } else {
                // Non-ad banners open their URI directly, without the JSON payload.
                SearchRouter.openUri(v.getContext(), Uri.parse(banner.uri));
            }
        }

        /**
         * Null or empty input gives an empty string. Flag 0 is Base64.DEFAULT, whose output wraps
         * long input and ends with a newline, and the bytes use the platform default charset.
         */
        private String base64Encode(String str) {
            return !TextUtils.isEmpty(str) ? new String(Base64.encode(str.getBytes(), 0)) : "";
        }

        /**
         * Only the first banner is shown and stored for clicks. Each bind sends exposure reports
         * again, and an empty list leaves the previous banner in place.
         */
        public void bind(List<SearchBannerResource> banners, boolean hasRanks) {
            if (banners != null && banners.size() > 0) {
                banner = banners.get(0);
                ImageLoader.getInstance().loadImage(banner.image, image);
                setAdLabel(adLabel, banner.cm_mark);
                reportShow(banner);
            }
        }

        /**
         * Sets a tinted default image as placeholder; any failure to load or tint it is only
         * logged, so the holder is still built.
         */
        private void applyPlaceholder(StaticImageView image) {
            if (image != null) {
                try {
                    Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.bili_default_image_tv);
                    drawable = tintDrawable(itemView.getContext(), drawable);
                    image.getHierarchy().setPlaceholderImage(drawable);
                } catch (Exception ex) {
                    BLog.i((ex + "Cause by find not bili_default_image_tv of image"));
                }
            }
        }

        private Drawable tintDrawable(Context context, Drawable drawable) {
            return ThemeUtils.tint(drawable, context.getResources().getColor(R.color.banner_default_video_color));
        }

        /**
         * The label is shown for marks 1 or 3, 5 or 6, and 7 or 8, each pair with its own icon;
         * any other mark hides it. Example: cm_mark 6 shows the game icon.
         */
        private void setAdLabel(ImageView adLabel, long cm_mark) {
            if (adLabel != null) {
                adLabel.setVisibility(View.VISIBLE);
                if (cm_mark == 1 || cm_mark == 3) {
                    adLabel.setImageResource(R.drawable.ic_ad);
                } else if (cm_mark == 5 || cm_mark == 6) {
                    adLabel.setImageResource(R.drawable.ic_ad_game);
                } else if (cm_mark == 7 || cm_mark == 8) {
                    adLabel.setImageResource(R.drawable.ic_ad_vip);
                } else {
                    adLabel.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sends three click reports in order. banner.id is parsed as a long, and a non-numeric id
         * throws before the first call runs, so none are sent and the error is logged.
         */
        private void reportClick(SearchBannerResource banner) {
            try {
                AdRouter.reportClick(
                        banner.isAdLoc,
                        banner.isAd,
                        banner.adCb,
                        banner.srcId,
                        banner.index,
                        banner.ip,
                        banner.serverType,
                        banner.resourceId,
                        Long.parseLong(banner.id),
                        false,
                        banner.cardIndex,
                        null);
                AdRouter.reportMmaClick(
                        banner.isAdLoc,
                        banner.clickUrl,
                        banner.srcId,
                        banner.ip,
                        banner.requestId,
                        banner.extra);
                AdRouter.reportContentClick(
                        banner.isAdLoc,
                        banner.isAd,
                        banner.adCb,
                        banner.srcId,
                        banner.index,
                        banner.ip,
                        banner.serverType,
                        banner.resourceId,
                        Long.parseLong(banner.id));
            } catch (NumberFormatException e) {
                BLog.e(e.getMessage());
            }
        }

        /**
         * Sends three exposure reports now and schedules a fourth, the same as the first, to run
         * 1000 ms later. A non-numeric id throws while preparing the first call, so nothing is
         * sent or scheduled.
         */
        private void reportShow(SearchBannerResource banner) {
            try {
                AdRouter.reportExpose(
                        banner.isAdLoc,
                        banner.isAd,
                        banner.adCb,
                        banner.srcId,
                        banner.index,
                        banner.ip,
                        banner.serverType,
                        banner.resourceId,
                        Long.parseLong(banner.id),
                        banner.requestId,
                        banner.creativeId,
                        false,
                        banner.cardIndex,
                        null);
                AdRouter.reportMmaExpose(
                        banner.isAdLoc,
                        banner.showUrl,
                        banner.srcId,
                        banner.ip,
                        banner.requestId,
                        banner.creativeId,
                        banner.extra);
                AdRouter.reportContentExpose(
                        banner.isAdLoc,
                        banner.isAd,
                        banner.adCb,
                        banner.srcId,
                        banner.index,
                        banner.ip,
                        banner.serverType,
                        banner.resourceId,
                        Long.parseLong(banner.id),
                        banner.requestId);
                // The delayed lambda parses the id again and reads the banner as it stands when it
                // runs.
                HandlerFactory.postDelayed(1, () ->
                        AdRouter.reportExpose(
                                banner.isAdLoc,
                                banner.isAd,
                                banner.adCb,
                                banner.srcId,
                                banner.index,
                                banner.ip,
                                banner.serverType,
                                banner.resourceId,
                                Long.parseLong(banner.id),
                                banner.requestId,
                                banner.creativeId,
                                false,
                                banner.cardIndex,
                                null),
                        1000L);
            } catch (NumberFormatException e) {
                ErrorLogger2.log(e);
            }
        }
    }

    /**
     * One video row of a pre-recommend section. It is laid out either for a "pgc" item with score,
     * badge and counters or for an "av" item with duration, author and a more menu.
     */
    private static class PreVideoHolder extends CallbackViewHolder {

        private ScalableImageView cover;
        private TextView duration;
        private TextView title;
        private TintTextView info;
        private TintTextView playNum;
        private TintTextView danmakuNum;
        private TextView score;
        private LinearLayout scoreLayout;
        private TextView scoreCount;
        private TextView badge;
        private View more;

        public static PreVideoHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_item_search_result_video_pre, parent, false);
            return new PreVideoHolder(itemView, callback);
        }

        public PreVideoHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            cover = (ScalableImageView) itemView.findViewById(R.id.cover);
            duration = (TextView) itemView.findViewById(R.id.duration);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TintTextView) itemView.findViewById(R.id.info);
            playNum = (TintTextView) itemView.findViewById(R.id.play_num);
            danmakuNum = (TintTextView) itemView.findViewById(R.id.danmakus_num);
            scoreLayout = (LinearLayout) itemView.findViewById(R.id.score_layout);
            score = (TextView) itemView.findViewById(R.id.score);
            scoreCount = (TextView) itemView.findViewById(R.id.score_count);
            badge = (TextView) itemView.findViewById(R.id.badge);
            more = itemView.findViewById(R.id.more);
        }

        /**
         * groupIndex is the section's index in preSections, not the adapter's group index. It is
         * passed through to the click report.
         */
        void bind(PreRecommendItem item, SearchRecommendPreSection section, int groupIndex) {
            if (item != null) {
                ImageLoader.getInstance().loadImage(item.cover, cover);
                title.setText(item.title);
                // Only these two goTo values change the secondary views. Any other value updates
                // only cover, title and click, leaving the rest as last bound.
                if ("pgc".equals(item.goTo)) {
                    bindBangumi(item);
                } else if ("av".equals(item.goTo)) {
                    bindVideo(item);
                }
                // A new listener replaces the old one on each bind. When SearchUriBuilder returns
                // null the click neither navigates nor reports.
                itemView.setOnClickListener((v) -> {
                    Uri uri = SearchUriBuilder.buildByType(item.uri, section.trackId, item.goTo);
                    if (uri != null) {
                        SearchRouter.openUriWithFlag(itemView.getContext(), uri, false);
                        SearchReporter.reportFrontClick(section.title,
                                section.trackId,
                                item.param,
                                "video",
                                groupIndex);
                    }
                });
            }
        }

        /**
         * Hides duration and more, shows the label without an icon, and shows score and badge only
         * when present.
         */
        private void bindBangumi(PreRecommendItem item) {
            duration.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.label)) {
                info.setVisibility(View.GONE);
            } else {
                info.setCompoundDrawables(null, null, null, null);
                info.setText(item.label);
                info.setVisibility(View.VISIBLE);
            }
            // A rating of 0 or below hides the whole score block, including the rating count.
            if (item.rating > 0.0F) {
                scoreLayout.setVisibility(View.VISIBLE);
                score.setText(itemView.getContext().getString(
                        R.string.search_pre_recommend_bangumi_score_format,
                        item.rating));
                scoreCount.setText(itemView.getContext().getString(
                        R.string.search_pre_recommend_bangumi_ratting_count,
                        CountFormatter4.formatCount(item.ratingCount)));
            } else {
                scoreLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.badge)) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(item.badge);
            } else {
                badge.setVisibility(View.GONE);
            }
            // Media types 1 and 4 use the chase icon and all others the collection icon. The
            // danmaku view then shows the attention count rather than danmaku.
            int playIconId = item.mediaType == 1 || item.mediaType == 4 ?
                    R.drawable.ic_vector_info_chase_number :
                    R.drawable.ic_vector_info_collection_number;
            setIcon(danmakuNum, playIconId);
            danmakuNum.setText(CountFormatter4.formatCount(item.attentions, "--"));
            setIcon(playNum, R.drawable.ic_vector_info_play_number);
            playNum.setText(CountFormatter4.formatCount(item.play, "--"));
        }

        /**
         * Hides the badge and score and shows duration, author with an icon, and play and danmaku
         * counts.
         */
        private void bindVideo(PreRecommendItem item) {
            badge.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
            duration.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.author)) {
                info.setVisibility(View.GONE);
            } else {
                setIcon(info, R.drawable.ic_vector_info_up);
                info.setText(item.author);
                info.setVisibility(View.VISIBLE);
            }
            // Duration is passed as seconds to the formatter.
            duration.setText(TimeUtils2.formatDurationSeconds(item.duration));
            playNum.setText(CountFormatter4.formatCount(item.play, "--"));
            setIcon(playNum, R.drawable.ic_vector_info_play_number);
            danmakuNum.setText(CountFormatter4.formatCount(item.danmaku, "--"));
            setIcon(danmakuNum, R.drawable.ic_vector_info_barrage_number);
            // The overflow menu holds a single watch-later entry tagged with this item's param.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    List listMenus = new ArrayList<>();
                    listMenus.add(ListMenus.createWatchLaterItem(context, "search_front", item.param));
                    ListMenus.showFloatMenu(context, v, listMenus);
                }
            });
        }

        /**
         * Skips null views and negative resource ids; a vector that fails to load leaves the
         * view's drawables unchanged.
         */
        private void setIcon(TintTextView view, int drawableRes) {
            if (view == null || drawableRes < 0) {
                return;
            }
            VectorDrawableCompat drawable = VectorDrawableCompat.create(itemView.getResources(), drawableRes, null);
            if (drawable != null) {
                DrawableCompat.setTint(drawable,
                        ThemeUtils.getColor(view.getContext(), R.color.daynight_color_text_supplementary_dark));

                // Icons are sized to 15 dp in pixels. setCompoundDrawables draws the drawable at
                // its own bounds, so the bounds must be set first.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        15.0F,
                        itemView.getResources().getDisplayMetrics());
                drawable.setBounds(0, 0, size, size);
                view.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * A plain colored gap between pre-recommend sections, built in code with no layout file.
     */
    private static class DividerHolder extends CallbackViewHolder {

        public static DividerHolder create(ViewGroup parent, ItemAdapter2 callback) {
            // Height comes from a dimension resource, and the width fills the parent.
            int height = parent.getResources().getDimensionPixelSize(R.dimen.search_discover_pre_recommend_divider_height);
            View itemView = new View(parent.getContext());
            itemView.setBackgroundColor(parent.getResources().getColor(R.color.daynight_color_background_window));
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new DividerHolder(itemView, callback);
        }

        public DividerHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
        }
    }

    /**
     * Title row of a pre-recommend section, with a "view more" control that searches the section
     * title.
     */
    private static class PreHeaderHolder extends CallbackViewHolder {

        private TextView sectionHeader;
        private View viewMore;

        public static PreHeaderHolder create(ViewGroup parent, ItemAdapter2 callback) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_search_pre_recommend_header, parent, false);
            return new PreHeaderHolder(itemView, callback);
        }

        public PreHeaderHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            sectionHeader = (TextView) itemView.findViewById(R.id.section_header);
            viewMore = itemView.findViewById(R.id.view_more);
        }

        /**
         * A null section leaves the header and the previous click listener unchanged.
         */
        public void bind(SearchRecommendPreSection section, int groupIndex) {
            if (section != null) {
                sectionHeader.setText(section.title);
                // The more report sends an empty param and the section index as groupIndex.
                viewMore.setOnClickListener((v) -> {
                    if (viewMore.getContext() != null) {
                        SearchRouter.openSearchWithFrom(viewMore.getContext(), section.title, "appfront_search");
                    }
                    SearchReporter.reportFrontClick(section.title,
                            section.trackId,
                            "",
                            "more",
                            groupIndex);
                });
            }
        }
    }

    /**
     * View-type ids returned by buildGroups and switched on in newItemViewHolder. GROUP_GUESS also
     * identifies the group that isLoggedIn looks up.
     */
    private static final int GROUP_RANKS = 1;
    private static final int GROUP_HISTORY = 2;
    private static final int GROUP_GUESS = 3;
    private static final int GROUP_BANNER = 4;
    private static final int GROUP_ENTRANCE_TIP = 5;
    private static final int GROUP_PRE_HEADER = 6;
    private static final int GROUP_PRE_VIDEOES = 7;
    private static final int DIVIDER_HEADER = 8;
}
