package base

import android.content.Context
import com.bilibili.base.BiliContext

/** The name of the process this context runs in. */
fun Context.getProcessName(): String? = BiliContext.getProcessName()
