/*
 * Holds two checks for ad views: whether a view is at least half visible, and whether an ad's
 * button data is usable.
 */
package app.player;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.adcommon.basic.model.ButtonBean;

/**
 * 可见性判断
 */
public class VisibilityUtil2 {

    /**
     * view 是否可见,可见度50%
     *
     * @param view {@link View}
     * @return 是否可见
     */
    public static boolean isViewVisible(View view) {
        if (view != null) {
            Rect scrollBounds = new Rect();
            // getLocalVisibleRect is false when no part is visible. Each dimension is compared
            // separately, so a 200 by 100 view passes with a 100 by 50 visible region, and a view
            // whose measured size is still 0 passes on any visible rect.
            if (view.getLocalVisibleRect(scrollBounds)
                    && scrollBounds.width() >= view.getMeasuredWidth() / 2
                    && scrollBounds.height() >= view.getMeasuredHeight() / 2) {
                return true;
            }
        }

        return false;
    }

    public static boolean isButtonValid(AdData adData) {
        if (adData == null || adData.buttonBean() == null) {
            return false;
        }
        ButtonBean bean = adData.buttonBean();
        // A button without text is never valid. Types 1 and 2 are accepted outright, type 3 only
        // when OpenWhitelist finds its jump URL in the ad's download whitelist, and any other type
        // is rejected.
        if (!TextUtils.isEmpty(bean.text)) {
            switch (bean.type) {
                case 1:
                case 2:
                    return true;
                case 3:
                    return OpenWhitelist.findWhiteApk(bean.jumpUrl, adData.downloadWhitelist()) != null;
            }
        }
        return false;
    }
}
