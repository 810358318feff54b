package com.bilibili.bilibililive.ui.livestreaming

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import app.player.ResourceIds3
import com.bilibili.lib.ui.BaseAppCompatActivity

/**
 * The streaming protocol that the record screen's tip links to, in the orientation of the screen
 * that opened it.
 */
class ProtocolActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (intent.getBooleanExtra(EXTRA_PORTRAIT, true))
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(TextView(this).apply { setText(ResourceIds3.StringRes2.tip_live_streaming_prepare_protocol) })
    }

    companion object {
        private const val EXTRA_PORTRAIT = "portrait"

        fun createIntent(context: Context, portrait: Boolean): Intent =
                Intent(context, ProtocolActivity::class.java).putExtra(EXTRA_PORTRAIT, portrait)
    }
}
