package tv.danmaku.bili.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.R;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.ModuleAuthinfo;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.router.AuthTransferActivity;
import tv.danmaku.bili.ui.AuthEnterFragment;
import tv.danmaku.bili.ui.ManualAuthFragment;
import tv.danmaku.bili.ui.zhima.ZhimaAuthFragment;

/**
 * ModuleAuthinfo's activity://auth/launch, as the live pages open it with their callback route:
 * the choice of verification, the manual review, and the status told back when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthinfoRoutesTest {
    private Application app;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleAuthinfo.class);
        Router.getGlobal().register("action://auth-callback", (Action<Object>) request -> {
            states.add(request.extras.getInt("state"));
            return null;
        });
    }

    @After
    public void tearDown() {
        Router.getGlobal().release("action://auth-callback");
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
    }

    private ActivityController<AuthTransferActivity> launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withExtra("callback", "action://auth-callback").open("activity://auth/launch");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthTransferActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AuthTransferActivity.class, next).setup();
    }

    private static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @Test
    public void manualReviewSubmittedIsToldBackAndShownNextTime() {
        ActivityController<AuthTransferActivity> controller = launch();
        AuthTransferActivity activity = controller.get();
        assertTrue(shown(activity) instanceof ZhimaAuthFragment);

        activity.findViewById(R.id.tv_tips_manual).performClick();
        Fragment manual = shown(activity);
        assertTrue(manual instanceof ManualAuthFragment);
        // the identify screen answers that the request was sent
        manual.onActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(2, (int) states.get(0));

        assertTrue(shown(launch().get()) instanceof AuthEnterFragment);
    }
}
