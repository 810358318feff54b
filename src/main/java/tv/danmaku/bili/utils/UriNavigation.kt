/*
 * Opens a URI by passing it to the global router's URI-resolver route instead of opening the
 * target directly.
 */
package tv.danmaku.bili.utils

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.bilibili.lib.router.Router

/**
 * 根据URI路由到对应的界面
 *
 * @param context 上下文
 * @param biliOnly 作为 bili_only 参数传给路由
 */
@JvmOverloads
fun Uri.openUri(context: Context, biliOnly: Boolean) {
    val extras = Bundle()

    extras.putString("uri", this.toString())
    // The router receives the flag as an int, 1 or 0, not as a boolean.
    extras.putInt("bili_only", if (biliOnly) 1 else 0)

    Router.getGlobal().withContext(context).withExtras(extras).open("action://main/uri-resolver/")
}
