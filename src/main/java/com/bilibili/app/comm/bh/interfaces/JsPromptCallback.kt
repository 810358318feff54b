/*
 * Marker contract extending JsResult2 and adding no members.
 */
package com.bilibili.app.comm.bh.interfaces

interface JsPromptCallback : JsResult2
