package com.bilibili.norraria.videoliveplayer.ui.live.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.norraria.videoliveplayer.net.beans.HeroTag;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.AppStart;

/** The all-hero picker (the area list's hero "more" entry opens it): it lists the groups and their heroes, and a tap picks one. */
@RunWith(RobolectricTestRunner.class)
public class HeroSelectPopupWindowTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void thePickerListsTheGroupsHeroesAndATapPicksOne() throws Exception {
        api.start();
        Application application = RuntimeEnvironment.getApplication();
        AppStart.startApp(application);
        LiveAreaVideoListActivity page = Robolectric.buildActivity(LiveAreaVideoListActivity.class,
                LiveAreaVideoListActivity.createIntent(application, "Games", 2, 0)).setup().get();
        NorraRiaAreaPage.Hero hero = new NorraRiaAreaPage.Hero();
        hero.id = 7;
        hero.name = "Archer";
        hero.liveDesc = "12 live";
        HeroTag.HeroGroup group = new HeroTag.HeroGroup();
        group.name = "Ranged";
        group.list = Collections.singletonList(hero);
        List<NorraRiaAreaPage.Hero> picked = new ArrayList<>();

        // as AreaVideoListFragment.showHeroTagDialog builds it
        ViewGroup heroView = (ViewGroup) ViewGroup.inflate(page, app.R.layout.bili_app_live_layout_hero_tag, null);
        HeroSelectPopupWindow popup = new HeroSelectPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.show(heroView, null, Collections.singletonList(group), picked::add);
        popup.showAtTagView(page.findViewById(android.R.id.content), page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(popup.isShowing());
        BangumiTestSupport.layout(heroView);
        List<String> shown = AppStart.texts(heroView, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Ranged") && shown.contains("Archer") && shown.contains("12 live"));

        RecyclerView list = heroView.findViewById(app.R.id.rv_tags_hero);
        View heroRow = list.getLayoutManager().findViewByPosition(1);
        heroRow.performClick();
        assertEquals(1, picked.size());
        assertEquals(7, picked.get(0).id);
        assertFalse(popup.isShowing());
    }
}
