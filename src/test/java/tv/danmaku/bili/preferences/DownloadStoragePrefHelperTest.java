package tv.danmaku.bili.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.app.preferences.BiliPreferencesActivity;
import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings' download row opens the download settings, whose storage choice the downloads read. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStoragePrefHelperTest {

    @Test
    public void theDownloadRowOpensTheStorageChoiceAndTheChoiceIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        // the path of ModuleMain's action table, which waits on its other targets
        Router.getGlobal().register("action://preference/get-download-fragment", new DownloadStoragePrefHelper.GetDownloadFragmentAction());
        BiliPreferencesActivity settings = Robolectric.buildActivity(BiliPreferencesActivity.class,
                BiliPreferencesActivity.createIntent(app)).setup().get();
        click(shown(settings, BiliPreferencesActivity.BiliPreferencesFragment.class), "Download settings");

        Intent intent = shadowOf(settings).getNextStartedActivity();
        BiliPreferencesActivity download = Robolectric.buildActivity(BiliPreferencesActivity.class, intent).setup().get();
        click(shown(download, DownloadStoragePrefHelper.DownloadPrefFragment.class), "Download storage");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals(2, PreferenceHelper.DownloadSettings.getValidDownloadStorage(app));
    }

    private static PreferenceFragmentCompat shown(BiliPreferencesActivity activity, Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(screen.getName());
    }

    private static void click(PreferenceFragmentCompat fragment, String text) {
        RecyclerView list = fragment.getListView();
        for (int page = 0; page < 10; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    list.getChildAt(i).performClick();
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
