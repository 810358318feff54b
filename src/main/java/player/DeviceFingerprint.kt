package player

import android.net.Uri
import android.os.Build
import app.player.Data
import app.player.DeviceIdStore
import java.security.MessageDigest

/**
 * The local fingerprint id: the MD5 of the legacy buvid and the collected device data (each
 * section's entries in key order), in hex.
 */
fun buildFingerprint(buvidLegacy: String, data: Data): String {
    val text = buvidLegacy + data.main.toSortedMap() + data.propery.toSortedMap() + data.sys.toSortedMap()
    return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { String.format("%02x", it) }
}

/**
 * Whether the stored fingerprint was made on this device: the brand and model saved beside it
 * (Uri-encoded) are this device's.
 */
fun isSameDevice(env: DeviceIdStore): Boolean {
    return env.getCustomValue("brand") == Uri.encode(Build.BRAND) && env.getCustomValue("model") == Uri.encode(Build.MODEL)
}
