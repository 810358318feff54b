package app.player;

import android.content.Context;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestVariable;

/**
 * The live player's engine switches, each an A/B experiment that is on when its value is "1".
 */
public class PlayerConfig2 {

    /** Whether the engine's own live options are on; then the play URL is asked with ptype bit 2. */
    public static boolean isIjkOptionEnabled(Context context) {
        TestVariable variable = AbTestManager.getExperiment("live_ijk_option").getVariable();
        return variable != null && "1".equals(variable.getValue());
    }
}
