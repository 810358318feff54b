/*
 * Abstraction over whether a user is signed in; AccountHelper implements it.
 */
package com.bilibili.bangumi.data.common

interface LoginChecker {
  fun isLoggedIn(): Boolean
}
