package com.bilibili.search.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bilibili.search.BiliMainSearchActivityProxyForRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.SearchView;

/** The search page (the route's target) shows the keyword it opens or reopens with; cancel closes it. */
@RunWith(RobolectricTestRunner.class)
public class BiliMainSearchActivityTest {

    @Test
    public void theBarShowsTheKeywordAndCancelClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BiliMainSearchActivityProxyForRouter.class)
                .putExtra("keyword", "cat");
        ActivityController<BiliMainSearchActivityProxyForRouter> controller =
                Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class, intent).setup();
        BiliMainSearchActivity page = controller.get();
        SearchView bar = page.findViewById(R.id.search_bar);
        assertEquals("cat", bar.getQueryTextView().getText().toString());

        controller.newIntent(new Intent(intent).putExtra("keyword", "dog"));
        assertEquals("dog", bar.getQueryTextView().getText().toString());
        page.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", bar.getQueryTextView().getText().toString());

        page.findViewById(R.id.action).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();
    }
}
