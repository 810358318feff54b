package tv.danmaku.bili;

import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

/**
 * Stand-in for the part of a phone's package manager that gives an installed app its native library
 * folder (ApplicationInfo.nativeLibraryDir), which Robolectric's leaves unset: the Application's start
 * initializes the image pipeline, whose SoLoader looks there (it holds no library here). Enabled by
 * robolectric.properties (shadows).
 */
@Implements(ApplicationInfo.class)
public class ShadowApplicationInfo {

    private static final String NATIVE_LIBRARY_DIR =
            new File(System.getProperty("java.io.tmpdir"), "app-native-libs").getAbsolutePath();

    @RealObject
    private ApplicationInfo info;

    @Implementation
    protected void __constructor__() {
        Shadow.invokeConstructor(ApplicationInfo.class, info);
        info.nativeLibraryDir = NATIVE_LIBRARY_DIR;
    }
}
