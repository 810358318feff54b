/*
 * Builds intents that open the topic center or activity center fragment inside a stub
 * single-fragment toolbar activity, with no arguments.
 */
@file:JvmName("TopicIntentsKt")

package tv.danmaku.bili.ui.topic

import android.content.Context
import android.content.Intent
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity

internal fun createTopicCenterIntent(context: Context): Intent {
    return StubSingleFragmentWithToolbarActivity.createIntent(context, TopicCenterFragment::class.java, null)
}

internal fun createActivityCenterIntent(context: Context): Intent {
    return StubSingleFragmentWithToolbarActivity.createIntent(context, ActivityCenterFragment::class.java, null)
}
