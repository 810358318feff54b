/*
 * Shows an author's contributions as tabs in a pager that cannot be swiped, one tab per content
 * kind the author has, and logs tab clicks and views. loadTabs reads the BiliSpace.Tab exposed by
 * the hosting activity as an AuthorSpaceDataSource. It runs after the activity is created and
 * again when onLoaded is called. setupTabs adds one ContributeTab per flag, puts an "all" tab
 * first when there is more than one, and hides the tab bar with fewer than two tabs. Each
 * ContributeTab reuses a fragment the child fragment manager already holds under the pager's tag,
 * or else opens one through the router by URL. As pages are added to the pager, their RecyclerView
 * gets top padding for the tab bar, and an enclosing swipe-refresh spinner is moved down.
 */
package tv.danmaku.bili.ui.author.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.player.PageTrackUtils;
import app.player.ToastHelper;
import app.player.ItemPagerAdapter2;
import app.player.ItemPagerAdapter2.FragmentFactory;
import app.player.ItemPagerAdapter2.PageItem;
import app.player.TrackablePage;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;
import tv.danmaku.bili.ui.author.SpaceReportHelper;
import tv.danmaku.bili.ui.author.api.BiliSpace;
import tv.danmaku.bili.widget.DisableScrollViewpager;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class SpaceContributeFragment extends BaseFragment implements TrackablePage, SpaceLoadListener {
    /**
     * Author id from the "mid" argument; stays 0 when no arguments were set.
     */
    private long mid;
    private DisableScrollViewpager pager;
    private PagerSlidingTabStrip tabStrip;
    private BiliSpace.Tab tab;
    private View container;
    private View divider;

    private ItemPagerAdapter2 adapter;
    /**
     * One of the "contribute_*" keys shared by tabFragments and getTabReportKey. It is null when
     * nothing is selected or a clicked URL matches no known tab.
     */
    private String selectedTabKey;
    /**
     * Filled by setupTabs; a second put for the same key replaces the earlier item.
     */
    private Map<String, ContributeTab> tabFragments = new HashMap<>();
    /**
     * 100 dp in pixels; where the swipe-refresh spinner comes to rest.
     */
    private int refreshOffset;
    private PagerSlidingTabStrip.OnTabClickListener tabClickListener = new PagerSlidingTabStrip.OnTabClickListener() {
        @Override public void onTabClick(int position) {
            // The divider is visible only while the first tab is clicked.
            divider.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

            ContributeTab item = (ContributeTab) SpaceContributeFragment.this.adapter.getItemAt(position);
            String url = item.url;
            String typeKey = null;
            String typeValue = null;
            selectedTabKey = null;
            // Maps the tab URL to a type value for the click event and to a tab key. The
            // ugc-season URL sets only the key and leaves typeValue null.
            if (TextUtils.equals(url, "action://main/space/contribute/timeline/")) {
                // all
                typeValue = "1";
                selectedTabKey = "contribute_all";
            } else if (TextUtils.equals(url, "action://main/space/contribute/videos/")) {
                // video
                typeValue = "3";
                selectedTabKey = "contribute_av";
            } else if (TextUtils.equals(url, "action://column/column-author-space/")) {
                // column
                typeValue = "4";
                selectedTabKey = "contribute_article";
            } else if (TextUtils.equals(url, "action://clip/clip-personal-zoom/")) {
                // clip
                typeValue = "6";
                selectedTabKey = "contribute_clip";
            } else if (TextUtils.equals(url, "action://pictureshow/picalbum-fragment/")) {
                // album
                typeValue = "7";
                selectedTabKey = "contribute_album";
            } else if (TextUtils.equals(url, "action://music/space/page")) {
                // audio
                typeValue = "5";
                selectedTabKey = "contribute_audio";
            } else if (TextUtils.equals(url, "action://main/space/contribute/ugc-season/")) {
                selectedTabKey = "contribute_ugc_season";
            }
            // Logged on every click, even when no URL matched and typeValue is null.
            SpaceReportHelper.logEvent(SpaceReportHelper.ReportEvent.buildTestableEvent("3", typeValue, "1", "3"));

            // Clicks report the default tab with "2". Becoming visible and selectTab with report
            // set use "1".
            if (!TextUtils.isEmpty(selectedTabKey)) {
                typeKey = getTabReportKey(selectedTabKey);
                if (!TextUtils.isEmpty(typeKey)) {
                    SpaceReportHelper.reportDefaultTab(typeKey, mid, "2");
                }
            }
        }
    };
    private ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override public void onChildViewAdded(View parent, View child) {
            // Only views added directly to the pager, the page roots, get the top padding.
            if (parent == pager) {
                applyTopPadding(child);
            }
        }

        @Override public void onChildViewRemoved(View parent, View child) {

        }
    };

    public static SpaceContributeFragment newInstance(long mid) {
        Bundle bundle = new Bundle();
        bundle.putLong("mid", mid);
        SpaceContributeFragment fragment = new SpaceContributeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At a density of 3.0 this gives 300 px.
        refreshOffset = (int) (getResources().getDisplayMetrics().density * 100);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mid = bundle.getLong("mid");
        }
        // A non-positive mid only shows a toast; tabs are still built with that mid.
        if (mid <= 0) {
            ToastHelper.showShort(getActivity(), "invalid mid " + getString(R.string.author_space_script));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_space_contribute, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        container = view.findViewById(R.id.container);
        divider = view.findViewById(R.id.divider);

        pager = (DisableScrollViewpager) view.findViewById(R.id.pager);
        // With paging off, pages change only through the tab strip or setCurrentItem.
        pager.setPagingEnabled(false);
        adapter = new ItemPagerAdapter2(getActivity(), getChildFragmentManager());

        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        tabStrip.setOnTabClickListener(tabClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First attempt to build tabs. It does nothing if the data source has no tab yet, and
        // onLoaded tries again.
        loadTabs();
    }

    @Override protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Re-reports the selected tab on becoming visible, but only if that tab was built and is
        // still in the adapter.
        if (isVisibleToUser) {
            if (pager != null && selectedTabKey != null) {
                ContributeTab item = tabFragments.get(selectedTabKey);
                if (item != null && adapter.indexOf(item) >= 0) {
                    String typeKey = null;
                    typeKey = getTabReportKey(selectedTabKey);
                    if (!TextUtils.isEmpty(typeKey)) {
                        SpaceReportHelper.reportDefaultTab(typeKey, mid, "1");
                    }
                }
            }
        }
    }

    @Override
    public void onLoaded(AuthorSpaceDataSource dataSource) {
        loadTabs();
    }

    public void loadTabs() {
        // Stops work once the activity or this fragment is gone.
        if (activityDie() || !isAdded() || isDetached()) {
            return;
        }
        AuthorSpaceDataSource authorSpaceDataSource = null;
        // Only an activity implementing AuthorSpaceDataSource supplies tabs; any other host gets
        // none.
        if (getActivity() instanceof AuthorSpaceDataSource) {
            authorSpaceDataSource = (AuthorSpaceDataSource) getActivity();
        }
        if (authorSpaceDataSource == null) {
            return;
        }
        tab = authorSpaceDataSource.getCurrentTab();
        // pager is null until onViewCreated has run, and tab may not be loaded yet.
        if (pager != null && tab != null) {
            setupTabs(tab);
        }
    }

    /**
     * Tabs are added in a fixed order: videos, seasons, articles, audio, clips, albums. Each new
     * item is also stored under its key.
     */
    private void setupTabs(BiliSpace.Tab tab) {
        FragmentManager fm = getChildFragmentManager();
        ContributeTab item = null;
        if (tab.hasArchive) {
            item = new ContributeTab(R.string.author_space_header_videos, "action://main/space/contribute/videos/", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_av", item);
        }
        if (tab.hasSeason) {
            item = new ContributeTab(R.string.author_space_header_ugc_season, "action://main/space/contribute/ugc-season/", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_ugc_season", item);
        }
        if (tab.hasArticle) {
            item = new ContributeTab(R.string.author_space_header_columns, "action://column/column-author-space/", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_article", item);
        }
        if (tab.hasAudio) {
            item = new ContributeTab(R.string.author_space_header_audio, "action://music/space/page", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_audio", item);
        }
        if (tab.hasClips) {
            item = new ContributeTab(R.string.author_space_header_clip_video, "action://clip/clip-personal-zoom/", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_clip", item);
        }
        if (tab.hasAlbum) {
            item = new ContributeTab(R.string.author_space_header_album, "action://pictureshow/picalbum-fragment/", mid, fm);
            adapter.addItem(item);
            tabFragments.put("contribute_album", item);
        }
        // With hasArchive and hasArticle set, two items exist, so "all" is inserted at index 0 to
        // give three tabs. A single kind gets no "all" tab.
        if (adapter.getCount() > 1) {
            item = new ContributeTab(R.string.all, "action://main/space/contribute/timeline/", mid, fm);
            adapter.addItem(0, item);
            tabFragments.put("contribute_all", item);
        }
        // With zero or one tab the tab bar is hidden. The hierarchy listener is installed only
        // when the bar shows, so a lone page gets no extra top padding.
        if (adapter.getCount() < 2) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            pager.setOnHierarchyChangeListener(hierarchyListener);
        }
        // The strip and the adapter are both refreshed so tab titles and pages match the new
        // items.
        tabStrip.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        // Starts on the first tab, which is "all" whenever it was added.
        if (adapter.getCount() > 0) {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Adds the tab bar height to the list's top padding once. Clipping is turned off so items
     * scroll under the bar. With padding 0 and a 48 px tab height, padding becomes 48. If the same
     * view is added again, 48 is not below 48, so it stays as is.
     */
    private void applyTopPadding(View child) {
        if (child instanceof ViewGroup) {
            RecyclerView recyclerView = SpaceContributeContainer.findRecyclerView((ViewGroup) child);
            if (recyclerView != null) {
                int padding = recyclerView.getPaddingTop();
                int tabHeight = (int) getResources().getDimension(R.dimen.space_tab_height);
                if (padding < tabHeight) {
                    recyclerView.setClipToPadding(false);
                    recyclerView.setPadding(recyclerView.getPaddingLeft(), padding + tabHeight, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                }
                refreshSwipeLayout(recyclerView);
            }
        }
    }

    /**
     * Handles both the support and the app's own SwipeRefreshLayout. The spinner stops
     * refreshOffset pixels down without scaling.
     */
    private void refreshSwipeLayout(RecyclerView recyclerView) {
        if (recyclerView != null) {
            ViewGroup parent = findRefreshParent(recyclerView);
            if (parent instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) parent).setProgressViewEndTarget(false, refreshOffset);
            } else if (parent instanceof tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout) {
                ((tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout) parent).setProgressViewEndTarget(false, refreshOffset);
            }
        }
    }

    /**
     * Walks up the parents and returns the first SwipeRefreshLayout of either kind. It returns
     * null at the root or at a parent that is not a ViewGroup.
     */
    private ViewGroup findRefreshParent(View recyclerView) {
        ViewGroup refresh = null;
        if (recyclerView == null) {
            refresh = null;
        } else {
            ViewParent parent = recyclerView.getParent();
            if (parent == null || !(parent instanceof ViewGroup)) {
                refresh = null;
            } else if (parent instanceof SwipeRefreshLayout
                    || parent instanceof tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout) {
                refresh = (ViewGroup) parent;
            } else {
                refresh = findRefreshParent((View) parent);
            }
        }
        return refresh;
    }

    /**
     * Stores the key even when no tab matches it, so later visibility reports still use it. The
     * switch is posted to the pager so it runs after pending view work, and the tab's index is
     * looked up only when the runnable runs.
     */
    public void selectTab(String tabKey, final boolean report) {
        selectedTabKey = tabKey;
        if (pager != null && selectedTabKey != null) {
            final ContributeTab item = tabFragments.get(selectedTabKey);
            if (item != null) {
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = adapter.indexOf(item);
                        if (index >= 0) {
                            pager.setCurrentItem(index);
                            if (report) {
                                String typeKey = getTabReportKey(selectedTabKey);
                                if (!TextUtils.isEmpty(typeKey)) {
                                    SpaceReportHelper.reportDefaultTab(typeKey, mid, "1");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null for empty or unknown keys, and callers then skip the report.
     */
    private String getTabReportKey(String tabKey) {
        String typeKey = null;
        if (!TextUtils.isEmpty(tabKey)) {
            switch (tabKey) {
                case "contribute_all":
                    typeKey = "main.space-contribution.all.0.show";
                    break;
                case "contribute_av":
                    typeKey = "main.space-contribution.video.0.show";
                    break;
                case "contribute_article":
                    typeKey = "main.space-contribution.article.0.show";
                    break;
                case "contribute_audio":
                    typeKey = "main.space-contribution.audio.0.show";
                    break;
                case "contribute_clip":
                    typeKey = "main.space-contribution.small-video.0.show";
                    break;
                case "contribute_album":
                    typeKey = "main.space-contribution.photo.0.show";
                    break;
                case "contribute_ugc_season":
                    typeKey = "main.space-contribution.episode.0.show";
                    break;
            }
        }
        return typeKey;
    }

    @Override
    public String getPageName() {
        return "main.space-contribution.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        // The author id is sent as a string under "up_mid".
        bundle.putString("up_mid", String.valueOf(mid));
        return bundle;
    }

    @Override
    public Fragment createFragment() {
        // The fragment serves as its own factory.
        return this;
    }

    @Override public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    public static class ContributeRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createPage(request);
        }

        /**
         * Reads "mid" from the request extras, so the extras must be present; a missing key yields
         * 0.
         */
        public FragmentFactory createPage(RouteRequest2 request) {
            Bundle args = request.extras;
            long mid = args.getLong("mid");
            return SpaceContributeFragment.newInstance(mid);
        }
    }

    /**
     * One pager entry: a title resource plus the router URL that builds its page for userMid.
     */
    private static class ContributeTab implements PageItem {
        @StringRes private int titleRes;
        private String url;
        private FragmentFactory fragmentHolder;
        private FragmentManager fragmentManager;
        private long userMid;

        ContributeTab(int titleRes, String url, long mid, FragmentManager fm) {
            this.titleRes =titleRes;
            this.url = url;
            this.userMid = mid;
            this.fragmentManager = fm;
        }
        @Override public CharSequence getTitle4(Context context) {
            return context.getString(titleRes);
        }

        @Override public int getId() {
            // The id comes from the URL hash, so two tabs with the same URL share an id. The
            // pager's fragment tag depends on this id.
            return url.hashCode();
        }

        /**
         * The factory is built once per tab and keeps its fragment. It first reuses one the child
         * fragment manager already holds under the pager's tag, such as one restored after
         * recreation, and only then opens the URL through the router with the "mid" extra.
         */
        @Override public FragmentFactory getFragmentFactory() {
            if (fragmentHolder == null) {
                fragmentHolder = new FragmentFactory() {
                    private Fragment fragment;
                    @Override
                    public Fragment createFragment() {
                        if (fragment == null) {
                            fragment = findFragment(ContributeTab.this);
                        }
                        if (fragment == null) {
                            fragment = (Fragment) Router.getGlobal().withExtra("mid", userMid).open(url);
                        }
                        return fragment;
                    }
                };
            }
            return fragmentHolder;
        }

        private Fragment findFragment(PageItem item) {
            // The tag is built from the pager id and the item, the same way ItemPagerAdapter2 tags
            // the fragments it adds.
            return fragmentManager.findFragmentByTag(ItemPagerAdapter2.makeFragmentTag(R.id.pager, item));
        }
    }

}
