package tv.danmaku.bili.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.player.AppResources15;

@RunWith(RobolectricTestRunner.class)
public class AccountNameAdapterTest {

    /**
     * The login name box offers the names used before and, once an '@' follows some text, that
     * text with each mail domain; a saved name keeps its delete icon, a completion has none, and
     * deleting a name forgets it for the next screen too.
     */
    @Test
    public void offersSavedNamesAndMailCompletionsAndForgetsADeletedName() {
        Context context = RuntimeEnvironment.getApplication();
        new AccountNameAdapter(context).saveName("ann@qq.com");
        AccountNameAdapter adapter = new AccountNameAdapter(context);

        adapter.filterSuggestions("ann@");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = names(adapter);
        assertEquals("ann@qq.com", shown.get(0));
        assertEquals(6, shown.size());
        assertEquals("ann@163.com", shown.get(1));
        FrameLayout parent = new FrameLayout(context);
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(AppResources15.id.clear).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(AppResources15.id.clear).getVisibility());

        adapter.filterSuggestions("@qq");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getCount());

        adapter.filterSuggestions("");
        shadowOf(Looper.getMainLooper()).idle();
        adapter.onClick(adapter.getView(0, null, parent).findViewById(AppResources15.id.clear));
        assertEquals(0, new AccountNameAdapter(context).getCount());
    }

    private static List<String> names(AccountNameAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }
}
