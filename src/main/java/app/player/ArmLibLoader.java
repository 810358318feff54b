/*
 * Singleton BaseLibLoader set up with the plugins/arm.properties path; LibLoaderSelector returns
 * it on non-x86 devices that are not armeabi-v7a.
 */
package app.player;

import android.content.Context;

/*
 * Loader for the libraries listed in plugins/arm.properties
 */
public class ArmLibLoader extends BaseLibLoader {
    private static ArmLibLoader instance;

    /**
     * The context from the first call is kept, and later ones are ignored.
     */
    public static ArmLibLoader getInstance(Context context) {
        if (instance != null)
            return instance;

        instance = new ArmLibLoader(context);
        return instance;
    }

    private ArmLibLoader(Context context) {
        super(context,"plugins/arm.properties");
    }
}
