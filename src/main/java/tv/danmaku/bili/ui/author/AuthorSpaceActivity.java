package tv.danmaku.bili.ui.author;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ItemPagerAdapter2;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BaseActivity;
import tv.danmaku.bili.ui.BiliRouter;
import tv.danmaku.bili.ui.author.api.BiliSpace;
import tv.danmaku.bili.ui.author.api.BiliSpaceAlbumList;
import tv.danmaku.bili.ui.author.api.BiliSpaceApiService;
import tv.danmaku.bili.ui.author.api.BiliSpaceArchiveVideo;
import tv.danmaku.bili.ui.author.api.BiliSpaceArticleList;
import tv.danmaku.bili.ui.author.api.BiliSpaceAudioList;
import tv.danmaku.bili.ui.author.api.BiliSpaceClipList;
import tv.danmaku.bili.ui.author.api.BiliSpaceFavoriteBox;
import tv.danmaku.bili.ui.author.api.BiliSpaceSeason;
import tv.danmaku.bili.ui.author.api.BiliSpaceTag;
import tv.danmaku.bili.ui.author.api.BiliSpaceUgcSeasonList;
import tv.danmaku.bili.ui.author.api.BiliSpaceUserGame;
import tv.danmaku.bili.ui.author.api.BiliUserLiveEntry;
import tv.danmaku.bili.ui.author.pages.SpaceLoadListener;

/**
 * An uploader's space (bilibili://author/:mid, bilibili://space/:mid, activity://main/authorspace/,
 * AuthorSpaceIntents): the user's name (his mid when none is given) over the space's tabs. The extras
 * are those AuthorSpaceIntents and the routes give: mid (a number or its text), name, defaultTab (a tab's
 * name, or a route's number that AuthorSpaceIntents.getSpaceTabName names). The pages' "more" links call
 * selectTab; a contribute_* name selects the contribute tab. The space itself (/x/v2/space) loads for
 * the mid; once it is in, the title is the member's name and the sections read it as the pages' data
 * source. Each tab's page is the one its module gives through its route (action://space/module/TAB)
 * as a fragment factory, for the mid; selecting the tab shows it, and the pages hear when the space
 * is in or has failed. The pages' event bus is the activity's.
 */
public class AuthorSpaceActivity extends BaseActivity implements AuthorSpaceDataSource {
    private static final String[] TABS = {"main", "dynamic", "contribute", "favorite", "bangumi", "shop"};

    private long mid;
    private TabLayout tabs;
    private TextView title;
    private BiliSpace space;
    private Throwable loadError;
    /** tab -> the position of its page; a tab whose module gives no page has none. */
    private final Map<String, Integer> pageOfTab = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? Bundle.EMPTY : getIntent().getExtras();
        Object midValue = extras.get("mid");
        mid = midValue instanceof Number ? ((Number) midValue).longValue()
                : midValue instanceof String && TextUtils.isDigitsOnly((String) midValue) && !((String) midValue).isEmpty()
                ? Long.parseLong((String) midValue) : 0;
        String name = extras.getString("name");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText(TextUtils.isEmpty(name) ? String.valueOf(mid) : name);
        root.addView(title);
        tabs = new TabLayout(this);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (String tab : TABS) {
            tabs.addTab(tabs.newTab().setText(tab).setTag(tab));
        }
        root.addView(tabs);
        Object defaultTab = extras.get("defaultTab");
        String tabName = defaultTab instanceof Integer ? AuthorSpaceIntents.getSpaceTabName((Integer) defaultTab) : extras.getString("defaultTab");
        ItemPagerAdapter2 pages = new ItemPagerAdapter2(this, getSupportFragmentManager());
        for (String tab : TABS) {
            Object page = Router.getGlobal().withContext(this).withExtra("mid", mid).withExtra("name", name)
                    .withExtra("anchor_tab", tabName).get("action://space/module/" + tab);
            if (page instanceof ItemPagerAdapter2.FragmentFactory) {
                pageOfTab.put(tab, pages.getCount());
                pages.addItem(new TabPage(pages.getCount(), tab, (ItemPagerAdapter2.FragmentFactory) page));
            }
        }
        final ViewPager pager = new ViewPager(this);
        pager.setId(R.id.author_space_pager);
        pager.setAdapter(pages);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Integer page = pageOfTab.get(tab.getTag());
                if (page != null) {
                    pager.setCurrentItem(page);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setContentView(root);

        selectTab(tabName);

        ServiceFactory.createService(BiliSpaceApiService.class)
                .getSpace(mid, BiliAccount.getInstance(this).getAccessKey())
                .enqueue(new ApiCallback<BiliSpace>() {
                    @Override
                    public void onDataSuccess(BiliSpace data) {
                        space = data;
                        if (data != null && data.card != null && !TextUtils.isEmpty(data.card.mName)) {
                            title.setText(data.card.mName);
                        }
                        notifyPagesLoaded();
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadError = t;
                        notifyPagesLoaded();
                    }

                    @Override
                    public boolean isCancel() {
                        return isFinishing();
                    }
                });
    }

    /** Tells each page that the space's answer, or its failure, is in. */
    private void notifyPagesLoaded() {
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof SpaceLoadListener) {
                ((SpaceLoadListener) page).onLoaded(this);
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return space != null || loadError != null;
    }

    /**
     * A section of the loaded space, kept from the space's answer (the pages load their later
     * pages themselves); before the space is in, none, and after a failure, the failure.
     */
    private <T> LoadResult<T> section(Function<BiliSpace, T> part) {
        if (loadError != null) {
            return LoadResult.failure(loadError);
        }
        return space == null ? null : LoadResult.success(part.apply(space), true, false);
    }

    @Override
    public BiliSpace.Tab getCurrentTab() {
        return space == null ? null : space.tab;
    }

    @Override
    public LoadResult<BiliSpace.Mall> getMallList() {
        return section(loaded -> loaded.mall);
    }

    @Override
    public LoadResult<BiliUserLiveEntry> getLiveEntries() {
        return section(loaded -> loaded.live);
    }

    @Override
    public LoadResult<BiliSpaceArchiveVideo> getArchiveList() {
        return section(loaded -> loaded.archive);
    }

    @Override
    public LoadResult<BiliSpaceFavoriteBox> getFavoriteBoxes() {
        return section(loaded -> loaded.favourite);
    }

    @Override
    public LoadResult<BiliSpaceSeason> getSeasons() {
        return section(loaded -> loaded.season);
    }

    @Override
    public LoadResult<BiliSpaceArchiveVideo> getArchiveSeries() {
        return section(loaded -> loaded.coinArchive);
    }

    @Override
    public LoadResult<BiliSpaceArchiveVideo> getArchiveRecent() {
        return section(loaded -> loaded.likeArchive);
    }

    @Override
    public LoadResult<BiliSpaceUserGame> getUserGames() {
        return section(loaded -> loaded.game);
    }

    @Override
    public LoadResult<BiliSpaceArticleList> getArticles() {
        return section(loaded -> loaded.article);
    }

    @Override
    public LoadResult<BiliSpaceAudioList> getAudios() {
        return section(loaded -> loaded.audios);
    }

    @Override
    public LoadResult<BiliSpaceClipList> getClips() {
        return section(loaded -> loaded.clip);
    }

    @Override
    public LoadResult<BiliSpaceAlbumList> getAlbums() {
        return section(loaded -> loaded.album);
    }

    @Override
    public LoadResult<BiliSpaceTag> getTags() {
        return section(loaded -> loaded.tag);
    }

    @Override
    public LoadResult<BiliSpaceUgcSeasonList> getUgcSeasons() {
        return section(loaded -> loaded.ugcSeason);
    }

    @Override
    public long getMid() {
        return mid;
    }

    public void selectTab(String name) {
        if (name == null) {
            return;
        }
        String tabName = name.startsWith("contribute") ? "contribute" : name;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabName.equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
    }

    public void openWebUrl(String url) {
        BiliRouter.openUrl(this, url);
    }

    /** A tab's page: the fragment its module's route gave, titled with the tab's name. */
    private static class TabPage implements ItemPagerAdapter2.PageItem {
        private final int id;
        private final String tab;
        private final ItemPagerAdapter2.FragmentFactory factory;

        TabPage(int id, String tab, ItemPagerAdapter2.FragmentFactory factory) {
            this.id = id;
            this.tab = tab;
            this.factory = factory;
        }

        @Override
        public ItemPagerAdapter2.FragmentFactory getFragmentFactory() {
            return factory;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public CharSequence getTitle4(Context context) {
            return tab;
        }
    }
}
