/*
 * A ViewModel holding a list of emoticon packages, wrapped in a Resource, in private LiveData that
 * lasts across configuration changes.
 */
package com.bilibili.bplus.following.publish.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.lib.arch.lifecycle.Resource

class FollowingEmojiViewModel : ViewModel() {
    private val emojiPackages: MutableLiveData<Resource<List<EmoticonPackage>>> = MutableLiveData()

    companion object
}
