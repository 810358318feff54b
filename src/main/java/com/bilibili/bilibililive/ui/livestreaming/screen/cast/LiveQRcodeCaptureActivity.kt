package com.bilibili.bilibililive.ui.livestreaming.screen.cast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.bilibili.lib.ui.BaseAppCompatActivity

/**
 * The screen cast's QR capture: it receives the screen-capture grant with the orientation code and
 * quality of the record screen. The camera scan itself is a device's and is not run here: the
 * screen says what it waits for.
 */
class LiveQRcodeCaptureActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Scan the cast QR code" })
    }

    companion object {
        const val EXTRA_PROJECTION_DATA = "projection_data"
        const val EXTRA_RESULT_CODE = "result_code"
        const val EXTRA_ORIENTATION = "orientation"
        const val EXTRA_QUALITY = "quality"

        fun newIntent(activity: Activity, data: Intent?, resultCode: Int, orientation: Int, quality: Int): Intent =
                Intent(activity, LiveQRcodeCaptureActivity::class.java)
                        .putExtra(EXTRA_PROJECTION_DATA, data)
                        .putExtra(EXTRA_RESULT_CODE, resultCode)
                        .putExtra(EXTRA_ORIENTATION, orientation)
                        .putExtra(EXTRA_QUALITY, quality)
    }
}
