package com.bilibili.lib.hotfix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.hotfix.service.HotfixResultService;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotfixResultServiceTest {

    private File patch(String dir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(new File(app.getFilesDir(), dir), "patch.apk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** Starts the service with the result, as a patch run does, and waits until it has handled it. */
    private void deliver(PatchResult result) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!Tinker.isTinkerInstalled()) {
            // the app installs the patch SDK at its start (no patch loaded yet); a result needs it
            Tinker tinker = new Tinker.Builder(app).build();
            Tinker.create(tinker);
            Intent loaded = new Intent();
            ShareIntentUtil.setIntentReturnCode(loaded, ShareConstants.ERROR_LOAD_PATCH_DIRECTORY_NOT_EXIST);
            tinker.install(loaded, HotfixResultService.class, new UpgradePatch());
        }
        Intent intent = new Intent(app, HotfixResultService.class).putExtra("result_extra", result);
        HotfixResultService service = Robolectric.buildService(HotfixResultService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && shadowOf(service).getStopSelfId() != 1; i++) {
            Thread.sleep(25);
        }
    }

    /**
     * A patch applied in the background: its download folder goes and the process restarts to
     * load it.
     */
    @Test
    public void anAppliedPatchIsDeletedAndTheProcessRestarts() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File file = patch("hotfix-ok");
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = file.getAbsolutePath();
        deliver(result);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(file.getParentFile().exists());
    }

    /** With the app on screen, the restart waits until the screen goes off. */
    @Test
    public void aVisibleAppRestartsWhenTheScreenGoesOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Robolectric.buildActivity(Activity.class).setup();
        File file = patch("hotfix-visible");
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = file.getAbsolutePath();
        deliver(result);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A failed patch keeps its file for a later look and the process runs on. */
    @Test
    public void aFailedPatchIsKept() throws Exception {
        File file = patch("hotfix-failed");
        PatchResult result = new PatchResult();
        result.isSuccess = false;
        result.rawPatchFilePath = file.getAbsolutePath();
        deliver(result);

        assertTrue(file.exists());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
