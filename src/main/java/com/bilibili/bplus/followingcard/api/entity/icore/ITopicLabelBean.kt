/*
 * Parcelable contract for a topic label with a show flag, a name and an optional link; @Keep keeps
 * it from being removed by code shrinking.
 */
package com.bilibili.bplus.followingcard.api.entity.icore

import android.os.Parcelable
import android.support.annotation.Keep

@Keep
interface ITopicLabelBean : Parcelable {

    val isShow: Boolean

    val topicName: String

    val topicLink: String?
}
