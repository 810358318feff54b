/*
 * Exposes the account's login state through a lazily obtained BiliAccount. observeLoginState
 * builds one BehaviorSubject on its first call, seeds it with the current sign-in topic and feeds
 * it from an account listener. As a result, later subscribers get the latest topic immediately,
 * and repeated topics are filtered out.
 */
package com.bilibili.bangumi.data.common

import com.bilibili.base.AppHolder
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import rx.Observable
import rx.subjects.BehaviorSubject

object AccountHelper : LoginChecker {
  private val accountLazy = lazy {
    BiliAccount.getInstance(AppHolder.getApplication())
  }

  private var passportSubject: BehaviorSubject<Topic>? = null

  override fun isLoggedIn(): Boolean = account.isLoggedIn

  fun observeLoginState(): Observable<Topic> {
    if (passportSubject == null) {
      passportSubject =
          BehaviorSubject.create(if (account.isLoggedIn) Topic.SIGN_IN else Topic.SIGN_OUT)
      account.subscribe(AccountListener { topic: Topic -> passportSubject!!.onNext(topic) })
    }
    return passportSubject!!.asObservable().distinctUntilChanged()
  }

  fun getMid(): Long = account.mid

  fun getUserName(): String? = account.accessKey

  /**
   * Resolved through accountLazy on first use, so the application is looked up only when it is
   * needed.
   */
  private val account by accountLazy
}
