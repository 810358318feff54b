package com.bilibili.norraria.videoliveplayer.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The live home's room card: what it shows of a room, and its room and area taps. */
@RunWith(RobolectricTestRunner.class)
public class LiveCardAdapterTest {
    @Test
    public void theCardShowsItsRoomAndHandsItBackOnATap() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // the card's cover loads through Fresco (its SoLoader looks in a phone's native library folder)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        NorraRiaHomePage.Card room = JSON.parseObject("{\"roomid\":9,\"title\":\"Night sky\",\"uname\":\"Mika\","
                + "\"area_v2_name\":\"Drawing\",\"online\":25000}", NorraRiaHomePage.Card.class);
        LiveCardAdapter card = new LiveCardAdapter(RuntimeEnvironment.getApplication());
        card.bind(room);

        assertEquals("Night sky", text(card, tv.danmaku.bili.R.id.title));
        assertEquals("Mika", text(card, tv.danmaku.bili.R.id.uname));
        assertEquals("Drawing", text(card, tv.danmaku.bili.R.id.area));
        assertEquals(View.VISIBLE, card.findViewById(tv.danmaku.bili.R.id.info_online).getVisibility());

        AtomicReference<NorraRiaHomePage.Card> tapped = new AtomicReference<>();
        AtomicReference<NorraRiaHomePage.Card> areaTapped = new AtomicReference<>();
        card.setCardClick(c -> { tapped.set(c); return null; });
        card.setAreaClick(c -> { areaTapped.set(c); return null; });
        card.performClick();
        card.findViewById(tv.danmaku.bili.R.id.area).performClick();
        assertSame(room, tapped.get());
        assertSame(room, areaTapped.get());
    }

    private static String text(View card, int id) {
        return String.valueOf(((TextView) card.findViewById(id)).getText());
    }
}
