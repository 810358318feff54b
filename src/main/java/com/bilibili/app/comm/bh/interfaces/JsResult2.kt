/*
 * Empty marker contract with no members.
 */
package com.bilibili.app.comm.bh.interfaces

interface JsResult2
