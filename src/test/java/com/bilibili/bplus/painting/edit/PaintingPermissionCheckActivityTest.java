package com.bilibili.bplus.painting.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;

/**
 * The picture editor's gate (activity://painting/permission/): it opens the editor once the
 * storage permission is given, and closes without it when the permission is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingPermissionCheckActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static List<String> started(android.app.Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
        return names;
    }

    @Test
    public void theRouteOpensTheEditorOnceStorageIsAllowed() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        shadowOf(app).grantPermissions(STORAGE);
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Router.getGlobal().withContext(home).open("activity://painting/permission/");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PaintingPermissionCheckActivity.class.getName(), opened.getComponent().getClassName());

        PaintingPermissionCheckActivity gate = Robolectric.buildActivity(PaintingPermissionCheckActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(gate).contains(PaintingEditActivity.class.getName()));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void aRefusedStoragePermissionClosesTheGateWithoutTheEditor() throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        ActivityController<PaintingPermissionCheckActivity> controller = Robolectric.buildActivity(PaintingPermissionCheckActivity.class).setup();
        PaintingPermissionCheckActivity gate = controller.get();
        int requestCode = shadowOf(gate).getLastRequestedPermission().requestCode;
        gate.onRequestPermissionsResult(requestCode, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        assertTrue(!started(gate).contains(PaintingEditActivity.class.getName()));
    }
}
