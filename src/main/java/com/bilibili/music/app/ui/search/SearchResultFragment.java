/*
 * Hosts the music search screen: a search bar, a one-row list that suggests a song id, and two
 * child pages in one container, a hot-ranking page and a total-results page. The two pages are
 * swapped through the child back stack, and currentFragment records which one is showing. Text
 * typed in the bar goes to SearchPresenter, which calls back showSong or showLoading to show or
 * clear the suggestion. Tapping the suggestion starts loadSong, which drives showSongList,
 * hideLoading and then showSongDetail or a toast. The presenter is built in onViewCreated, which
 * runs before setupFragments in onActivityCreated.
 */
package com.bilibili.music.app.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.player.ItemAdapter;
import app.player.ItemViewHolder2;
import app.player.KeyboardUtils2;
import app.player.PageAnnotation;
import app.R;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.TypedWrapper;

import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.statistic.StatisticTarget;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.base.utils.PreferenceStore;
import app.player.ToastUtils;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.ui.search.hotranking.HotSearchRankingFragment;
import com.bilibili.music.app.ui.search.hotranking.MusicSearchTagBean;
import com.bilibili.music.app.ui.search.page.SearchTotalPageFragment;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.Collections;

@PageAnnotation("SearchResult")
@StatisticTarget
public class SearchResultFragment extends PageRouter implements View.OnClickListener,
        MusicSearchView.OnQueryTextListener, SearchContract.SearchView2 {

    private MusicSearchView searchView;
    private View suggestBackground;
    private LoadingErrorEmptyView loadingView;
    private TintProgressDialog loadingDialog;
    private SuggestAdapter suggestAdapter;

    /**
     * Each class name serves both as the name passed to Fragment.instantiate and as the tag and
     * back-stack name of that child.
     */
    public final static String hotSearchFragmentName = HotSearchRankingFragment.class.getName();
    public final static String totalPageFragmentName = SearchTotalPageFragment.class.getName();
    private Fragment hotFragment = null;
    /**
     * Many branches below check the type of currentFragment; it must be moved by hand whenever a
     * transaction changes which page is visible.
     */
    private Fragment currentFragment;
    private Fragment totalPageFragment = null;

    /**
     * Set by SearchResultPager.bind, then overwritten as the query is typed or submitted.
     */
    String keyword;
    int pagePosition;

    private SearchContract.Presenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Status-bar tinting is applied only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.applyStatusBarTint(getActivity(), ThemeUtils.getThemeColor(getActivity(), com.bilibili.lib.ui.R.attr.colorPrimary));
        }
        setupFragments();
    }

    private void setupFragments() {
        Bundle args = new Bundle();
        args.putString(SearchResultPager.KEYWORD, keyword);
        args.putInt("page_position", pagePosition);
        // Children are looked up by tag first, so that when the fragment is recreated the existing
        // ones are reused and no duplicates are added.
        hotFragment = getChildFragmentManager().findFragmentByTag(hotSearchFragmentName);
        totalPageFragment = getChildFragmentManager().findFragmentByTag(totalPageFragmentName);
        if (hotFragment == null) {
            hotFragment = Fragment.instantiate(getActivity(), hotSearchFragmentName);
        }
        // The results page always goes into the container. The hot page is added only when no
        // keyword arrived.
        if (totalPageFragment == null) {
            totalPageFragment = Fragment.instantiate(getActivity(), totalPageFragmentName, args);
            beginChildTransaction().add(R.id.fl_fragment_container, totalPageFragment, totalPageFragmentName).commitAllowingStateLoss();
        }
        // With a starting keyword the results page is current, and the hot page, the tag listener
        // and the back-stack listener are never set up.
        if(!TextUtils.isEmpty(keyword)){
            currentFragment = totalPageFragment;
        } else {
            if (!hotFragment.isAdded()) {
                // The hot page is pushed onto the back stack, so it is the first entry and any
                // further entry is the results page on top of it.
                beginChildTransaction().add(R.id.fl_fragment_container, hotFragment, hotSearchFragmentName).show(hotFragment).addToBackStack(hotSearchFragmentName).commitAllowingStateLoss();
            }
            // For example, entries [hot, total] give a count of 2, so the results page is current;
            // a lone hot entry gives the hot page.
            currentFragment = getChildFragmentManager().getBackStackEntryCount() > 1 ? totalPageFragment : hotFragment;
            ((HotSearchRankingFragment)hotFragment).setTagClickListener(new HotSearchRankingFragment.TagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    if(currentFragment instanceof HotSearchRankingFragment) {
                        KeyboardUtils2.hideKeyboard(getActivity());
                        searchView.setQuery(tag);
                        beginChildTransaction().hide(currentFragment).show(totalPageFragment).addToBackStack(totalPageFragmentName).commitAllowingStateLoss();
                        currentFragment = totalPageFragment;
                        searchView.setPopKey(false);
                        searchView.getQueryTextView().requestFocus();
                        ((SearchTotalPageFragment)currentFragment).search(keyword);
                        searchView.setPopKey(true);
                    }
                }
            });
            // After any push or pop, the history tags are reloaded if the hot page is current, so
            // a search saved meanwhile shows up.
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if(currentFragment instanceof HotSearchRankingFragment) {
                        ((HotSearchRankingFragment)currentFragment).refreshHistoryTags();
                    }
                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The constructor calls setPresenter, so presenter is set before initSearchBar attaches
        // this fragment as the query listener.
        new SearchPresenter(this, SongRepositoryImpl.getInstance(view.getContext()));
        loadingView = (LoadingErrorEmptyView) view.findViewById(R.id.lee);
        loadingView.setBackgroundColor(ContextCompat.getColor(
                getContext(), R.color.daynight_color_window_background));
        initSearchBar(view);
        initSuggestList(view);
    }

    @Override
    public void onDestroyView() {
        // Clears pending song lookups so that no callback reaches a destroyed view.
        presenter.detach();
        super.onDestroyView();
    }

    private void initSuggestList(View view) {
        RecyclerView suggestList = (RecyclerView) view.findViewById(R.id.suggest_list);
        suggestBackground = view.findViewById(R.id.suggest_bg);
        suggestList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestAdapter = new SuggestAdapter();
        suggestList.setAdapter(suggestAdapter);
        // Tapping the dimmed backdrop behind the suggestion dismisses it.
        suggestBackground.setOnClickListener(v -> hideSuggestions());
    }

    private void hideSuggestions() {
        suggestAdapter.clearItems();
        suggestBackground.setVisibility(View.GONE);
    }

    private void initSearchBar(View view) {
        searchView = (MusicSearchView) view.findViewById(R.id.search_bar);
        searchView.setQueryHint(getResources().getString(R.string.music_search_hint));
        searchView.setFocusable(false);
        searchView.iconify();
        searchView.setOnQueryTextListener(this);
        searchView.setQuery(keyword);
        View backView = view.findViewById(R.id.back);
        view.findViewById(R.id.input_rooter);
        backView.setOnClickListener(this);
        searchView.setOnKeyPreImeListener(new MusicSearchView.OnKeyPreImeListener() {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                return true;
            }

            @Override
            public void onFocusChange(boolean hasFocus) {
                // Focus changes count as a back press when the results page is current or the
                // query field no longer has focus.
                if(currentFragment instanceof SearchTotalPageFragment || !searchView.getQueryTextView().hasFocus()) {
                    handleBack();
                }
            }
        });
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSong(long sid) {
        // The adapter is replaced with one row holding this id, and the backdrop is shown.
        suggestAdapter.setSuggestion(sid);
        suggestBackground.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // Removes only the suggestion rows, then hides the backdrop.
        suggestAdapter.clearItems2();
        suggestBackground.setVisibility(View.GONE);
    }

    @Override
    public void showSongList(long sid) {
        // The id is saved as a history tag. The null check keeps a second call from stacking a
        // second dialog while one is open. The keyboard is then hidden, which casts the context to
        // an Activity.
        saveSearchHistory(String.valueOf(sid));
        if (loadingDialog == null) {
            loadingDialog = new TintProgressDialog(getContext());
            loadingDialog.setMessage(getContext().getString(R.string.music_finding));
            loadingDialog.show();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(((Activity) getContext()).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void hideLoading() {
        // The field is reset to null so that the next showSongList builds a new dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showEmpty() {
        ToastUtils.showShort(getContext(), R.string.music_error_au_not_find);
    }

    @Override
    public void showSongDetail(Song song) {
        // Logs the statistic event, then hands the song to default playback with this fragment.
        DataStatistics.getInstance().reportEvent("search_click_au_into");
        MediaSourceUtils.playSourceDefault(song, this);

    }

    @Override
    public void showError() {
        // Used by the presenter for a socket timeout.
        ToastUtils.showShort(getContext(), R.string.music_error_timeout);
    }

    @Override
    public void showProgress() {
        // Used by the presenter for an unknown host.
        ToastUtils.showShort(getContext(), R.string.music_error_no_net);
    }

    @Override
    public void showRetry() {
        // Used by the presenter for any error that is neither an API error, a timeout nor an
        // unknown host.
        ToastUtils.showShort(getContext(), R.string.music_error_other);
    }

    /**
     * Shows the id with an "au" prefix, for example "au3467"; a tap passes the raw id to loadSong.
     */
    private static class SuggestViewHolder extends ItemViewHolder2<TypedWrapper<Long>> {

        /**
         * The layout id doubles as the view type, which is how the adapter recognises this row.
         */
        static final int suggestLayout = R.layout.music_item_search_au_suggest;

        private final TextView suggestText;
        private SearchContract.Presenter presenter;

        SuggestViewHolder(View itemView, SearchContract.Presenter presenter) {
            super(itemView);
            this.presenter = presenter;
            suggestText = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public void bindItem(final TypedWrapper<Long> item) {
            suggestText.setText("au" + String.valueOf(item.value));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.loadSong(item.value);
                }
            });
        }
    }

    /**
     * Declared as an inner class so that holder creation can read the fragment's presenter field.
     */
    private class SuggestAdapter extends ItemAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSuggestHolder(parent, viewType);
        }

        public SuggestViewHolder createSuggestHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            // Any view type other than the suggestion layout returns null.
            if (viewType == SuggestViewHolder.suggestLayout) {
                return new SuggestViewHolder(view, presenter);
            }
            return null;
        }

        void setSuggestion(long sid) {
            // Replaces all items with a single row, so at most one suggestion is ever listed.
            setItems(Collections.singletonList(new TypedWrapper<>(sid, SuggestViewHolder.suggestLayout)));
        }

        void clearItems2() {
            removeByType(SuggestViewHolder.suggestLayout);
        }

    }

    public void onReset() {
    }

    /**
     * When the hot page is current it is hidden and the results page is shown, in two separate
     * transactions; only the second goes on the back stack. If the results page is already
     * current, it just searches again. A null currentFragment makes the whole call do nothing.
     */
    private void switchToTotalPage() {
        hideSuggestions();
        if(currentFragment != null) {
            if (!(currentFragment instanceof SearchTotalPageFragment)) {
                beginChildTransaction().hide(currentFragment).commitAllowingStateLoss();
                currentFragment = totalPageFragment;
                beginChildTransaction().show(currentFragment).addToBackStack(totalPageFragmentName).commitAllowingStateLoss();
            }
            searchView.setPopKey(false);
            searchView.getQueryTextView().requestFocus();
            ((SearchTotalPageFragment)currentFragment).search(keyword);
            searchView.setPopKey(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // When any page other than results is current and the field has focus, the back button
            // closes the whole screen. Otherwise it steps back one level.
            if(!(currentFragment instanceof SearchTotalPageFragment) && searchView.getQueryTextView().hasFocus()) {
                finishPage();
            } else {
                handleBack();
            }
        }
    }

    /**
     * With the hot page current, the screen closes. With results current and at least two entries,
     * the text is cleared, the stack is popped and hot becomes current. For example, a screen
     * opened with a keyword has no stack entries, so back closes it.
     */
    private void handleBack(){
        if(currentFragment instanceof HotSearchRankingFragment) {
            finishPage();
        } else {
            if(getChildFragmentManager().getBackStackEntryCount() > 1) {
                searchView.getQueryTextView().setText("");
                // Once state has been saved the pop is skipped, but currentFragment still switches
                // to the hot page.
                if (!isStateSaved()) {
                    getChildFragmentManager().popBackStackImmediate();
                }
                currentFragment = hotFragment;
                searchView.clearFocus();
            } else {
                finishPage();
            }
        }
    }

    private FragmentTransaction beginChildTransaction() {
        return getChildFragmentManager().beginTransaction();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false for empty text leaves the submit unhandled; any other text is stored and
        // the results page is searched.
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        keyword = query;
        if (!TextUtils.isEmpty(keyword)) {
            hideSoftInput();
            switchToTotalPage();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // suggestAdapter is created in initSuggestList, after initSearchBar has attached this
        // listener, so callbacks before then skip the presenter.
        if (suggestAdapter != null) {
            presenter.search(newText);
        }
        // Text equal to the current keyword returns true without going to handleQueryChange.
        if (!TextUtils.isEmpty(keyword)
                && keyword.equals(newText)) {
            return true;
        }
        keyword = newText;
        return handleQueryChange(newText);
    }

    @Override
    public boolean handleQueryChange(String keyword){
        return false;
    }

    @Override
    public void onSearchFocusChanged(boolean focus) {
        // Focus matters only while the hot page is current: gaining it hides both pages, and
        // losing it shows the hot page again.
        if(currentFragment instanceof HotSearchRankingFragment) {
            if (focus) {
                beginChildTransaction().hide(hotFragment).hide(totalPageFragment).commitAllowingStateLoss();
            } else {
                beginChildTransaction().show(hotFragment).commitAllowingStateLoss();
            }
        }
    }

    private void saveSearchHistory(String tag){
        // Read-modify-write of the history stored under "search_history"; null means nothing has
        // been stored yet.
        MusicSearchTagBean tagBean = PreferenceStore.getInstance(getContext()).getObject("search_history", MusicSearchTagBean.class);
        if(tagBean == null){
            tagBean = new MusicSearchTagBean();
        }
        tagBean.addHistoryTag(tag);
        PreferenceStore.getInstance(getContext()).putObject("search_history", tagBean);
    }
}
