package tv.danmaku.bili.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import app.player.CallbackRegistry;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleTheme;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The drawer's theme entry: the router opens the theme store, which lists the themes and applies the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreActivityTest {

    @Test
    public void theThemeRouteOpensTheStoreAndAPickBecomesTheCurrentTheme() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        // the theme listeners of earlier tests' pages (a mall favourites page, never destroyed) would be told of the pick
        ((List<?>) ReflectionHelpers.getField(CallbackRegistry.getInstance(), "listeners")).clear();
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        router.install(new ModuleTheme());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://navigation/theme");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ThemeStoreActivity.class.getName(), intent.getComponent().getClassName());

        ThemeStoreActivity store = Robolectric.buildActivity(ThemeStoreActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ThemeManager.themeNames.size(), list.getCount());
        assertEquals("Pink", list.getItemAtPosition(list.getCheckedItemPosition()));

        int night = ThemeManager.themeNames.indexOfKey(1);
        list.performItemClick(list.getChildAt(night), night, night);
        assertEquals(1, ThemeManager.getCurrentTheme(store));
        assertEquals(2, ThemeManager.getLastTheme(store));
    }

}
