package tv.danmaku.bili.ui.account.register;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.bili.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessActivityTest {

    @Test
    public void theQuizPagesAnswerClosesTheScreen() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        ActivityController<RegisterSuccessActivity> controller = Robolectric.buildActivity(RegisterSuccessActivity.class,
                RegisterSuccessActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup();
        RegisterSuccessActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(R.id.go_answer)).getText().length() > 0);
        // the toolbar is the action bar, untitled and see-through
        assertNull(activity.getSupportActionBar().getTitle());

        // an answer for another request leaves the screen open; the quiz page's (201) closes it
        shadowOf(activity).callOnActivityResult(204, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).callOnActivityResult(201, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
