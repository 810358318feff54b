/*
 * Shows the search landing panel, which holds hot search tags, saved search history and a list of
 * ranking menus inside one container that is hidden when none of them has content. onViewCreated
 * builds the presenter, and the presenter hands itself back through onResult, so the presenter
 * field is set before onActivityCreated calls attach. onDestroyView detaches it. The presenter
 * pushes data into showHotTags, showRankingMenus or showHistory, while history is read from
 * PreferenceStore under "search_history". Taps in both tag views are passed on to the
 * TagClickListener that the host supplies.
 */
package com.bilibili.music.app.ui.search.hotranking;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import res.R;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.TintView;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.search.SearchSourceImpl;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.List;

public class HotSearchRankingFragment extends PageRouter implements HotSearchRankingContract.HotSearchRankingView {
    /**
     * Receives the text of the hot or history tag the user tapped. The host must register one
     * through setTagClickListener before any tag can be tapped, because the tag callbacks call it
     * directly.
     */
    public interface TagClickListener {
        void onTagClick(String tagClick);
    }

    private HotSearchRankingContract.Presenter presenter;
    private ConstraintLayout hotSearchLayout;
    private MusicCommonTagsView hotTagsView;
    private MusicCommonTagsView historyTagsView;
    private LinearLayout rankingLayout;
    private View hotTagsDivider;
    private View historyDivider;
    private TagClickListener tagClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_hot_search_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The constructor calls onResult(this) on this fragment, which is how the presenter field
        // gets assigned. The new instance is not kept anywhere else here.
        new HotSearchRankingPresenter(this, SearchSourceImpl.getInstance());
        hotSearchLayout = view.findViewById(R.id.cl_hot_search);
        hotTagsView = view.findViewById(R.id.music_hot_tags);
        historyTagsView = view.findViewById(R.id.music_history_tags);
        rankingLayout = view.findViewById(R.id.ll_ranking);
        hotTagsDivider = view.findViewById(R.id.space1);
        historyDivider = view.findViewById(R.id.space2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attach();
    }

    @Override
    public void onResult(HotSearchRankingContract.Presenter result) {
        presenter = result;
    }

    @Override
    public void showHotTags(List<String> tagList) {
        // The panel stays visible if any of three sources has content: ranking items already
        // shown, at least four hot tags, or stored history with entries. For example, three hot
        // tags with no rankings and no history leave show false, which hides the whole panel.
        boolean show = rankingLayout.getVisibility() == View.VISIBLE && rankingLayout.getChildCount() > 0;
        // Fewer than four hot tags count as nothing to show, so the hot section and its divider
        // are hidden.
        if (tagList != null && tagList.size() >= 4) {
            hotTagsView.setVisibility(View.VISIBLE);
            hotTagsDivider.setVisibility(View.VISIBLE);
            hotTagsView.setTags(null, tagList);
            hotTagsView.setTagSelectedListener(new MusicCommonTagsView.TagSelectedAdapter() {
                @Override
                public void onTagSelected(String tag) {
                    super.onTagSelected(tag);
                    tagClickListener.onTagClick(tag);
                }
            });
            show = true;
        } else {
            hotTagsView.setVisibility(View.GONE);
            hotTagsDivider.setVisibility(View.GONE);
        }
        MusicSearchTagBean historyTagBean = PreferenceStore.getInstance(getContext()).getObject("search_history", MusicSearchTagBean.class);
        if (historyTagBean != null && historyTagBean.getSortTags() != null && historyTagBean.getSortTags().size() > 0) {
            show = true;
        }
        // refreshHistoryTags can make the panel visible on its own, so visibility is set after it
        // and the combined show decision wins.
        refreshHistoryTags();
        hotSearchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRankingMenus(List<MenuListPage.Menu> menuList) {
        // An empty or null list hides only the ranking list; the visibility of the outer panel is
        // left to showHotTags.
        if (menuList == null || menuList.size() <= 0) {
            rankingLayout.setVisibility(View.GONE);
        } else {
            // Hot words and rankings arrive independently. When rankings come after showHotTags
            // has hidden the panel, this makes the panel visible again.
            hotSearchLayout.setVisibility(View.VISIBLE);
            // Drops the items from an earlier call, so a repeated result replaces the list instead
            // of adding to it.
            rankingLayout.removeAllViews();
            rankingLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < menuList.size(); i++) {
                MenuListPage.Menu menu = menuList.get(i);
                ConstraintLayout item = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.music_search_ranking_item, null);
                TintTextView rankingTitle = item.findViewById(R.id.tv_ranking_title);
                TintView rankingDivider = item.findViewById(R.id.v_ranking_divider);
                rankingTitle.setText(menu.getTitle());
                // The last item hides its bottom divider.
                if (i == (menuList.size() - 1)) {
                    rankingDivider.setVisibility(View.GONE);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataStatistics.getInstance().reportEvent("search_click_ranking");
                        // Each click records a statistics event and opens the detail page for that
                        // menu's id.
                        openUrl("bilibili://music/menu/detail?menuId=" + menu.getMenuId());
                    }
                });
                rankingLayout.addView(item);
            }
        }
    }

    @Override
    public void showHistory() {
        refreshHistoryTags();
    }

    /**
     * Reloads history from PreferenceStore on every call, so it reflects tags that were deleted or
     * cleared inside the tag view. getSortTags returns null for an empty history, which hides the
     * history section and its divider.
     */
    public void refreshHistoryTags() {
        MusicSearchTagBean historyTagBean = PreferenceStore.getInstance(getContext()).getObject("search_history", MusicSearchTagBean.class);
        if (historyTagBean != null && historyTagBean.getSortTags() != null) {
            hotSearchLayout.setVisibility(View.VISIBLE);
            historyTagsView.setTags(getString(R.string.music_search_history), historyTagBean.getSortTags());
            historyTagsView.setTagSelectedListener(new MusicCommonTagsView.TagSelectedAdapter() {
                @Override
                public void onTagSelected(String tag) {
                    super.onTagSelected(tag);
                    tagClickListener.onTagClick(tag);
                }

                @Override
                public void onHistoryCleared() {
                    super.onHistoryCleared();
                    // Runs after the tag view has wiped the stored history. Only the history
                    // section is hidden; the outer panel keeps its current visibility.
                    historyTagsView.setVisibility(View.GONE);
                    historyDivider.setVisibility(View.GONE);
                }
            });
            historyDivider.setVisibility(View.VISIBLE);
            historyTagsView.setVisibility(View.VISIBLE);
        } else {
            historyTagsView.setVisibility(View.GONE);
            historyDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes pending loads so that results no longer reach views that have been
        // destroyed.
        presenter.detach();
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
