package com.bilibili.bilienv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bilibili.lib.router.ModuleBiliEnv;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The debug tools' list: a registered tool's link is sent to the list, which shows the tools and opens the link. */
@RunWith(RobolectricTestRunner.class)
public class BiliEnvActivityTest {

    @Test
    public void aToolsLinkOpensTheToolsListWhichShowsThemAndOpensTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        EnvModuleRegistry.register(app, new EnvModuleRegistry.EnvItem[]{
                new EnvModuleRegistry.EnvLinkItem("bilibili://debugger/setting/tool", "A tool")});
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleBiliEnv.class);
        Router.getGlobal().register("bilibili://debugger/setting/tool", Activity.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertNull(Router.getGlobal().with(host).withExtra("targetUri", "bilibili://other").open("action://debugenv/check"));
        String list = (String) Router.getGlobal().with(host)
                .withExtra("targetUri", "bilibili://debugger/setting/tool?a=1").open("action://debugenv/check");
        Router.getGlobal().with(host).open(list);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BiliEnvActivity.class.getName(), started.getComponent().getClassName());

        BiliEnvActivity page = Robolectric.buildActivity(BiliEnvActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tools = page.findViewById(R.id.recycler_view);
        tools.measure(0, 0);
        tools.layout(0, 0, 480, 800);
        assertEquals("A tool", ((TextView) tools.getChildAt(0).findViewById(R.id.config_desc)).getText().toString());
        // the link, its query kept, opens on top of the list
        Intent tool = shadowOf(page).getNextStartedActivity();
        assertEquals("bilibili://debugger/setting/tool?a=1", tool.getDataString());
    }
}
