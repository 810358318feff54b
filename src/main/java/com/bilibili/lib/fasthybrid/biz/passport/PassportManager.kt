/*
 * Wraps the process-wide account to answer login state, user id and access key, and turns account
 * topic changes into an Rx stream. The first observeTopic call creates a subject seeded with the
 * current state and registers a forwarder, which then pushes each later account change into that
 * subject.
 */
package com.bilibili.lib.fasthybrid.biz.passport

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import rx.Observable
import rx.subjects.BehaviorSubject

object PassportManager {

    val account: BiliAccount by lazy { BiliAccount.getInstance(BiliContext.getApplication()) }

    private var passportSubject: BehaviorSubject<Topic>? = null

    fun isLoggedIn(): Boolean {
        return account.isLoggedIn
    }

    @Synchronized
    fun observeTopic(): Observable<Topic> {
        if (passportSubject == null) {
            // Seeding the subject lets a new subscriber get the current login state at once,
            // before any change happens.
            passportSubject = BehaviorSubject.create(if (account.isLoggedIn) Topic.SIGN_IN else Topic.SIGN_OUT)
            account.subscribe(TopicForwarder)
        }
        // A topic equal to the last one is dropped, so SIGN_IN arriving twice is emitted once.
        return passportSubject!!.asObservable().distinctUntilChanged()
    }

    fun getUserId(): Long {
        // A logged-out user gets -9999 here, while getUserIdOrZero gives 0.
        return if (account.isLoggedIn) account.mid else -9999
    }

    fun getUserIdOrZero(): Long {
        return if (account.isLoggedIn) account.mid else 0
    }

    fun getAccessKey(): String? {
        return account.accessKey
    }

    private object TopicForwarder : AccountListener {
        override fun onChange(topic: Topic) {
            // The forwarder is registered only after the subject is created, so the subject is set
            // here.
            passportSubject!!.onNext(topic)
        }
    }
}
