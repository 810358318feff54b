/*
 * Carries the ids read from the movable_list key, empty when that key is absent.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class FollowMovableList {

    @JSONField(name = "movable_list")
    var movableList: MutableList<Long> = ArrayList()

}
