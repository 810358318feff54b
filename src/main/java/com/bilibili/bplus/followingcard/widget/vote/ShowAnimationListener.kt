package com.bilibili.bplus.followingcard.widget.vote

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Animation listener with an empty end callback, so it reacts to no animation event.
 */
class ShowAnimationListener : AnimatorListenerAdapter(){
    override fun onAnimationEnd(animation: Animator?) {

    }
}
