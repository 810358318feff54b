package tv.danmaku.bili.utils

/**
 * The app's internal version code, handed to Foundation's configuration: 0, so that the app info
 * reports the package's versionCode.
 */
@JvmField
val FoundationDelegate: Int = 0
