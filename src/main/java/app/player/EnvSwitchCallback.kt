/*
 * Handler behind an environment toggle. Enabling it selects the test environment and disabling it
 * selects production. The enabled state is read back from EnvManager.
 */
package app.player

import android.content.Context
import android.widget.Toast
import com.bilibili.bilienv.R
import com.bilibili.bilienv.EnvSwitchHandler
import com.bilibili.lib.foundation.env.Env
import com.bilibili.lib.foundation.env.EnvManager

class EnvSwitchCallback : EnvSwitchHandler {

    override fun setEnabled(context: Context, b: Boolean) {
        val env = if (b) Env.TEST else Env.PROD
        EnvManager.current = env
        // Shows a short toast naming the environment just chosen.
        ToastHelper.show(context, if (b) R.string.env_switch_toast_test else R.string.env_switch_toast_prod, Toast.LENGTH_SHORT)
    }

    override fun isEnabled(context: Context): Boolean {
        return EnvManager.current == Env.TEST
    }
}
