package tv.danmaku.bili.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static final class Page extends Banner.BannerItem {
        final String title;
        int made;
        int rebound;

        Page(String title) {
            this.title = title;
        }

        @Override
        public View createItemView(ViewGroup parent) {
            made++;
            TextView view = new TextView(parent.getContext());
            view.setText(title);
            return view;
        }

        @Override
        public void reuseItemView(View itemView) {
            rebound++;
        }
    }

    @Test
    public void flippingTurnsAndWrapsThePagesAndAClickNamesTheItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(600, 200));
        List<String> slides = new ArrayList<>();
        banner.setOnBannerSlideListener(item -> slides.add(((Page) item).title));
        List<Banner.BannerItem> clicks = new ArrayList<>();
        banner.setOnBannerClickListener(clicks::add);
        Page first = new Page("first");
        Page second = new Page("second");
        banner.setBannerItems(Arrays.asList(first, second));
        ShadowLooper.idleMainLooper();

        banner.startFlipping();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("[first, second, first]", slides.toString());

        banner.stopFlipping();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(3, slides.size());

        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView page = (TextView) pager.getChildAt(i);
            if ("first".contentEquals(page.getText())) {
                page.performClick();
            }
        }
        assertSame(first, clicks.get(0));
        assertEquals(1, first.made);
    }

    @Test
    public void aFlippingBannerThatHadOneItemTurnsTheItemsItIsGivenLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(600, 200));
        List<String> slides = new ArrayList<>();
        banner.setOnBannerSlideListener(item -> slides.add(((Page) item).title));
        banner.setBannerItems(Arrays.asList(new Page("only")));
        banner.startFlipping();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        banner.setBannerItems(Arrays.asList(new Page("first"), new Page("second")));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("[only, first, second]", slides.toString());
    }
}
