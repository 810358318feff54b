/*
 * Shows a one-time guide overlay inside a container view. Type 16 uses the newer tip layout with
 * its own preference flag; every other type uses the picture/emoji guide with a second flag. If
 * the matching flag is already true, nothing is shown. Tapping the overlay sets the flag and
 * removes the overlay, so it is not shown again.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.base.BiliPreferences;

public class GuideTipHelper {
    public static void showGuideTip(View container, int type) {
        // A null container is ignored. Any other container is cast to ViewGroup, so it must be
        // one.
        if (container == null) {
            return;
        }
        final Context context = container.getContext();
        final BiliPreferences preferences = BiliPreferences.getInstance(context);
        boolean isNewVersion = type == 16;
        if (isNewVersion) {
            if (preferences.getBoolean("following_light_browser_guide_new", false)) {
                return;
            }
        } else {
            if (preferences.getBoolean("following_light_browser_guide_pic_emoj", false)) {
                return;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout = isNewVersion ? R.layout.view_following_light_browser_tip :
                R.layout.view_following_light_browser_guide_pic_emoj;
        // The view is inflated against the container for layout params, but is not attached there;
        // the addView call attaches it.
        final View view = inflater.inflate(layout, (ViewGroup) container, false);
        ((ViewGroup) container).addView(view);
        // The flag is written only on tap, so the overlay keeps reappearing on later calls until
        // the user dismisses it.
        view.setOnClickListener(v -> {
            if (isNewVersion) {
                preferences.putBoolean("following_light_browser_guide_new", true);
            } else {
                preferences.putBoolean("following_light_browser_guide_pic_emoj", true);
            }
            ((ViewGroup) container).removeView(view);
        });
    }
}
