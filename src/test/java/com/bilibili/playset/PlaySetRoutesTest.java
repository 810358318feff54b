package com.bilibili.playset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.player.ItemPagerAdapter2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModulePlaySet;
import com.bilibili.lib.router.Router;
import com.bilibili.playset.editor.PlaySetCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.ui.author.pages.PlaySetFragment;

/** The play-set module's tables: the box pages (activity scheme) and the favourites' video tab (bilibili scheme). */
@RunWith(RobolectricTestRunner.class)
public class PlaySetRoutesTest {

    @Test
    public void theModuleOpensTheBoxCreatePageAndGivesTheFavouritesVideoTab() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        router.install(new ModulePlaySet());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        router.withContext(host).open("activity://playset/box/create");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlaySetCreateActivity.class.getName(), intent.getComponent().getClassName());

        ItemPagerAdapter2.FragmentFactory tab = router.withContext(host).call("bilibili://main/favorite/playlist");
        assertTrue(tab.createFragment() instanceof PlaySetFragment);
    }
}
