/*
 * Shared base for the collect view models: observable loading and state values, plain paging
 * flags, a fixed page size of 20 and a long-toast helper.
 */
package com.mall.ui.collect

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.UiUtils
import com.mall.base.BaseAndroidViewModel
import com.mall.base.context.MallContext

open class BaseCollectViewModel(application: Application) : BaseAndroidViewModel(application) {

    open var loadingMore = false
    open val loading = MutableLiveData<Boolean>()
    /**
     * Subclasses set this to LOAD, FINISH, EMPTY or ERROR.
     */
    open val state = MutableLiveData<String>()
    open var hasNextPage = true
    open val pageSize = 20


    open fun showToast(str: String){
        UiUtils.showLongToast(MallContext.getInstance().application,str)
    }



}
