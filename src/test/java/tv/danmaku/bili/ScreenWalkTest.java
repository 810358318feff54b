package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.search.BiliMainSearchActivityProxyForRouter;
import tv.danmaku.bili.ui.login.LoginActivity;
import tv.danmaku.bili.ui.videodownload.VideoDownloadListActivity;
import tv.danmaku.bili.ui.video.VideoDetailsActivity;

/**
 * The ways in from the first screen, by touch, on a phone of 360 by 740 dp drawn as the app's views draw
 * themselves: each control touched has a size, lies on the screen and is the view that the touch reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @BeforeClass
    public static void startApiServer() throws Exception {
        ApiServer server = ApiServer.start(0, new File("stubs/apiserver/data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @Test
    public void theFirstScreensWaysInWorkByTouch() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity main = AppStart.open(app, "");
        assertControlsShow(main.getWindow().getDecorView());

        // the home page's tabs: the hot list, and back to the recommended feed
        touch(main, text(main, "Hot"));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // the live page, whose go-live button asks a signed-out user to sign in
        touch(main, text(main, "Live"));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        touch(main, main.findViewById(R.id.liveEntrance));
        opened(app, LoginActivity.class);
        // and whose room card opens the room
        touch(main, text(main, "Night sky drawing"));
        opened(app, LiveRoomActivityV3.class);
        touch(main, text(main, "Recommended"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // the bottom tabs: the following page, whose video card opens its video, and back home
        touch(main, text(main, app.getString(R.string.main_page_attentions)));
        assertControlsShow(main.getWindow().getDecorView());
        touch(main, text(main, "A new video"));
        opened(app, VideoDetailsActivity.class);
        touch(main, text(main, app.getString(R.string.nav_home)));

        // the search box opens the search page
        touch(main, main.findViewById(R.id.expand_search));
        opened(app, BiliMainSearchActivityProxyForRouter.class);

        // a card of the home feed opens its video, whose comments show their box
        touch(main, text(main, "Sample video one"));
        Activity video = opened(app, VideoDetailsActivity.class);
        touch(video, text(video, "Comments"));
        touch(video, video.findViewById(R.id.input));
        opened(app, LoginActivity.class);

        // the avatar opens the drawer, whose header signs in
        touch(main, main.findViewById(R.id.navigation));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerOpen(Gravity.START));
        touch(main, text(main, app.getString(R.string.nav_login_click_avatar)));
        opened(app, LoginActivity.class);
        // and whose items open their pages
        touch(main, text(main, app.getString(R.string.nav_offline_manager)));
        opened(app, VideoDownloadListActivity.class);
    }

    /** The screen that the touch started, shown with each of its controls. */
    private static Activity opened(Application app, Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(activity.getWindow().getDecorView());
        assertControlsShow(activity.getWindow().getDecorView());
        return activity;
    }

    private static View text(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        return found;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every control of the screen (a shown view that takes a touch) has a size and lies on the screen, unless a list or
     * pager that scrolls holds it.
     */
    private static void assertControlsShow(View root) {
        java.util.List<String> faults = new java.util.ArrayList<>();
        controls(root, faults);
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static void controls(View view, java.util.List<String> faults) {
        if (!view.isShown()) {
            return;
        }
        if (view.isClickable()) {
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(view + " has no size");
            } else if (!scrolls(view) && !(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                    && shown.height() == view.getHeight())) {
                faults.add(view + " is off the screen");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    private static boolean scrolls(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (((View) parent).canScrollVertically(1) || ((View) parent).canScrollVertically(-1)
                    || ((View) parent).canScrollHorizontally(1) || ((View) parent).canScrollHorizontally(-1)
                    || parent instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** Touches the control's centre through the window, after checking that it shows there and takes the touch. */
    private static void touch(Activity activity, View control) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        String name = control.toString();
        assertTrue(name + " has no size", control.getWidth() > 0 && control.getHeight() > 0);
        Rect shown = new Rect();
        // (the visible rect is clipped to each parent's, so a shown one lies within the window)
        assertTrue(name + " is off the screen", control.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        View reached = reached(root, x, y);
        assertTrue(name + " is covered by " + reached, reached != null && (within(reached, control) || within(control, reached)));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(root);
    }

    /** The view that a touch at (x, y) goes to: the topmost clickable one there. */
    private static View reached(View view, float x, float y) {
        Rect bounds = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds) || !bounds.contains((int) x, (int) y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View reached = reached(group.getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main thread for a while, drawing each frame as a phone's display does (animations move as they draw). */
    private static void settle(View root) throws InterruptedException {
        Canvas screen = null;
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            if (screen == null && root.getWidth() > 0) {
                screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            }
            if (screen != null) {
                root.draw(screen);
            }
            Thread.sleep(25);
        }
    }
}
