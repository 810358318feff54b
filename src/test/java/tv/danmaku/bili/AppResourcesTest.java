package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.AllCapsTransformationMethod;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appStringComesFromTheBuiltResourcesInTheContextLocale() {
        Context context = RuntimeEnvironment.getApplication();
        CharSequence shown = new AllCapsTransformationMethod(context)
                .getTransformation(context.getString(R.string.app_name), null);
        assertEquals("VIDEO", shown.toString());
    }
}
