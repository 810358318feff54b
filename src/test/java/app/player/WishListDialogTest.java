package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;

/**
 * The anchor's wish bottle list: it loads the anchor's wishes from the live API, newest first,
 * tells the wish bottle how many there are of how many allowed, and a fulfilled wish offers "done".
 */
@RunWith(RobolectricTestRunner.class)
public class WishListDialogTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theAnchorsWishesListNewestFirst() throws Exception {
        api.answer("live/streaming/getMyWishBottleList.json", "{\"code\":0,\"data\":{\"status\":1,"
                + "\"user_wish_count\":2,\"user_wish_limit\":3,\"list\":["
                + "{\"id\":7,\"type_id\":1,\"content\":\"Draw a cat\",\"wish_limit\":10,\"wish_progress\":10,"
                + "\"audit_status\":1,\"ctime\":\"2026-12-01 20:00:00\"},"
                + "{\"id\":8,\"type_id\":1,\"content\":\"Sing a song\",\"wish_limit\":5,\"wish_progress\":1,"
                + "\"audit_status\":0,\"ctime\":\"2026-12-02 20:00:00\"}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final List<String> states = new ArrayList<>();
        WishListDialog dialog = WishListDialog.newInstance();
        dialog.setCallback(new StreamStateListener() {
            public void onStart() {
            }

            public void onStop() {
            }

            public void onStateChanged(int count, int limit) {
                states.add(count + "/" + limit);
            }
        });
        dialog.show(activity.getFragmentManager(), "WishListDialogFragment");
        activity.getFragmentManager().executePendingTransactions();
        BangumiTestSupport.waitFor(() -> !states.isEmpty());
        assertEquals("2/3", states.get(0));

        final RecyclerView list = dialog.getView().findViewById(R.id.rv_wish);
        BangumiTestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Sing a song", ((TextView) list.getChildAt(0).findViewById(R.id.wish_description)).getText().toString());
        assertEquals(app.getString(R.string.wish_bottle_audit_status_ing),
                ((TextView) list.getChildAt(0).findViewById(R.id.wish_status)).getText().toString());

        list.getChildAt(1).performClick();
        TextView action = dialog.getView().findViewById(R.id.tv_act);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(app.getString(R.string.done), action.getText().toString());
    }
}
