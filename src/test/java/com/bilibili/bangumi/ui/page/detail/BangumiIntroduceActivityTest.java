package com.bilibili.bangumi.ui.page.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.R;

import com.bilibili.bangumi.data.page.introduce.entity.BiliBangumiTag;
import com.bilibili.bangumi.data.support.BiliBangumiSeason;
import com.bilibili.bangumi.ui.page.index.BangumiCategoryIndexActivity;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** A season's introduction, opened through its route; a tag leads on to the category index. */
@RunWith(RobolectricTestRunner.class)
public class BangumiIntroduceActivityTest {

    @Before
    public void registerRoutes() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(ModuleBangumi.class);
    }

    @Test
    public void theIntroductionShowsTheSeasonAndATagOpensTheIndex() {
        BangumiIntroduce introduce = new BangumiIntroduce();
        introduce.title = "Sky";
        introduce.originalName = "Sora";
        introduce.pubTimeText = "2019年1月";
        BiliBangumiTag tag = new BiliBangumiTag();
        tag.mName = "Comedy";
        introduce.tags = Collections.singletonList(tag);
        introduce.description = "A story";
        BiliBangumiSeason.Actor hero = new BiliBangumiSeason.Actor();
        hero.mRole = "Hero";
        hero.mActor = "Ann";
        BiliBangumiSeason.Actor narrator = new BiliBangumiSeason.Actor();
        narrator.mActor = "Bo";
        introduce.actors = Arrays.asList(hero, narrator);
        introduce.staff = "Director: Cy";

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).withExtra("introduce_season", introduce).open("activity://bangumi/introduce/");
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiIntroduceActivity page = Robolectric.buildActivity(BangumiIntroduceActivity.class, opened).setup().get();

        assertEquals("Sky", page.getTitle().toString());
        assertEquals("Sky", text(page, R.id.chinese_name));
        assertEquals("原名：Sora", text(page, R.id.original_name));
        assertEquals("开播时间：2019年1月", text(page, R.id.pub_time));
        assertEquals("A story", text(page, R.id.desc_content));
        assertEquals("Hero：Ann\nBo", text(page, R.id.cv_content));
        assertEquals("Director: Cy", text(page, R.id.staff_content));

        ViewGroup tags = page.findViewById(R.id.tags_content);
        assertEquals(View.VISIBLE, tags.getVisibility());
        View first = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (Integer.valueOf(0).equals(tags.getChildAt(i).getTag(R.id.tag_position))) {
                first = tags.getChildAt(i);
            }
        }
        first.performClick();
        Intent index = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiCategoryIndexActivity.class.getName(), index.getComponent().getClassName());
    }

    @Test
    public void withoutASeasonThePageCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("activity://bangumi/introduce/");
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiIntroduceActivity page = Robolectric.buildActivity(BangumiIntroduceActivity.class, opened).setup().get();
        assertTrue(page.isFinishing());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
