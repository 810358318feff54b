/*
 * Carries one parsed reply: the server's expiry and the variables to merge.
 */
package com.bilibili.app.lib.abtest

class TestUpdate(val expire: Long?, val vars: Array<TestVariable>)
