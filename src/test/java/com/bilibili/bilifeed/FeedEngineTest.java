package com.bilibili.bilifeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.player.FeedEngine;

import com.bilibili.base.BiliContext;
import com.bilibili.bilifeed.data.FeedPackage;
import com.bilibili.lib.foundation.Foundation;

import kotlin.Unit;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed's template engine (virtualview) made for a page, and the card infos its templates give. */
@RunWith(RobolectricTestRunner.class)
public class FeedEngineTest {

    @After
    public void removeEngine() {
        FeedManager.getInstance().removeTemplate("main_aty");
    }

    private FeedEngine createEngine(boolean loadTemplates, AtomicInteger callbacks) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return FeedManager.getInstance().createTemplate(activity, "main_aty", loadTemplates, () -> {
            callbacks.incrementAndGet();
            return Unit.INSTANCE;
        }, "feed", "feed", "androidFeedTemplate", "feed_template", "main", "feed_template", 1);
    }

    @Test
    public void withNoModAndNoBundledTemplatesTheEngineStillStartsAndKnowsNoCard() throws Exception {
        // what the app's start sets up: the mod client reports each query through the foundation
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        AtomicInteger callbacks = new AtomicInteger();
        FeedEngine engine = createEngine(true, callbacks);

        assertSame(engine, FeedManager.getInstance().getTemplate("main_aty"));
        assertNotNull(engine.getEngine());
        // the bundled config is read in the background, then the page is called back on the main thread
        for (int i = 0; i < 500 && callbacks.get() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, callbacks.get());
        assertEquals("assert", engine.getExtraInfoMap().get("templateFrom"));
        assertFalse(engine.hasCardInfo("dynamic_small_cover".hashCode()));
    }

    @Test
    public void aPageMadeAgainReleasesTheEngineOfItsLastMaking() {
        FeedEngine old = createEngine(false, new AtomicInteger());
        FeedEngine engine = createEngine(false, new AtomicInteger());

        assertSame(engine, FeedManager.getInstance().getTemplate("main_aty"));
        assertNull(old.getEngine().getViewManager());
        assertNotNull(engine.getEngine().getViewManager());
    }

    @Test
    public void aTemplatesFlagsAddUpAndAnUnknownTypeCountsAsV1StyleButNotFullSpan() {
        FeedEngine engine = createEngine(false, new AtomicInteger());
        FeedPackage.CardTemplate both = new FeedPackage.CardTemplate();
        both.setName("both");
        both.setType("both");
        both.setFlag("full_span|v1_style");
        engine.addCardTemplate(new byte[0], both);
        int type = "dynamic_both".hashCode();

        assertEquals("both", engine.getCardTypeName(type));
        assertTrue(engine.isCardFullSpan(type));
        assertTrue(engine.isCardV1Style(type));
        assertFalse(engine.isCardFullSpan(404));
        assertTrue(engine.isCardV1Style(404));
    }
}
