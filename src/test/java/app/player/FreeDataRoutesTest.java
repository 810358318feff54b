package app.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bilibili.fd_service.storage.TelecomStorageHelper;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free-data (carrier zero-rating) routes of ModuleMain and ModuleFreedatawrapper. */
@RunWith(RobolectricTestRunner.class)
public class FreeDataRoutesTest {
    private static final String CHECK = "action://main/free-data-service/condition/check";

    private boolean check(Context context, String target) {
        return Router.getGlobal().with(context).withExtra("freedata.bundle.key.invoke.target", target).call(CHECK);
    }

    @Before
    public void attachRouter() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
    }

    @After
    public void dropTheCarrierCard() {
        TelecomStorageHelper.deleteAll(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theConditionCheckAnswersYesOnlyWhileTheCarriersServiceIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        Router.getGlobal().register(CHECK, FreeDataConditionAction2.class);
        assertFalse(check(context, "music"));

        // An activated carrier card, as the free-data store keeps it (the user id stands encrypted,
        // with the carrier's key, which this build doesn't hold).
        TelecomStorageHelper.insertUser(context, "4f2a91", "10001", "on", "spid", "2");
        assertTrue(check(context, "music"));
        assertFalse(check(context, "no-such-target"));
    }

    @Test
    public void theWrappersConditionCheckLetsAColumnUseFreeDataWhileTheCarriersServiceIsOn() {
        Context context = RuntimeEnvironment.getApplication();
        Router.getGlobal().register(CHECK, FreeDataConditionAction.class);
        TelecomStorageHelper.insertUser(context, "4f2a91", "10001", "on", "spid", "2");
        assertTrue(check(context, "column"));
    }
}
