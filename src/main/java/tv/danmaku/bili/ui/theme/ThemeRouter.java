/*
 * Answers a router action with an index for the active theme mode, taken from
 * ThemeManager.getThemeMode so an in-process forced mode wins over the stored one.
 */
package tv.danmaku.bili.ui.theme;

import android.util.SparseArray;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ThemeRouter {
    /**
     * Modes 2, 8 and 1 take indexes 0 to 2, and modes 3 to 7 keep their own number; any other mode
     * maps to -1.
     */
    private static class ThemeIdMap {
        private static final SparseArray<Integer> idMap = new SparseArray<>();

        static {
            idMap.put(2, 0);
            idMap.put(8, 1);
            idMap.put(1, 2);
            idMap.put(3, 3);
            idMap.put(4, 4);
            idMap.put(5, 5);
            idMap.put(6, 6);
            idMap.put(7, 7);
        }

        private static int mapThemeId(int theme) {
            return idMap.get(theme, -1);
        }
    }

    public static class ThemeRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 req) {
            return resolveThemeId(req);
        }

        public Integer resolveThemeId(RouteRequest2 req) {
            int theme = ThemeManager.getThemeMode(BiliContext.getApplication());
            return ThemeIdMap.mapThemeId(theme);
        }
    }
}
