/*
 * Decides whether the device should avoid the codec. It matches the device brand or model exactly
 * against fixed lists or, when a timeout message is held, looks for the model or brand inside that
 * message. One shared instance is created when the class loads and is returned by getInstance.
 */
package app.player;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class CodecBlacklist {
    private static CodecBlacklist instance;
    private static final String[] blockedBrands;
    private static final String[] galaxyBlockedModels;
    private static final String[] huaweiBlockedModels;
    private static final String[] zukBlockedModels;
    private String timeoutMessage;

    static {
        instance = new CodecBlacklist();
        zukBlockedModels = new String[]{"ZUK Z2121", "ZUK Z2131", "A0001"};
        blockedBrands = new String[]{"Meizu", "Gionee"};
        galaxyBlockedModels = new String[]{"SM-N9005"};
        huaweiBlockedModels = new String[]{"EVA-AL00", "GRA-UL10", "P7 L07", "CHE-TL00", "EVA-AL10", "PLK-TL01H"};
    }

    public static CodecBlacklist getInstance() {
        return instance;
    }

    /**
     * A null or empty timeout message selects the list check. There, contains compares
     * case-sensitively, so a BRAND of "Gionee" matches but "gionee" does not. A non-empty message
     * is matched by substring instead.
     */
    public boolean isCodecBlacklisted() {
        boolean z = false;
        if (TextUtils.isEmpty(this.timeoutMessage)) {
            if (Arrays.asList(blockedBrands).contains(Build.BRAND) || Arrays.asList(galaxyBlockedModels).contains(Build.MODEL)) {
                z = true;
            }
        } else {
            Log.e("CodecBlackListWrapper", "timeout " + this.timeoutMessage + " " + (this.timeoutMessage.contains(Build.MODEL) || this.timeoutMessage.contains(Build.BRAND)));
            if (this.timeoutMessage.contains(Build.MODEL) || this.timeoutMessage.contains(Build.BRAND)) {
                z = true;
            }
        }
        return z;
    }
}
