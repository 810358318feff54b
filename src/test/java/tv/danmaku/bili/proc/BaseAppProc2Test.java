package tv.danmaku.bili.proc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.bilibili.lib.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.report.biz.crash.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class BaseAppProc2Test {

    /** The patch process's start: the app's foundation is up and its crashes go to the app's handler. */
    @Test
    public void thePatchProcessStartsTheAppsServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            BaseAppProc2 proc = new BaseAppProc2();
            proc.onAppCreate(app);
            proc.onAppStart(app);
            assertNotNull(Foundation.Companion.obtain().getAppInfo());
            // the crash handler is installed from a background thread's queue
            for (int i = 0; i < 50 && Thread.getDefaultUncaughtExceptionHandler() != CrashHandler.INSTANCE; i++) {
                Thread.sleep(100);
            }
            assertSame(CrashHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
